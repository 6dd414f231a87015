/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of FileManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.file;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * FileManager's natives that the project's file module reaches. Files and folders are stored
 * {@link File} items of kind "file"; the members of their project see them.
 */
public final class FileManagerStandIn {
    static final String KIND_FILE = "file";

    private FileManagerStandIn() {
    }

    private static String uid(long nativeHandler) {
        Store.Session session = Store.get().sessionOfManager(nativeHandler);
        return session == null ? null : session.uid;
    }

    private static boolean isMember(String uid, String projectId) {
        Store.Item project = ProjectManagerStandIn.item(projectId);
        return uid != null && project != null && project.uids.contains(uid);
    }

    /** The project's files and folders in one folder ("" or null for the root). */
    static List<File> filesIn(String uid, String projectId, String folderId) {
        List<File> files = new ArrayList<>();
        if (!isMember(uid, projectId)) {
            return files;
        }
        String folder = folderId == null ? "" : folderId;
        for (Store.Item item : Store.get().itemsOfKind(KIND_FILE)) {
            File file = (File) item.value;
            if (file.getProjectId().equals(projectId) && !file.isDeleted()
                    && folder.equals(file.getFolderId() == null ? "" : file.getFolderId())) {
                files.add(file);
            }
        }
        return files;
    }

    public static File[] nativeFetchRootDirFilesFromCacheByProjectId(FileManager self,
                                                                     long nativeHandle,
                                                                     String projectId) {
        return filesIn(uid(nativeHandle), projectId, "").toArray(new File[0]);
    }

    public static void nativeGetFiles(final FileManager self, long nativeHandler,
                                      String projectId, String folderId) {
        String uid = uid(nativeHandler);
        final boolean ok = isMember(uid, projectId);
        final File[] files = filesIn(uid, projectId, folderId).toArray(new File[0]);
        Store.reply(new Runnable() {
            @Override
            public void run() {
                self.onGetFiles(ok, ok ? "" : WebApiError.PERMISSION_DENIED, files);
            }
        });
    }

    /** A new folder; refused for an empty name or a project the user is not in. */
    public static void nativeCreateFolderInProject(final FileManager self, long nativeHandler,
                                                   String projectId, String folderName,
                                                   String folderParentId) {
        Store store = Store.get();
        File created = null;
        synchronized (store) {
            String uid = uid(nativeHandler);
            if (isMember(uid, projectId) && folderName != null && !folderName.trim().isEmpty()) {
                long now = System.currentTimeMillis();
                String parent = folderParentId == null ? "" : folderParentId;
                created = new File(store.newId(), Store.bytes(folderName.trim()), new byte[0], 0, 0,
                        new byte[0], parent, File.TYPE_FOLDER,
                        parent.isEmpty() ? new String[0] : new String[]{parent}, projectId, false,
                        now, uid, now, uid, new String[0], "");
                store.addItem(KIND_FILE, created, uid);
            }
        }
        final File folder = created;
        Store.reply(new Runnable() {
            @Override
            public void run() {
                self.onCreateFolderInProject(folder != null,
                        folder != null ? "" : WebApiError.PERMISSION_DENIED, folder);
            }
        });
    }
}
