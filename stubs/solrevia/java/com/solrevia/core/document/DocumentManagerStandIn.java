/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of DocumentManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.document;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * DocumentManager's natives that the project's document module reaches. Documents are stored
 * {@link Document} items of kind "document"; the members of their project see them.
 */
public final class DocumentManagerStandIn {
    static final String KIND_DOCUMENT = "document";

    private DocumentManagerStandIn() {
    }

    public static void nativeGetDocumentsByProjectId(final DocumentManager self,
                                                     long nativeHandler, String projectId) {
        Store store = Store.get();
        Store.Session session = store.sessionOfManager(nativeHandler);
        Store.Item project = ProjectManagerStandIn.item(projectId);
        final boolean ok = session != null && project != null && project.uids.contains(session.uid);
        List<Document> documents = new ArrayList<>();
        if (ok) {
            for (Store.Item item : store.itemsOfKind(KIND_DOCUMENT)) {
                if (((Document) item.value).getProjectId().equals(projectId)) {
                    documents.add((Document) item.value);
                }
            }
        }
        final Document[] result = documents.toArray(new Document[0]);
        Store.reply(new Runnable() {
            @Override
            public void run() {
                self.onGetDocumentsByProjectId(ok, ok ? "" : WebApiError.PERMISSION_DENIED, result);
            }
        });
    }
}
