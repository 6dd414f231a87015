/*
 * Bridges Java callers to a native project layer in two ways: cache reads and writes call a native
 * method and return its result straight away, while each remote-style request stores the caller's
 * callback in a field of its own and then invokes a native method. Native code later calls the
 * matching on… method, which checks that field and routes to onSuccess with the payload or to
 * onFailure with only the error message. Each operation has exactly one callback slot, so
 * overlapping requests of the same kind share whichever callback was stored last. Every native
 * call receives the inherited mNativeHandler value as its first argument.
 */
package com.solrevia.core.project;

import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiGetProjectInfoResponse;
import com.solrevia.core.api.WebApiOverviewNumsResponse;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.api.WebApiWithStringResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

/**
 * Callers reach the instance through getInstance instead of constructing it here. The fields below
 * are per-operation callback slots: nothing in this class sets them back to null, so a callback
 * stays referenced after it has been answered until the next request of the same kind replaces it.
 */
public class ProjectManager extends CoreObject {
    /**
     * Each slot holds the callback for one request type; only the request method writes it and
     * only the matching on… method reads it.
     */
    @Nullable private WebApiWithObjectsResponse mGetActiveProjectsResponse;
    @Nullable private WebApiWithObjectsResponse mGetProjectsByTeamIdResponse;
    @Nullable private WebApiGetProjectInfoResponse mGetProjectByIdResponse;
    @Nullable private WebApiOverviewNumsResponse mGetProjectOverviewByIdResponse;
    @Nullable private WebApiOverviewNumsResponse mGetTeamOverviewByIdResponse;
    @Nullable private WebApiResponse mStarProjectByIdResponse;
    /**
     * Kept apart from mRemoveProjectResponse, because removeProjectById and removeProject each
     * store and answer through their own slot, so neither operation ever delivers its result to
     * the other's callback.
     */
    @Nullable private WebApiResponse mRemoveProjectByIdResponse;
    @Nullable private WebApiWithObjectResponse mCreateTeamProjectResponse;
    @Nullable private WebApiWithObjectResponse mCreatePersonalProjectResponse;
    @Nullable private WebApiResponse mLeaveProjectByProjectIdResponse;
    /**
     * Holds the join-code callback even though the name lacks the Response suffix;
     * getProjectLinkJoinCodeByProjectId writes it and onGetProjectLinkJoinCodeByProjectId reads
     * it.
     */
    @Nullable private WebApiWithStringResponse mGetProjectLinkJoinCodeByProjectId;
    @Nullable private WebApiResponse mArchiveProjectResponse;
    @Nullable private WebApiResponse mRemoveProjectResponse;
    @Nullable private WebApiWithObjectResponse mEditProjectResponse;
    @Nullable private WebApiWithObjectsResponse mGetProjectTemplatesByTeamIdResponse;
    @Nullable private WebApiWithObjectsResponse mGetRecycleApplicationByProjectIdResponse;
    @Nullable private WebApiResponse mPutToRestoreApplicationResponse;
    @Nullable private WebApiResponse mDeleteToDestoryApplicationResponse;
    @Nullable private WebApiWithObjectResponse mCopyProjectResponse;

    /**
     * Neither creates nor caches an instance itself; it returns whatever ProjectManager the
     * Director singleton holds, so repeated calls give the same object only as long as Director
     * keeps returning the same one.
     */
    public static ProjectManager getInstance() {
        return Director.getInstance().getProjectManager();
    }

    @Override
    public void dispose() {
    }

    /**
     * Writes to the native cache only; the Java side sends no request and returns the native
     * boolean unchanged.
     */
    public boolean saveProjectNameInCacheById(String projectId, String projectName) {
        return nativeSaveProjectNameInCacheById(mNativeHandler,
                projectId,
                projectName);
    }

    /**
     * Same cache-write pattern as the name, with desc forwarded as the native projectDescription
     * argument.
     */
    public boolean saveProjectDescriptionInCacheById(String projectId, String desc) {
        return nativeSaveProjectDescriptionInCacheById(mNativeHandler,
                projectId,
                desc);
    }

    /**
     * visi goes to native as a raw int, and no range or value check happens on the Java side.
     */
    public boolean saveProjectVisibilityInCacheById(String projectId, int visi) {
        return nativeSaveProjectVisibilityInCacheById(mNativeHandler,
                projectId,
                visi);
    }

    /**
     * Foreground and background symbols are saved by separate native calls, so updating both needs
     * two calls, each with its own boolean result.
     */
    public boolean saveProjectForegroundSymbolInCacheById(String projectId, String fore) {
        return nativeSaveProjectApperanceForegroundSymbolInCacheById(mNativeHandler,
                projectId,
                fore);
    }

    public boolean saveProjectBackgroundSymbolInCacheById(String projectId, String back) {
        return nativeSaveProjectApperanceBackgroundSymbolInCacheById(mNativeHandler,
                projectId,
                back);
    }

    /**
     * Returns the array produced by the native call as is, adding no filtering or copying of its
     * own.
     */
    public Project[] fetchProjectsFromCacheByTeamId(String teamId) {
       return nativeFetchProjectsFromCacheByTeamId(mNativeHandler,
                teamId);
    }

    public Project[] fetchAllProjectsFromCache() {
        // Reads every cached project with no team or project filter, again returning the native
        // array directly.
        return nativeFetchAllProjectsFromCache(mNativeHandler);
    }

    @Nullable
    public Project fetchProjectFromCacheByProjectId(String projectId) {
       return nativeFetchProjectFromCacheByProjectId(mNativeHandler,
                projectId);
    }

    /**
     * 获取active项目
     */
    public void getActiveProjects(@Nullable WebApiWithObjectsResponse response) {
        // The callback is stored before the native call so that onGetActiveProjects finds it when
        // native code invokes it. A second call before that reply replaces the stored callback,
        // after which the earlier one can no longer be reached.
        mGetActiveProjectsResponse = response;
        nativeGetActiveProjects(mNativeHandler);
    }

    /**
     * Entry point for native code. A null slot means the result is silently dropped; otherwise
     * success forwards the objects array as received, and failure forwards only errorMessage while
     * ignoring objects.
     */
    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onGetActiveProjects(boolean success, String errorMessage, Object objects[]) {
        if (mGetActiveProjectsResponse != null) {
            if (success) {
                mGetActiveProjectsResponse.onSuccess(objects);
            } else {
                mGetActiveProjectsResponse.onFailure(errorMessage);
            }
        }
    }

    /**
     * 获取团队下的项目
     */
    public void getProjectsByTeamId(String teamId, @Nullable WebApiWithObjectsResponse response) {
        // Same store-then-call order as getActiveProjects, so a result arriving during or after
        // the native call finds this callback; teamId is forwarded unchanged.
        mGetProjectsByTeamIdResponse = response;
        nativeGetProjectsByTeamId(mNativeHandler,
                teamId);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onGetProjectsByTeamId(boolean success, String errorMessage, Object objects[]) {
        // Delivers through the team-list slot only, so an active-projects request that is still
        // pending keeps its own callback.
        if (mGetProjectsByTeamIdResponse != null) {
            if (success) {
                mGetProjectsByTeamIdResponse.onSuccess(objects);
            } else {
                mGetProjectsByTeamIdResponse.onFailure(errorMessage);
            }
        }
    }

    /**
     * 根据项目id获取项目详情
     */
    public void getProjectById(String projectId, @Nullable WebApiGetProjectInfoResponse response) {
        // Store-then-call; the reply arrives through onGetProjectById, which carries more payload
        // than the list requests.
        mGetProjectByIdResponse = response;
        nativeGetProjectById(mNativeHandler, projectId);
    }

    /**
     * On success three values are handed over in order, the single object then the two arrays,
     * with no conversion here; on failure all of them are ignored and only errorMessage is passed
     * on.
     */
    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onGetProjectById(boolean success, String errorMessage, Object object, Object[]
            objects, Object[] objects1) {
        if (mGetProjectByIdResponse != null) {
            if (success) {
                mGetProjectByIdResponse.onSuccess(object, objects, objects1);
            } else {
                mGetProjectByIdResponse.onFailure(errorMessage);
            }
        }
    }

    /**
     * 根据项目id获取项目概览
     */
    public void getProjectOverviewById(String projectId, @Nullable WebApiOverviewNumsResponse response)
    {
        // Stores into the project-overview slot; the team overview uses the same callback type but
        // a different field.
        mGetProjectOverviewByIdResponse = response;
        nativeGetProjectOverviewById(mNativeHandler, projectId);
    }

    /**
     * The four counts reach onSuccess in the order they arrive: all, completed, overdue, archived.
     * For example, a native reply of (true, msg, 10, 4, 2, 1) becomes onSuccess(10, 4, 2, 1), and
     * (false, msg, …) becomes onFailure(msg) with the counts discarded.
     */
    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onGetProjectOverviewById(boolean success, String errorMessage, int
            numAllTasks, int numCompletedTasks, int numOverdueTasks, int numArchivedTasks) {
        if (mGetProjectOverviewByIdResponse != null) {
            if (success) {
                mGetProjectOverviewByIdResponse.onSuccess(numAllTasks, numCompletedTasks,
                        numOverdueTasks, numArchivedTasks);
            } else {
                mGetProjectOverviewByIdResponse.onFailure(errorMessage);
            }
        }
    }

    /**
     * 根据团队id获取项目概览
     */
    public void getTeamOverviewById(String teamId, @Nullable WebApiOverviewNumsResponse response)
    {
        // Because this slot is separate from mGetProjectOverviewByIdResponse, a project overview
        // and a team overview can be pending at once without either reply reaching the other's
        // callback.
        mGetTeamOverviewByIdResponse = response;
        nativeGetTeamOverviewById(mNativeHandler, teamId);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onGetTeamOverviewById(boolean success, String errorMessage, int
            numAllTasks, int numCompletedTasks, int numOverdueTasks, int numArchivedTasks) {
        if (mGetTeamOverviewByIdResponse != null) {
            if (success) {
                mGetTeamOverviewByIdResponse.onSuccess(numAllTasks, numCompletedTasks,
                        numOverdueTasks, numArchivedTasks);
            } else {
                mGetTeamOverviewByIdResponse.onFailure(errorMessage);
            }
        }
    }

    /**
     * 根据项目id收藏项目
     */
    public void starProjectById(String projectId, boolean star, @Nullable WebApiResponse response)
    {
        // The star flag is passed to native unchanged; this class keeps no record of a project's
        // current star state.
        mStarProjectByIdResponse = response;
        nativeStarProjectById(mNativeHandler, projectId, star);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onStarProjectById(boolean success, String errorMessage) {
        if (mStarProjectByIdResponse != null) {
            if (success) {
                mStarProjectByIdResponse.onSuccess();
            } else {
                mStarProjectByIdResponse.onFailure(errorMessage);
            }
        }
    }

    /**
     * 根据项目id移除项目
     */
    public void removeProjectById(String projectId, @Nullable WebApiResponse response) {
        // Writes mRemoveProjectByIdResponse, not mRemoveProjectResponse, so its reply comes only
        // through onRemoveProjectById.
        mRemoveProjectByIdResponse = response;
        nativeRemoveProjectById(mNativeHandler, projectId);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onRemoveProjectById(boolean success, String errorMessage) {
        if (mRemoveProjectByIdResponse != null) {
            if (success) {
                mRemoveProjectByIdResponse.onSuccess();
            } else {
                mRemoveProjectByIdResponse.onFailure(errorMessage);
            }
        }
    }

    /**
     * 创建团队项目
     */
    public void createTeamProject(String teamId, String projectName, String projectDescription,
                                  int visibility, String templateId, String projectForegroundSymbol,
                                  String projectBackgroundSymbol,
                                  @Nullable WebApiWithObjectResponse response) {
        // All seven project arguments go to native in declaration order; teamId and templateId are
        // the arguments that createPersonalProject does not take.
        mCreateTeamProjectResponse = response;
        nativeCreateTeamProject(mNativeHandler,
                teamId,
                projectName,
                projectDescription,
                visibility,
                templateId,
                projectForegroundSymbol,
                projectBackgroundSymbol);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onCreateTeamProject(boolean success, String errorMessage, Object object) {
        if (mCreateTeamProjectResponse != null) {
            if (success) {
                mCreateTeamProjectResponse.onSuccess(object);
            } else {
                mCreateTeamProjectResponse.onFailure(errorMessage);
            }
        }
    }

    /**
     * 创建个人项目
     */
    public void createPersonalProject(String projectName, String projectDescription,
                                      int visibility,
                                      String projectForegroundSymbol,
                                      String projectBackgroundSymbol,
                                      @Nullable WebApiWithObjectResponse response) {
        // Same argument order as createTeamProject minus teamId and templateId, answered through
        // its own slot so team and personal creations do not share a callback.
        mCreatePersonalProjectResponse = response;
        nativeCreatePersonalProject(mNativeHandler,
                projectName,
                projectDescription,
                visibility,
                projectForegroundSymbol,
                projectBackgroundSymbol);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onCreatePersonalProject(boolean success, String errorMessage, Object object) {
        if (mCreatePersonalProjectResponse != null) {
            if (success) {
                mCreatePersonalProjectResponse.onSuccess(object);
            } else {
                mCreatePersonalProjectResponse.onFailure(errorMessage);
            }
        }
    }

    /**
     * 退出项目
     */
    public void leaveProjectByProjectId(String projectId, @Nullable WebApiResponse response) {
        // Store-then-call with only projectId; the reply carries no payload beyond success or
        // errorMessage.
        mLeaveProjectByProjectIdResponse = response;
        nativeLeaveProjectByProjectId(mNativeHandler, projectId);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onLeaveProjectByProjectId(boolean success, String errorMessage) {
        if (mLeaveProjectByProjectIdResponse != null) {
            if (success) {
                mLeaveProjectByProjectIdResponse.onSuccess();
            } else {
                mLeaveProjectByProjectIdResponse.onFailure(errorMessage);
            }
        }
    }

    /**
     * 归档项目
     */
    public void archiveProject(String projectId, @Nullable WebApiResponse response) {
        // Archive requests have their own slot, so an archive and a remove on the same project can
        // be pending together.
        mArchiveProjectResponse = response;
        nativeArchiveProject(mNativeHandler, projectId);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onArchiveProject(boolean success, String errorMessage) {
        if (mArchiveProjectResponse != null) {
            if (success) {
                mArchiveProjectResponse.onSuccess();
            } else {
                mArchiveProjectResponse.onFailure(errorMessage);
            }
        }
    }

    /**
     * 移除项目
     */
    public void removeProject(String projectId, @Nullable WebApiResponse response) {
        // Writes mRemoveProjectResponse; its reply comes through onRemoveProject, distinct from
        // removeProjectById.
        mRemoveProjectResponse = response;
        nativeRemoveProject(mNativeHandler, projectId);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onRemoveProject(boolean success, String errorMessage) {
        if (mRemoveProjectResponse != null) {
            if (success) {
                mRemoveProjectResponse.onSuccess();
            } else {
                mRemoveProjectResponse.onFailure(errorMessage);
            }
        }
    }

    /**
     * 修改项目
     */
    public void editProject(String projectId, String projectName, String projectDescription, int
            visibility,
                            String projectForegroundSymbol,
                            String projectBackgroundSymbol,
                            @Nullable WebApiWithObjectResponse response) {
        // Sends name, description, visibility and both symbols in one native call, unlike the
        // saveXInCacheById methods, which each write a single value; teamId and templateId are not
        // part of an edit.
        mEditProjectResponse = response;
        nativeEditProject(mNativeHandler,
                projectId,
                projectName,
                projectDescription,
                visibility,
                projectForegroundSymbol,
                projectBackgroundSymbol);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onEditProject(boolean success, String errorMessage, Object object) {
        if (mEditProjectResponse != null) {
            if (success) {
                mEditProjectResponse.onSuccess(object);
            } else {
                mEditProjectResponse.onFailure(errorMessage);
            }
        }
    }

    /** 根据团队id获取项目模板列表 */
    public void getProjectTemplatesByTeamId(String teamId, @Nullable WebApiWithObjectsResponse
            response) {
        // Store-then-call for the template list; the objects array is handed to the callback
        // without inspection.
        mGetProjectTemplatesByTeamIdResponse = response;
        nativeGetProjectTemplatesByTeamId(mNativeHandler, teamId);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onGetProjectTemplatesByTeamId(boolean success, String errorMessage, Object
            objects[]) {
        if (mGetProjectTemplatesByTeamIdResponse != null) {
            if (success) {
                mGetProjectTemplatesByTeamIdResponse.onSuccess(objects);
            } else {
                mGetProjectTemplatesByTeamIdResponse.onFailure(errorMessage);
            }
        }
    }

    /** 获取项目中已删除的内容列表 */
    public void getRecycleApplicationByProjectId(String projectId, @Nullable WebApiWithObjectsResponse
            response) {
        // The list of recycled content comes back as a plain Object array through
        // onGetRecycleApplicationByProjectId, with no conversion here.
        mGetRecycleApplicationByProjectIdResponse = response;
        nativeGetRecycleApplicationByProjectId(mNativeHandler, projectId);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onGetRecycleApplicationByProjectId(boolean success, String errorMessage, Object
            objects[]) {
        if (mGetRecycleApplicationByProjectIdResponse != null) {
            if (success) {
                mGetRecycleApplicationByProjectIdResponse.onSuccess(objects);
            } else {
                mGetRecycleApplicationByProjectIdResponse.onFailure(errorMessage);
            }
        }
    }

    /** 恢复项目中已删除的内容 */
    public void putToRestoreApplication(int appType, String appId, String entryId, String
            projectId, @Nullable WebApiResponse response) {
        // Forwards appType, appId, entryId and projectId in that order; deleteToDestoryApplication
        // takes the same values except entryId.
        mPutToRestoreApplicationResponse = response;
        nativePutToRestoreApplication(mNativeHandler,
                appType,
                appId,
                entryId,
                projectId);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onPutToRestoreApplication(boolean success, String errorMessage) {
        if (mPutToRestoreApplicationResponse != null) {
            if (success) {
                mPutToRestoreApplicationResponse.onSuccess();
            } else {
                mPutToRestoreApplicationResponse.onFailure(errorMessage);
            }
        }
    }

    /** 根据appId彻底删除项目中已删除的内容 */
    public void deleteToDestoryApplication(int appType, String appId, String projectId,
                                           @Nullable WebApiResponse response) {
        // Store-then-call; appType and appId are forwarded as given, with no check against any
        // type table on the Java side.
        mDeleteToDestoryApplicationResponse = response;
        nativeDeleteToDestoryApplication(mNativeHandler, appType, appId, projectId);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onDeleteToDestoryApplication(boolean success, String errorMessage) {
        if (mDeleteToDestoryApplicationResponse != null) {
            if (success) {
                mDeleteToDestoryApplicationResponse.onSuccess();
            } else {
                mDeleteToDestoryApplicationResponse.onFailure(errorMessage);
            }
        }
    }

    /** 根据项目iD获取邀请码 */
    public void getProjectLinkJoinCodeByProjectId(String projectId, @Nullable WebApiWithStringResponse
            response) {
        // The result comes back as a single String through onGetProjectLinkJoinCodeByProjectId
        // instead of an object or array.
        mGetProjectLinkJoinCodeByProjectId = response;
        nativeGetProjectLinkJoinCodeByProjectId(mNativeHandler, projectId);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onGetProjectLinkJoinCodeByProjectId(boolean success, String errorMessage, String
            joinCode) {
        // On success joinCode is passed on as received, and it is ignored on failure.
        if (mGetProjectLinkJoinCodeByProjectId != null) {
            if (success) {
                mGetProjectLinkJoinCodeByProjectId.onSuccess(joinCode);
            } else {
                mGetProjectLinkJoinCodeByProjectId.onFailure(errorMessage);
            }
        }
    }

    /** 复制项目 */
    public void copyProject(String projectId, String projectName, String teamId,
                                     boolean keepTask, boolean keepFile, boolean keepPost, boolean
                                             keepPages, int visibility, WebApiWithObjectResponse
                                             response) {
        // response is not marked @Nullable here, yet a null value is still tolerated because
        // onCopyProject checks the slot. teamId becomes the native targetTeamId, followed by the
        // keep flags in the order task, file, post, pages, then visibility.
        mCopyProjectResponse = response;
        nativeCopyProject(mNativeHandler, projectId, projectName, teamId, keepTask, keepFile, keepPost, keepPages, visibility);
    }

    @SuppressWarnings({"unused", "UnusedParameters"}) // called in native
    public void onCopyProject(boolean success, String errorMessage, Object object) {
        // object is handed to onSuccess as received from native, as with the create and edit
        // replies.
        if (mCopyProjectResponse != null) {
            if (success) {
                mCopyProjectResponse.onSuccess(object);
            } else {
                mCopyProjectResponse.onFailure(errorMessage);
            }
        }
    }

    /** 保存项目名称到缓存中 */
    private native boolean nativeSaveProjectNameInCacheById(long nativeHandler,
                                                            String projectId,
                                                            String projectName);
    /** 保存项目描述到缓存中 */
    private native boolean nativeSaveProjectDescriptionInCacheById(long nativeHandler,
                                                                   String projectId,
                                                                   String projectDescription);
    /** 保存项目隐私设置到缓存中 */
    private native boolean nativeSaveProjectVisibilityInCacheById(long nativeHandler,
                                                                  String projectId,
                                                                  int visibility);
    /** 保存项目外观到缓存中 */
    private native boolean nativeSaveProjectApperanceForegroundSymbolInCacheById(long
                                                                                         nativeHandler,
                                                                                 String projectId,
                                                                                 String
                                                                                         foregroundSymbol);
    /**
     * Background counterpart of the foreground-symbol native; its boolean is returned by
     * saveProjectBackgroundSymbolInCacheById unchanged.
     */
    private native boolean nativeSaveProjectApperanceBackgroundSymbolInCacheById(long
                                                                                         nativeHandler,
                                                                                 String projectId,
                                                                                 String
                                                                                         backgroundSymbol);
    /** 获取团队下的项目 */
    private native Project[] nativeFetchProjectsFromCacheByTeamId(long nativeHandler,
                                                                  String teamId);
    /** 获取所有项目列表 */
    private native Project[] nativeFetchAllProjectsFromCache(long nativeHandler);
    /** 获取单个项目信息 */
    @Nullable
    private native Project nativeFetchProjectFromCacheByProjectId(long nativeHandler,
                                                                  String projectId);
    /** 通过用户id获取项目列表 */
    private native Project[] nativeFetchProjectsFromCacheByUid(long nativeHandler,
                                                               String uid);
    /** 获取active项目 */
    private native void nativeGetActiveProjects(long nativeHandler);
    /** 获取团队下的项目 */
    private native void nativeGetProjectsByTeamId(long nativeHandler,
                                                  String teamId);
    /** 获取项目详情 */
    private native void nativeGetProjectById(long nativeHandler,
                                            String projectId);
    /** 根据项目id获取项目概览 */
    private native void nativeGetProjectOverviewById(long nativeHandler, String projectId);
    /** 根据团队id获取项目概览 */
    private native void nativeGetTeamOverviewById(long nativeHandler, String teamId);
    /** 收藏项目 */
    private native void nativeStarProjectById(long nativeHandler, String projectId, boolean star);
    /** 根据项目id移除项目 */
    private native void nativeRemoveProjectById(long nativeHandler, String projectId);
    /** 创建团队项目 */
    private native void nativeCreateTeamProject(long nativeHandler, String teamId, String
            projectName, String projectDescription, int visibility, String templateId, String
                                                        projectForegroundSymbol, String
                                                        projectBackgroundSymbol);
    /** 创建个人项目 */
    private native void nativeCreatePersonalProject(long nativeHandler, String projectName, String
            projectDescription, int visibility, String projectForegroundSymbol, String
            projectBackgroundSymbol);
    /** 退出项目 */
    private native void nativeLeaveProjectByProjectId(long nativeHandler, String projectId);
    /** 归档项目 */
    private native void nativeArchiveProject(long nativeHandler, String projectId);
    /** 移除项目 */
    private native void nativeRemoveProject(long nativeHandler, String projectId);
    /** 修改项目 */
    private native void nativeEditProject(long nativeHandler, String projectId, String
            projectName, String projectDescription, int visibility, String projectForegroundSymbol,
                                  String projectBackgroundSymbol);
    /** 根据团队id获取项目模板列表 */
    private native void nativeGetProjectTemplatesByTeamId(long nativeHandler, String teamId);
    /** 获取项目中已删除的内容列表 */
    private native void nativeGetRecycleApplicationByProjectId(long nativeHandler, String
            projectId);
    /** 恢复项目中已删除的内容 */
    private native void nativePutToRestoreApplication(long nativeHandler, int appType, String
            appId, String entryId, String projectId);
    /** 根据appId彻底删除项目中已删除的内容 */
    private native void nativeDeleteToDestoryApplication(long nativeHandler, int appType, String
            appId, String projectId);
    /** 根据项目id获取邀请码 */
    private native void nativeGetProjectLinkJoinCodeByProjectId(long nativeHandler, String
            projectId);
    /** 复制项目 */
    private native void nativeCopyProject(long nativeHandler, String projectId, String projectName, String targetTeamId,
                               boolean keepTask,
                               boolean keepFile,
                               boolean keepPost,
                               boolean keepPages,
                               int visibility);
}
