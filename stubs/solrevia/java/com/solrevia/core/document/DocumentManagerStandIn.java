/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of DocumentManager, bound by com.solrevia.standin.NativeBindings, served from the
 * Store.
 */
package com.solrevia.core.document;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.file.FileManagerStandIn;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * DocumentManager's natives. Documents (pages, written on the web) are items of the store seen
 * by the members of their project; a page with a parent is a sub-page of it.
 */
public final class DocumentManagerStandIn {
    private DocumentManagerStandIn() {
    }

    /** A new page of a project ("" parent for a top page), seen by the project's members. */
    public static Document addDocument(String projectId, String creator, String name,
                                       String content, String parentId) {
        Store store = Store.get();
        synchronized (store) {
            Store.Item project = FileManagerStandIn.projectItem(creator, projectId);
            long now = System.currentTimeMillis();
            String summary = content.length() > 80 ? content.substring(0, 80) : content;
            Document document = new Document(store.newId(), Store.bytes(name),
                    Store.bytes(summary), Store.bytes(content), 1, Store.text(parentId),
                    Document.PROVIDER_ELNONIA, new byte[0], "", projectId, false, now, creator,
                    now, creator, new String[0]);
            store.addItem(Store.KIND_DOCUMENT, document, project.uids.toArray(new String[0]));
            com.solrevia.core.notifier.ActivityManagerStandIn.record(creator,
                    com.solrevia.core.notifier.Action.TYPE_NEW_DOCUMENT, "page_create", 5,
                    document.getDocumentId(), name, projectId, "");
            return document;
        }
    }

    /**
     * Copies a project's pages (sub-pages under their copied parents) into another project, as
     * new pages by the user copying it.
     */
    public static void copyDocuments(String fromProjectId, String toProjectId, String uid) {
        Store store = Store.get();
        synchronized (store) {
            java.util.Map<String, String> ids = new java.util.HashMap<>();
            ids.put("", "");
            for (Store.Item item : store.itemsOfKind(Store.KIND_DOCUMENT)) {
                Document d = (Document) item.value;
                if (d.getProjectId().equals(fromProjectId)) {
                    long now = System.currentTimeMillis();
                    Document copy = new Document(store.newId(), Store.bytes(d.getName()),
                            Store.bytes(d.getSummary()), Store.bytes(d.getContent()), 1,
                            Store.text(ids.get(d.getParentId())), d.getProvider(), new byte[0], "",
                            toProjectId, false, now, uid, now, uid, new String[0]);
                    ids.put(d.getDocumentId(), copy.getDocumentId());
                    store.addItem(Store.KIND_DOCUMENT, copy,
                            store.projectUids(toProjectId).toArray(new String[0]));
                }
            }
        }
    }

    private static Store.Item documentItem(String uid, String documentId) {
        return Store.get().itemById(Store.KIND_DOCUMENT, uid, documentId, Document::getDocumentId);
    }

    public static Document nativeFetchDocumentFromCacheByDocumentId(DocumentManager self,
                                                                    long nativeHandler,
                                                                    String documentId) {
        Store.Item item = documentItem(Store.uidOf(nativeHandler), documentId);
        return item == null ? null : (Document) item.value;
    }

    public static Document[] nativeFetchDocumentsFromCacheByParentId(DocumentManager self,
                                                                     long nativeHandler,
                                                                     String parendId) {
        List<Document> found = new ArrayList<>();
        for (Store.Item item : Store.get().items(Store.KIND_DOCUMENT, Store.uidOf(nativeHandler))) {
            Document document = (Document) item.value;
            if (parendId != null && parendId.equals(document.getParentId())) {
                found.add(document);
            }
        }
        return found.toArray(new Document[0]);
    }

    /** Replies with the project's top pages. */
    public static void nativeGetDocumentsByProjectId(final DocumentManager self, long nativeHandler,
                                                     String projectId) {
        String uid = Store.uidOf(nativeHandler);
        final boolean known = FileManagerStandIn.projectItem(uid, projectId) != null;
        final List<Document> found = new ArrayList<>();
        for (Store.Item item : Store.get().items(Store.KIND_DOCUMENT, uid)) {
            Document document = (Document) item.value;
            if (document.getProjectId().equals(projectId) && document.getParentId().isEmpty()) {
                found.add(document);
            }
        }
        Store.reply(() -> self.onGetDocumentsByProjectId(known, known ? "" : WebApiError.NOT_FOUND,
                found.toArray(new Document[0])));
    }

    public static void nativeGetDocumentById(final DocumentManager self, long nativeHandler,
                                             String documentId, String projectId) {
        Store.Item item = documentItem(Store.uidOf(nativeHandler), documentId);
        final Document document = item == null
                || !((Document) item.value).getProjectId().equals(projectId)
                ? null : (Document) item.value;
        Store.reply(() -> self.onGetDocumentById(document != null,
                document != null ? "" : WebApiError.NOT_FOUND, document));
    }

    /** Moves the page to the project's trash; its sub-pages go for good. */
    public static void nativeMoveDocumentToTrash(final DocumentManager self, long nativeHandle,
                                                 String documentId, String projectId) {
        Store store = Store.get();
        final boolean moved;
        synchronized (store) {
            String uid = Store.uidOf(nativeHandle);
            Store.Item item = documentItem(uid, documentId);
            moved = item != null && ((Document) item.value).getProjectId().equals(projectId);
            if (moved) {
                for (Store.Item other : store.items(Store.KIND_DOCUMENT, uid)) {
                    if (documentId.equals(((Document) other.value).getParentId())) {
                        store.removeItem(other);
                    }
                }
                com.solrevia.core.project.ProjectManagerStandIn.recycle(
                        com.solrevia.core.project.RecycledItem.DOCUMENT, documentId, projectId,
                        ((Document) item.value).getName(), item, uid);
            }
        }
        Store.reply(() -> self.onMoveDocumentToTrash(moved, moved ? "" : WebApiError.NOT_FOUND));
    }

    public static void nativeSetViewingMembers(final DocumentManager self, long nativeHandler,
                                               String[] uids, String documentId,
                                               String projectId) {
        Store store = Store.get();
        final boolean done;
        synchronized (store) {
            Store.Item item = documentItem(Store.uidOf(nativeHandler), documentId);
            done = item != null;
            if (done) {
                Document d = (Document) item.value;
                store.replaceItem(item, new Document(d.getDocumentId(), Store.bytes(d.getName()),
                        Store.bytes(d.getSummary()), Store.bytes(d.getContent()), d.getVersion(),
                        d.getParentId(), d.getProvider(), Store.bytes(d.getProviderUrl()),
                        d.getProviderId(), d.getProjectId(), false, d.getLastUpdatedAt(),
                        d.getLastUpdatedBy(), d.getCreatedAt(), d.getCreator(), uids));
            }
        }
        Store.reply(() -> self.onSetViewingMembers(done, done ? "" : WebApiError.NOT_FOUND));
    }
}
