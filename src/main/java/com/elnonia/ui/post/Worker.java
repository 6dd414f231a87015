/*
 * Turns the core managers' callback replies into blocking calls for background tasks. Each method
 * makes a fresh Reply, passes one of its response adapters to a manager, waits on its latch up to
 * the timeout, and converts the core object into the older data classes. A failure reply becomes
 * an IOException carrying the error code, and a missing reply becomes a TimeoutException. The
 * shared instance has no fields of its own, so all per-call state lives in each Reply.
 */
package com.elnonia.ui.post;

import android.os.Looper;

import com.elnonia.core.utils.ProjectPermissions;
import com.elnonia.data.entity.Comment;
import com.elnonia.data.entity.FileItem;
import com.elnonia.data.entity.Member;
import com.elnonia.data.entity.Page;
import com.elnonia.data.entity.PageItem;
import com.elnonia.data.entity.Post;
import com.elnonia.data.entity.PostItem;
import com.elnonia.data.entity.Project;
import com.elnonia.data.entity.ProjectItem;
import com.solrevia.core.api.WebApiGetProjectInfoResponse;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.AppType;
import com.solrevia.core.base.Permission;
import com.solrevia.core.comment.CommentManager;
import com.solrevia.core.document.Document;
import com.solrevia.core.document.DocumentManager;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.topic.Topic;
import com.solrevia.core.topic.TopicManager;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The older screens' data calls, made from their background tasks: each one asks the core's
 * managers (the app's path to its data) and waits for the reply, which the core delivers on the
 * main thread. Lists are named as the older web API named them: "posts" (topics), "pages"
 * (documents) and "files". A failed request throws.
 */
public class Worker {
    /**
     * How long await waits for the core's reply before giving up; a reply that arrives later still
     * counts the latch down, but no caller is waiting for it.
     */
    private static final long TIMEOUT_SECONDS = 30;
    private static Worker sInstance;

    /**
     * Created lazily on first use; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized Worker getInstance() {
        if (sInstance == null) {
            sInstance = new Worker();
        }
        return sInstance;
    }

    /** One pending reply of a manager. */
    private static final class Reply {
        /**
         * Counted down by ok or fail; because countDown happens-before a successful await returns,
         * the waiting thread sees value and error as the main thread wrote them.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Object value;
        String error;

        void ok(Object v) {
            value = v;
            done.countDown();
        }

        boolean fail(String e) {
            // A null error code is replaced, because await tests error for null and would
            // otherwise treat the reply as a success.
            error = e == null ? "failed" : e;
            done.countDown();
            return false;
        }

        WebApiResponse plain() {
            return new WebApiResponse() {
                @Override
                public void onSuccess() {
                    // A plain success carries no object; TRUE only marks the reply as done, and
                    // delete ignores it.
                    ok(Boolean.TRUE);
                }

                @Override
                public boolean onFailure(String errorCode) {
                    return fail(errorCode);
                }
            };
        }

        WebApiWithObjectResponse one() {
            return new WebApiWithObjectResponse() {
                @Override
                public void onSuccess(Object object) {
                    ok(object);
                }

                @Override
                public boolean onFailure(String errorCode) {
                    return fail(errorCode);
                }
            };
        }

        WebApiWithObjectsResponse many() {
            return new WebApiWithObjectsResponse() {
                @Override
                public void onSuccess(Object[] objects) {
                    ok(objects);
                }

                @Override
                public boolean onFailure(String errorCode) {
                    return fail(errorCode);
                }
            };
        }

        Object await() throws Exception {
            // await returns false when the time runs out before either callback arrives.
            if (!done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new TimeoutException("no reply");
            }
            // Error is checked before value, so a failure throws even if a value was also set.
            if (error != null) {
                throw new IOException(error);
            }
            return value;
        }

        /** The reply's objects, each made into an older data class. */
        ArrayList list(Convert convert) throws Exception {
            ArrayList list = new ArrayList();
            // The reply must have come through many(), whose success stores an Object[]; items are
            // converted in the order the core gave them.
            for (Object o : (Object[]) await()) {
                list.add(convert.of(o));
            }
            return list;
        }
    }

    /** Makes one of the core's objects into an older data class. */
    private interface Convert {
        Object of(Object o);
    }

    private static Reply reply() {
        // the reply comes on the main thread, so waiting there would never end
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Worker calls are made from a background task");
        }
        // A new Reply for each call keeps concurrent calls from sharing a latch or a result.
        return new Reply();
    }

    /** The core's application type of a list name. */
    public static int appType(String listKey) {
        // Any other key, including null or "posts", maps to topics; delete makes the same default
        // choice.
        if ("pages".equals(listKey)) {
            return AppType.DOCUMENT;
        }
        if ("files".equals(listKey)) {
            return AppType.FILE;
        }
        return AppType.TOPIC;
    }

    // ---- people and projects

    public static Member member(String uid) {
        Member m = new Member();
        m.uid = uid;
        // Only the user manager's cache is consulted and no request is made; a null uid or an
        // uncached user gives a Member with just its uid and empty names.
        User user = uid == null ? null : UserManager.getInstance().fetchUserFromCacheByUid(uid);
        if (user != null) {
            m.name = user.getUsername();
            m.displayName = user.getDisplayName();
            m.avatar = user.getAvatarUrl();
            m.status = user.getStatus();
        } else {
            m.name = m.displayName = "";
        }
        return m;
    }

    private static ArrayList members(String[] uids) {
        ArrayList list = new ArrayList();
        if (uids != null) {
            for (String uid : uids) {
                list.add(member(uid));
            }
        }
        return list;
    }

    /** The older permission mask (ProjectPermissions) of the core's project permission bits. */
    static int permissions(int corePermission) {
        int mask = 0;
        // Each core bit maps to the older flags on its own. For example, a project with COMMENT
        // and EDIT_PROJECT_SETTING but not ACCESS_APPLICATIONS gives COMMENT | MANAGE_MEMBERS, and
        // ACCESS_APPLICATIONS alone sets both EDIT and MANAGE_PAGE.
        if ((corePermission & Permission.Project.COMMENT.getValue()) != 0) {
            mask |= ProjectPermissions.COMMENT;
        }
        if ((corePermission & Permission.Project.ACCESS_APPLICATIONS.getValue()) != 0) {
            mask |= ProjectPermissions.EDIT | ProjectPermissions.MANAGE_PAGE;
        }
        if ((corePermission & Permission.Project.EDIT_PROJECT_SETTING.getValue()) != 0) {
            mask |= ProjectPermissions.MANAGE_MEMBERS;
        }
        return mask;
    }

    public Project getProject(String projectId) throws Exception {
        final Reply r = reply();
        ProjectManager.getInstance().getProjectById(projectId, new WebApiGetProjectInfoResponse() {
            @Override
            public void onSuccess(Object project, Object[] members, Object[] labels) {
                // Only the project object is kept; the members and labels delivered with it are
                // dropped.
                r.ok(project);
            }

            @Override
            public boolean onFailure(String errorCode) {
                return r.fail(errorCode);
            }
        });
        com.solrevia.core.project.Project p = (com.solrevia.core.project.Project) r.await();
        Project project = new Project();
        project.id = p.getProjectId();
        project.name = p.getName();
        // Both permission fields get the same mask, so readers of either see the translated
        // preference permission.
        project.permissions = project.permission = permissions(p.getPreferencePermission());
        return project;
    }

    public ProjectItem getProjectItem(String projectId) throws Exception {
        // Makes the same request as getProject and copies its id, name and mask.
        Project p = getProject(projectId);
        ProjectItem item = new ProjectItem();
        item.id = p.id;
        item.name = p.name;
        item.permissions = p.permissions;
        return item;
    }

    // ---- posts (topics)

    private static Post post(Topic t) {
        Post post = new Post();
        post.id = t.getTopicId();
        post.projectId = t.getProjectId();
        post.name = post.title = t.getName();
        post.description = t.getContent();
        post.createdAt = t.getCreatedAt();
        // Creator and watchers are resolved from the user cache when the post is converted, so
        // uncached users show empty names.
        post.creator = member(t.getCreator());
        post.watchers = members(t.getViewingMembers());
        return post;
    }

    /** The post and the project it belongs to (none when the post is gone). */
    public Post getPost(String postId) throws Exception {
        // The topic is looked up in the cache only to learn its project id; a post that is not
        // cached fails with an IOException before any request is made.
        Topic topic = TopicManager.getInstance().fetchTopicFromCacheByTopicId(postId);
        if (topic == null) {
            throw new IOException("no such post");
        }
        Post post = loadPost(topic.getProjectId(), postId);
        // A second request follows for the owning project, so this call waits for two replies in
        // turn.
        post.projects.add(getProject(post.projectId));
        return post;
    }

    public Post loadPost(String projectId, String postId) throws Exception {
        Reply r = reply();
        TopicManager.getInstance().getTopicByTopicId(postId, projectId, r.one());
        return post((Topic) r.await());
    }

    public PostItem loadPostItem(String projectId, String postId) throws Exception {
        Post p = loadPost(projectId, postId);
        PostItem item = new PostItem();
        item.id = p.id;
        item.projectId = p.projectId;
        item.name = p.name;
        item.desc = p.description;
        item.members = p.watchers;
        // The attachment count comes from the topic cache, not from the reply that loadPost
        // received.
        item.attachmentCount = TopicManager.getInstance().fetchTopicFromCacheByTopicId(postId)
                .getNumAttachments();
        return item;
    }

    /**
     * Creates a post from the older web API's body {"data":{"watchers":[uid...],"name":..,
     * "content":..}} and returns the new post's id.
     */
    public String createPost(String projectId, String body) throws Exception {
        JSONObject data = new JSONObject(body).getJSONObject("data");
        // A missing watchers array gives an empty uid array. The name is required, since getString
        // throws a JSONException when it is absent, while content falls back to "" through
        // optString; e.g. {"data":{"name":"A"}} gives no watchers and empty content.
        JSONArray watchers = data.optJSONArray("watchers");
        String[] uids = new String[watchers == null ? 0 : watchers.length()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = watchers.getString(i);
        }
        Reply r = reply();
        TopicManager.getInstance().createTopic(projectId, data.getString("name"),
                data.optString("content"), uids, r.one());
        return ((Topic) r.await()).getTopicId();
    }

    // ---- pages (documents)

    public Page loadPage(String projectId, String pageId) throws Exception {
        Reply r = reply();
        DocumentManager.getInstance().getDocumentById(pageId, projectId, r.one());
        return page((Document) r.await());
    }

    private static Page page(Document d) {
        Page page = new Page();
        page.id = d.getDocumentId();
        page.projectId = d.getProjectId();
        page.name = d.getName();
        page.content = d.getContent();
        page.updatedAt = d.getLastUpdatedAt();
        // Viewing members become the page's members, resolved through the user cache like every
        // other person here.
        page.members = members(d.getViewingMembers());
        return page;
    }

    public PageItem loadPageItem(String projectId, String pageId) throws Exception {
        Page p = loadPage(projectId, pageId);
        PageItem item = new PageItem();
        item.id = p.id;
        item.projectId = p.projectId;
        item.name = p.name;
        item.content = p.content;
        item.members = p.members;
        return item;
    }

    // ---- files

    public FileItem loadFile(String projectId, String fileId) throws Exception {
        Reply r = reply();
        FileManager.getInstance().getFile(projectId, fileId, r.one());
        return file((File) r.await());
    }

    private static FileItem file(File f) {
        FileItem file = new FileItem();
        file.id = f.getFileId();
        file.projectId = f.getProjectId();
        file.name = f.getName();
        file.desc = f.getDescription();
        // fileName and path both take the core path, and category and type both take the core
        // type. The download url is built from the file and project ids rather than taken from the
        // reply.
        file.fileName = f.getPath();
        file.category = file.type = f.getType();
        file.path = f.getPath();
        file.url = com.elnonia.core.utils.FileUtils.getDownloadUrl(f.getFileId(), f.getProjectId());
        file.size = f.getSize();
        file.members = members(f.getViewingMembers());
        return file;
    }

    /** The files and folders in a folder of the project ("" for its top). */
    public ArrayList getFiles(String projectId, String folderId) throws Exception {
        Reply r = reply();
        FileManager.getInstance().getFiles(projectId, folderId, r.many());
        // An empty folder gives an empty list, not null; a failure throws instead.
        return r.list(f -> file((File) f));
    }

    /** The project's pages. */
    public ArrayList getPages(String projectId) throws Exception {
        Reply r = reply();
        DocumentManager.getInstance().getDocumentsByProjectId(projectId, r.many());
        return r.list(o -> page((Document) o));
    }

    /** A page of the project's posts, newest first, started before toTimeMillis (0: newest). */
    public ArrayList getPosts(String projectId, long toTimeMillis, int count) throws Exception {
        Reply r = reply();
        // toTimeMillis and count are passed unchanged to the topic manager, which decides where
        // the page of posts begins and ends.
        TopicManager.getInstance().getTopics(projectId, toTimeMillis, count, r.many());
        return r.list(o -> post((Topic) o));
    }

    // ---- comments and deletes

    private static Comment comment(com.solrevia.core.comment.Comment c) {
        Comment comment = new Comment();
        comment.id = c.getCommentId();
        comment.content = c.getText();
        comment.type = c.getType();
        comment.createdAt = c.getCreatedAt();
        comment.author = comment.creator = member(c.getCreatorUid());
        // When the creator's cached display name is empty, as it is for an uncached user, the
        // comment's own creator display name fills both name and displayName. This keeps rows
        // showing an author; author and creator are the same Member object, so both see the
        // change.
        if (comment.author.displayName.isEmpty()) {
            comment.author.name = comment.author.displayName = c.getCreatorDisplayName();
        }
        return comment;
    }

    /** The comments of a post, page or file, oldest first. */
    public ArrayList getComments(String listKey, String id, String projectId) throws Exception {
        Reply r = reply();
        // The list key picks the core app type, e.g. "files" gives AppType.FILE; the id is the
        // item's own id within that type.
        CommentManager.getInstance().getComments(appType(listKey), id, projectId, r.many());
        return r.list(c -> comment((com.solrevia.core.comment.Comment) c));
    }

    public Comment sendComment(String listKey, String id, String projectId, String text)
            throws Exception {
        Reply r = reply();
        CommentManager.getInstance().postComment(text, new String[0], appType(listKey), id,
                projectId, r.one());
        // The comment returned is the one the core's reply carries, converted like those from
        // getComments.
        return comment((com.solrevia.core.comment.Comment) r.await());
    }

    /** Deletes a post, page or file (pages go to the project's trash). */
    public void delete(String projectId, String listKey, String id) throws Exception {
        Reply r = reply();
        // Pages are moved to the trash while files and posts are removed; any other key falls
        // through to the topic removal.
        if ("pages".equals(listKey)) {
            DocumentManager.getInstance().moveDocumentToTrash(id, projectId, r.plain());
        } else if ("files".equals(listKey)) {
            FileManager.getInstance().removeFileByProjectId(projectId, id, r.plain());
        } else {
            TopicManager.getInstance().removeTopicByTopicId(id, projectId, r.plain());
        }
        // await is still needed though its value is unused: it turns a failure or a missing reply
        // into an exception, which is how the delete task tells success from failure.
        r.await();
    }
}
