/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of FileManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.file;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.project.Project;
import com.solrevia.standin.Store;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * FileManager's natives. Files and folders are items of the store seen by the members of their
 * project; an uploaded file's bytes are read from its path and kept under its id, so that the web
 * API's download returns them.
 */
public final class FileManagerStandIn {
    private FileManagerStandIn() {
    }

    /** The extension codes that FileUtils knows, by file name ending. */
    private static final String[] EXTENSIONS = {
            "txt", "1", "jpg", "2", "jpeg", "2", "png", "3", "gif", "4", "bmp", "5", "doc", "6",
            "xls", "7", "ppt", "8", "pdf", "9", "zip", "10", "rar", "11", "xml", "12", "html", "13",
            "docx", "14", "xlsx", "15", "pptx", "16", "json", "47", "md", "61", "csv", "72",
    };

    public static int extensionOf(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot < 0) {
            return 0;
        }
        String ending = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (int i = 0; i < EXTENSIONS.length; i += 2) {
            if (EXTENSIONS[i].equals(ending)) {
                return Integer.parseInt(EXTENSIONS[i + 1]);
            }
        }
        return 0;
    }

    /** The store item of a project that the user sees, or null. */
    public static Store.Item projectItem(String uid, String projectId) {
        Store.Item item = com.solrevia.core.project.ProjectManagerStandIn.item(projectId);
        return item != null && item.uids.contains(uid) ? item : null;
    }

    private static Store.Item fileItem(String uid, String fileId) {
        return Store.get().itemById(Store.KIND_FILE, uid, fileId, File::getFileId);
    }

    private static List<File> files(String uid) {
        List<File> files = new ArrayList<>();
        for (Store.Item item : Store.get().items(Store.KIND_FILE, uid)) {
            files.add((File) item.value);
        }
        return files;
    }

    /** A new file or folder of a project, stored for the users who see the project. */
    public static File addFile(Store.Item project, String creator, String name, int extension,
                               int size, String folderId, int type, String appId) {
        Store store = Store.get();
        synchronized (store) {
            String projectId = project.value instanceof Project
                    ? ((Project) project.value).getProjectId()
                    : ((com.solrevia.core.project.ProjectManagerStandIn.Record) project.value).projectId;
            List<String> parents = new ArrayList<>();
            if (folderId != null && !folderId.isEmpty()) {
                Store.Item folder = fileItem(creator, folderId);
                if (folder != null) {
                    parents.addAll(Arrays.asList(((File) folder.value).getParentIds()));
                }
                parents.add(folderId);
            }
            String fileId = store.newId();
            int dot = name.lastIndexOf('.');
            String path = type == File.TYPE_FOLDER ? "" : fileId + (dot < 0 ? "" : name.substring(dot));
            long now = System.currentTimeMillis();
            File file = new File(fileId, Store.bytes(name), new byte[0], size, extension,
                    Store.bytes(path), Store.text(folderId), type, parents.toArray(new String[0]),
                    projectId, false, now, creator, now, creator, new String[0], Store.text(appId));
            store.addItem(Store.KIND_FILE, file, project.uids.toArray(new String[0]));
            return file;
        }
    }

    /** A copy of the file with another name, description or viewers. */
    private static File edited(File f, String name, String description, String[] viewers,
                               String by) {
        return new File(f.getFileId(), Store.bytes(name), Store.bytes(description), f.getSize(),
                f.getExtension(), Store.bytes(f.getPath()), f.getFolderId(), f.getType(),
                f.getParentIds(), f.getProjectId(), false, System.currentTimeMillis(), by,
                f.getCreatedAt(), f.getCreator(), viewers, f.getAppId());
    }

    public static File[] nativeFetchRootDirFilesFromCacheByProjectId(FileManager self,
                                                                     long nativeHandler,
                                                                     String projectId) {
        return nativeFetchFilesFromCacheByFolderId(self, nativeHandler, projectId, "");
    }

    /** A file or folder in the project's trash is found too, marked deleted, until destroyed. */
    public static File nativeFetchFileFromCacheByFileId(FileManager self, long nativeHandler,
                                                        String fileId) {
        Store.Item item = fileItem(Store.uidOf(nativeHandler), fileId);
        File f = item != null ? null : com.solrevia.core.project.ProjectManagerStandIn.trashedValue(
                Store.KIND_FILE, Store.uidOf(nativeHandler), fileId, File::getFileId);
        return item != null ? (File) item.value : f == null ? null : new File(f.getFileId(),
                Store.bytes(f.getName()), Store.bytes(f.getDescription()), f.getSize(),
                f.getExtension(), Store.bytes(f.getPath()), f.getFolderId(), f.getType(),
                f.getParentIds(), f.getProjectId(), true, f.getLastUpdatedAt(),
                f.getLastUpdatedBy(), f.getCreatedAt(), f.getCreator(), f.getViewingMembers(),
                f.getAppId());
    }

    /** The files and folders right in a folder ("" the project's top) that are no attachments. */
    public static File[] nativeFetchFilesFromCacheByFolderId(FileManager self, long nativeHandler,
                                                             String projectId, String folderId) {
        List<File> found = new ArrayList<>();
        for (File file : files(Store.uidOf(nativeHandler))) {
            if (file.getProjectId().equals(projectId) && file.getAppId().isEmpty()
                    && file.getFolderId().equals(Store.text(folderId))) {
                found.add(file);
            }
        }
        return found.toArray(new File[0]);
    }

    public static File[] nativeFetchFilesFromCacheByAppId(FileManager self, long nativeHandler,
                                                          String appId) {
        List<File> found = new ArrayList<>();
        for (File file : files(Store.uidOf(nativeHandler))) {
            if (appId != null && appId.equals(file.getAppId())) {
                found.add(file);
            }
        }
        return found.toArray(new File[0]);
    }

    public static void nativeGetFiles(final FileManager self, long nativeHandler, String projectId,
                                      String folderId) {
        final boolean known = projectItem(Store.uidOf(nativeHandler), projectId) != null;
        final File[] files = nativeFetchFilesFromCacheByFolderId(self, nativeHandler, projectId,
                folderId);
        Store.reply(() -> self.onGetFiles(known, known ? "" : WebApiError.NOT_FOUND, files));
    }

    public static void nativeCreateFolderInProject(final FileManager self, long nativeHandler,
                                                   String projectId, String folderName,
                                                   String folderParentId) {
        String uid = Store.uidOf(nativeHandler);
        Store.Item project = projectItem(uid, projectId);
        final String error;
        File folder = null;
        if (project == null) {
            error = WebApiError.NOT_FOUND;
        } else if (folderName == null || folderName.trim().isEmpty()) {
            error = WebApiError.INVALID_INPUT;
        } else if (folderParentId != null && !folderParentId.isEmpty()
                && fileItem(uid, folderParentId) == null) {
            error = WebApiError.NOT_FOUND;
        } else {
            error = "";
            folder = addFile(project, uid, folderName, 0, 0, folderParentId, File.TYPE_FOLDER, "");
        }
        final File created = folder;
        Store.reply(() -> self.onCreateFolderInProject(created != null, error, created));
    }

    /** Moves the file, or the folder, to the project's trash; what is in a folder goes for good. */
    public static void nativeRemoveFileByProjectId(final FileManager self, long nativeHandler,
                                                   String projectId, String fileId) {
        Store store = Store.get();
        final boolean removed;
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            Store.Item item = fileItem(uid, fileId);
            removed = item != null && ((File) item.value).getProjectId().equals(projectId);
            if (removed) {
                for (Store.Item other : store.items(Store.KIND_FILE, uid)) {
                    if (Arrays.asList(((File) other.value).getParentIds()).contains(fileId)) {
                        store.removeItem(other);
                    }
                }
                File file = (File) item.value;
                com.solrevia.core.project.ProjectManagerStandIn.recycle(file.getType() == File.TYPE_FOLDER
                        ? com.solrevia.core.project.RecycledItem.FOLDER
                        : com.solrevia.core.project.RecycledItem.FILE, fileId, projectId,
                        file.getName(), item, uid);
            }
        }
        Store.reply(() ->
                self.onRemoveFileByProjectId(removed, removed ? "" : WebApiError.NOT_FOUND));
    }

    public static void nativeGetFile(final FileManager self, long nativeHandler, String projectId,
                                     String fileId) {
        File found = nativeFetchFileFromCacheByFileId(self, nativeHandler, fileId);
        final File file = found == null || !found.getProjectId().equals(projectId) ? null : found;
        Store.reply(() ->
                self.onGetFile(file != null, file != null ? "" : WebApiError.NOT_FOUND, file));
    }

    public static void nativeGetAttachmentsByApplicationType(final FileManager self,
                                                             long nativeHandler, int applicationType,
                                                             String applicationId,
                                                             String projectId) {
        final boolean known = projectItem(Store.uidOf(nativeHandler), projectId) != null;
        final File[] files = nativeFetchFilesFromCacheByAppId(self, nativeHandler, applicationId);
        Store.reply(() ->
                self.onGetAttachmentsByApplicationType(known, known ? "" : WebApiError.NOT_FOUND,
                        files));
    }

    /** The ids of the files attached to a task, event or topic, oldest first, whoever sees them. */
    public static String[] attachmentIds(String appId) {
        List<String> ids = new ArrayList<>();
        for (Store.Item item : Store.get().itemsOfKind(Store.KIND_FILE)) {
            if (((File) item.value).getAppId().equals(appId)) {
                ids.add(((File) item.value).getFileId());
            }
        }
        return ids.toArray(new String[0]);
    }

    /**
     * The files attached to a task, event or topic of a project the user sees, which the user's
     * cache holds from then on; null when the user does not see the project.
     */
    private static File[] attachments(long nativeHandle, String appId, String projectId) {
        Store store = Store.get();
        synchronized (store) {
            String uid = Store.uidOf(nativeHandle);
            if (projectItem(uid, projectId) == null) {
                return null;
            }
            List<File> found = new ArrayList<>();
            for (Store.Item item : store.itemsOfKind(Store.KIND_FILE)) {
                File file = (File) item.value;
                if (file.getAppId().equals(appId) && file.getProjectId().equals(projectId)) {
                    item.uids.add(uid);
                    found.add(file);
                }
            }
            return found.toArray(new File[0]);
        }
    }

    public static void nativeGetAttachmentsByTaskId(final FileManager self, long nativeHandle,
                                                    String taskId, String projectId) {
        final File[] files = attachments(nativeHandle, taskId, projectId);
        Store.reply(() -> self.onGetAttachmentsByTaskId(files != null,
                files != null ? "" : WebApiError.NOT_FOUND, files != null ? files : new File[0]));
    }

    public static void nativeGetAttachmentsByEventId(final FileManager self, long nativeHandle,
                                                     String eventId, String projectId) {
        final File[] files = attachments(nativeHandle, eventId, projectId);
        Store.reply(() -> self.onGetAttachmentsByEventId(files != null,
                files != null ? "" : WebApiError.NOT_FOUND, files != null ? files : new File[0]));
    }

    public static void nativeGetAttachmentsByTopicId(final FileManager self, long nativeHandle,
                                                     String topicId, String projectId) {
        final File[] files = attachments(nativeHandle, topicId, projectId);
        Store.reply(() -> self.onGetAttachmentsByTopicId(files != null,
                files != null ? "" : WebApiError.NOT_FOUND, files != null ? files : new File[0]));
    }

    /**
     * Takes a file the user sees off a task or event: the file goes; one that was moved to the
     * trash first (as the attachment's delete does) is off already. False when it was not on it.
     */
    public static boolean detach(String uid, String fileId, String appId) {
        Store store = Store.get();
        synchronized (store) {
            Store.Item item = fileItem(uid, fileId);
            File file = item != null ? (File) item.value : com.solrevia.core.project
                    .ProjectManagerStandIn.trashedValue(Store.KIND_FILE, uid, fileId, File::getFileId);
            if (item != null && file.getAppId().equals(appId)) {
                store.removeItem(item);
            }
            return file != null && file.getAppId().equals(appId);
        }
    }

    /**
     * Copies a project's files and folders (not attachments), with their bytes, into another
     * project, by the user copying it.
     */
    public static void copyFiles(String fromProjectId, Store.Item toProject, String uid) {
        Store store = Store.get();
        synchronized (store) {
            java.util.Map<String, String> ids = new java.util.HashMap<>();
            ids.put("", "");
            for (Store.Item item : store.itemsOfKind(Store.KIND_FILE)) {
                File f = (File) item.value;
                if (f.getProjectId().equals(fromProjectId) && f.getAppId().isEmpty()) {
                    File copy = addFile(toProject, uid, f.getName(), f.getExtension(), f.getSize(),
                            ids.get(f.getFolderId()), f.getType(), "");
                    ids.put(f.getFileId(), copy.getFileId());
                    if (store.fileBytes(f.getFileId()) != null) {
                        store.putFileBytes(copy.getFileId(), store.fileBytes(f.getFileId()));
                    }
                }
            }
        }
    }

    /** Reads the file at the path, stores it and keeps its bytes; null when it cannot be read. */
    private static File upload(long nativeHandler, String projectId, String folderId,
                               String appId, String fileName, String filePath) {
        String uid = Store.uidOf(nativeHandler);
        Store.Item project = projectItem(uid, projectId);
        if (project == null || fileName == null || fileName.isEmpty()) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(Paths.get(filePath));
        } catch (IOException | RuntimeException e) {
            return null;
        }
        File file = addFile(project, uid, fileName, extensionOf(fileName), bytes.length, folderId,
                File.TYPE_FILE, appId);
        Store.get().putFileBytes(file.getFileId(), bytes);
        return file;
    }

    public static void nativeAddFileToProject(final FileManager self, long nativeHandler,
                                              String projectId, String folderId, String fileName,
                                              String filePath, int fileSize) {
        final File file = upload(nativeHandler, projectId, folderId, "", fileName, filePath);
        if (file != null) {
            com.solrevia.core.notifier.ActivityManagerStandIn.record(
                    Store.uidOf(nativeHandler),
                    com.solrevia.core.notifier.Action.TYPE_UPLOAD_FILE, "file_upload", 3,
                    file.getFileId(), fileName, projectId, fileName);
        }
        Store.reply(() ->
                self.onAddFileToProject(file != null, file != null ? "" : WebApiError.INVALID_INPUT,
                        file));
    }

    public static void nativeAddFileToApplication(final FileManager self, long nativeHandler,
                                                  String applicationId, int applicationType,
                                                  String projectId, String fileName,
                                                  String filePath, int fileSize) {
        final File file = upload(nativeHandler, projectId, "", applicationId, fileName, filePath);
        Store.reply(() -> self.onAddFileToApplication(file != null,
                file != null ? "" : WebApiError.INVALID_INPUT, file));
    }

    /** A comment's file belongs to no application yet: it is kept apart from the folders. */
    public static void nativeAddFileToCommentWithProjectId(final FileManager self,
                                                           long nativeHandler, String projectId,
                                                           String fileName, String filePath,
                                                           int fileSize) {
        final File file = upload(nativeHandler, projectId, "", "comment", fileName, filePath);
        Store.reply(() -> self.onAddFileToCommentWithProjectId(file != null,
                file != null ? "" : WebApiError.INVALID_INPUT, file));
    }

    public static void nativeSetViewingMembers(final FileManager self, long nativeHandler,
                                               String[] uids, String fileId, String projectId) {
        Store store = Store.get();
        final boolean done;
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            Store.Item item = fileItem(uid, fileId);
            done = item != null;
            if (done) {
                File f = (File) item.value;
                store.replaceItem(item, edited(f, f.getName(), f.getDescription(), uids, uid));
            }
        }
        Store.reply(() -> self.onSetViewingMembers(done, done ? "" : WebApiError.NOT_FOUND));
    }

    public static void nativeEditFileById(final FileManager self, long nativeHandler, String fileId,
                                          String projectId, String name, String description) {
        Store store = Store.get();
        File result = null;
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            Store.Item item = fileItem(uid, fileId);
            if (item != null && name != null && !name.trim().isEmpty()) {
                File f = (File) item.value;
                result = edited(f, name, description, f.getViewingMembers(), uid);
                store.replaceItem(item, result);
            }
        }
        final File edited = result;
        Store.reply(() ->
                self.onEditFileById(edited != null, edited != null ? "" : WebApiError.INVALID_INPUT,
                        edited));
    }

    /**
     * Keeps new bytes as the next version of a file the user sees (the web API's file box
     * upload); null when there is no such file.
     */
    public static File newVersion(String uid, String fileId, byte[] bytes) {
        Store store = Store.get();
        synchronized (store) {
            Store.Item item = fileItem(uid, fileId);
            if (item == null || ((File) item.value).getType() == File.TYPE_FOLDER) {
                return null;
            }
            File f = (File) item.value;
            File version = new File(f.getFileId(), Store.bytes(f.getName()),
                    Store.bytes(f.getDescription()), bytes.length, f.getExtension(),
                    Store.bytes(f.getPath()), f.getFolderId(), f.getType(), f.getParentIds(),
                    f.getProjectId(), false, System.currentTimeMillis(), uid, f.getCreatedAt(),
                    f.getCreator(), f.getViewingMembers(), f.getAppId());
            store.replaceItem(item, version);
            store.putFileBytes(fileId, bytes);
            return version;
        }
    }
}
