/*
 * Passes team requests to native code and sends the results back to callers. Each request method
 * stores the caller's response in its own field, then calls a native method with mNativeHandler.
 * The matching on… method later gets the outcome and forwards it to onSuccess or onFailure of
 * whatever response that field holds at that moment. There is one field for each kind of request,
 * so a second request of the same kind made before the first completes replaces the first caller's
 * response. The two cache reads are synchronous and return Team objects directly.
 */
package com.solrevia.core.team;

import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.api.WebApiWithStringResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

/**
 * 团队管理类(数据类)
 */
public class TeamManager extends CoreObject {

    /**
     * Returns the instance that Director holds rather than building a new one.
     */
    public static TeamManager getInstance() {
        return Director.getInstance().getTeamManager();
    }

    /**
     * 获取团队
     *
     * @param response Web api response
     */
    public void getTeams(@Nullable WebApiWithObjectsResponse response) {
        // The response is stored before the native call, so a result delivered during that call
        // still finds it. A null response means the result is dropped.
        mGetTeamsResponse = response;
        nativeGetTeams(mNativeHandler);
    }

    /**
     * 获取个人所属团队
     *
     * @param uid      用户UID
     * @param response Web api response
     */
    public void getTeamsByUid(String uid, @Nullable WebApiWithObjectsResponse response) {
        // This overwrites the same kind of slot as getTeams, but in a separate field, so a
        // getTeams call and a getTeamsByUid call can be pending at the same time.
        mGetTeamsByUidResponse = response;
        nativeGetTeamsByUid(mNativeHandler, uid);
    }

    /**
     * Does nothing, so the stored responses stay referenced after dispose.
     */
    @Override
    public void dispose() {
    }

    /**
     * 创建团队
     *
     * @param teamName    团队名
     * @param phone       电话
     * @param description 简介描述
     * @param needSupport 是否需要支持
     * @param industry    团队行业
     * @param response    Web api response
     */
    public void createTeam(String teamName, String phone, String description, boolean needSupport, int industry, @Nullable WebApiWithObjectResponse response) {
        mCreateTeamResponse = response;
        // The industry value is passed on unchecked, and is meant to be one of Team's industry
        // constants such as Team.INTERNET.
        nativeCreateTeam(mNativeHandler, teamName, phone, description, needSupport, industry);
    }

    /**
     * 设置团队信息
     *
     * @param teamId           团队ID
     * @param teamName         团队名
     * @param ownerPhoneNumber 团队拥有者电话
     * @param description      团队简介
     * @param response         web api response
     */
    public void editTeamInfo(String teamId, String teamName, String ownerPhoneNumber, String description, @Nullable WebApiWithObjectResponse response){
        mEditTeamInfoResponse = response;
        nativeEditTeamInfo(mNativeHandler, teamId, teamName, ownerPhoneNumber, description);
    }

    /**
     * 上传团队Logo
     *
     * @param teamId    团队ID
     * @param imgDatas  图片二进制数据
     * @param imgType   图片类型
     * @param response  Web api response
     */
    public void uploadTeamLogo(String teamId, byte[] imgDatas, String imgType, WebApiResponse response) {
        // The response is not marked @Nullable, but onUploadTeamLogo still checks it for null
        // before use.
        mUploadTeamLogoResponse = response;
        nativeUploadTeamLogo(mNativeHandler, teamId, imgDatas, imgType);
    }

    /**
     * 获取团队邀请链接
     *
     * @param teamId    团队ID
     * @param response  Web api response
     */
    public void getTeamLinkJoinCodeByTeamId(String teamId, WebApiWithStringResponse response) {
        mGetTeamLinkJoinCodeByTeamIdResponse = response;
        nativeGetTeamLinkJoinCodeByTeamId(mNativeHandler, teamId);
    }

    /**
     * Reads synchronously from the native cache and makes no network request.
     */
    public Team[] fetchTeamsFromCache() {
        return nativeFetchTeamsFromCache(mNativeHandler);
    }

    /**
     * Returns null when the cache holds no team with this id.
     */
    @Nullable
    public Team fetchTeamFromCacheByTeamId(String teamId) {
        return nativeFetchTeamFromCacheByTeamId(mNativeHandler, teamId);
    }

    /**
     * Called with the outcome of getTeams. When success is true the teams array goes to onSuccess,
     * otherwise error goes to onFailure. The field is not cleared, so the same response object
     * would receive any later result of this kind.
     */
    public void onGetTeams(boolean success, String error, Object[] teams) {
        if (mGetTeamsResponse != null) {
            if (success) {
                mGetTeamsResponse.onSuccess(teams);
            } else {
                mGetTeamsResponse.onFailure(error);
            }
        }
    }

    public void onGetTeamsByUid(boolean success, String error, Object[] teams) {
        if (mGetTeamsByUidResponse != null) {
            if (success) {
                mGetTeamsByUidResponse.onSuccess(teams);
            } else {
                mGetTeamsByUidResponse.onFailure(error);
            }
        }
    }

    /**
     * Sends the created team object on success, as delivered, without casting it to Team.
     */
    public void onCreateTeam(boolean success, String error, Object team) {
        if (mCreateTeamResponse != null) {
            if (success) {
                mCreateTeamResponse.onSuccess(team);
            } else {
                mCreateTeamResponse.onFailure(error);
            }
        }
    }

    public void onEditTeamInfo(boolean success, String error, Object team) {
        if (mEditTeamInfoResponse != null) {
            if (success) {
                mEditTeamInfoResponse.onSuccess(team);
            } else {
                mEditTeamInfoResponse.onFailure(error);
            }
        }
    }

    /**
     * onSuccess takes no argument here, so only the failure path carries data: the error string.
     */
    public void onUploadTeamLogo(boolean success, String error) {
        if (mUploadTeamLogoResponse != null) {
            if (success) {
                mUploadTeamLogoResponse.onSuccess();
            } else {
                mUploadTeamLogoResponse.onFailure(error);
            }
        }
    }

    /**
     * On success the link string goes to the response unchanged.
     */
    public void onGetTeamLinkJoinCodeByTeamId(boolean success, String error, String link) {
        if (mGetTeamLinkJoinCodeByTeamIdResponse != null) {
            if (success) {
                mGetTeamLinkJoinCodeByTeamIdResponse.onSuccess(link);
            } else {
                mGetTeamLinkJoinCodeByTeamIdResponse.onFailure(error);
            }
        }
    }

    /**
     * Every native method takes the handle first, which the public methods always pass as
     * mNativeHandler.
     */
    private native void nativeGetTeams(long handle);

    private native void nativeGetTeamsByUid(long handle, String uid);

    private native void nativeCreateTeam(long handle, String teamName, String phone, String description, boolean needSupport, int industry);

    private native void nativeEditTeamInfo(long handle, String teamId, String teamName, String ownerPhoneNumber, String description);

    private native void nativeUploadTeamLogo(long handle, String teamId, byte[] imgDatas, String imgType);

    private native void nativeGetTeamLinkJoinCodeByTeamId(long handle, String teamId);

    private native Team[] nativeFetchTeamsFromCache(long handle);

    @Nullable
    private native Team nativeFetchTeamFromCacheByTeamId(long handle, String teamId);

    /**
     * Each field holds the response of the most recent request of one kind and is read by the
     * matching on… callback.
     */
    @Nullable
    private WebApiWithObjectsResponse mGetTeamsResponse;
    @Nullable
    private WebApiWithObjectsResponse mGetTeamsByUidResponse;
    @Nullable
    private WebApiWithObjectResponse mCreateTeamResponse;
    @Nullable
    private WebApiWithObjectResponse mEditTeamInfoResponse;
    @Nullable
    private WebApiResponse mUploadTeamLogoResponse;
    @Nullable
    private WebApiWithStringResponse mGetTeamLinkJoinCodeByTeamIdResponse;
}
