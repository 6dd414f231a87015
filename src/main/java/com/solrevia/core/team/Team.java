/*
 * Holds one team's data, with the name, description, logo path and join code turned from byte
 * arrays into strings once in the constructor, so every getter just returns a stored field. The
 * int constants are the codes for a team's industry, which TeamManager.createTeam takes as a plain
 * int. Logo addresses are built on request: a default logo keeps its stored value, and any other
 * logo gets the URL_TEAM_LOGO prefix plus one of two size buckets.
 */
package com.solrevia.core.team;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

/**
 * 团队类
 */
public final class Team extends ElnoniaObject {

    /**
     * 团队行业 - 互联网
     */
    public static final int INTERNET = 1;

    /**
     * 团队行业 - 电子商务
     */
    public static final int E_COMMERCE = 2;

    /**
     * 团队行业 - 教育
     */
    public static final int EDUCATION = 3;

    /**
     * 团队行业 - 游戏
     */
    public static final int GAME = 4;

    /**
     * 团队行业 - 制造
     */
    public static final int MANUFACTURE = 5;

    /**
     * 团队行业 - 金融
     */
    public static final int FINANCE = 6;

    /**
     * 团队行业 - 顾问
     */
    public static final int CONSULTANCY = 7;

    /**
     * 团队行业 - 建筑
     */
    public static final int CONSTRUCTION = 8;

    /**
     * 团队行业 - 公共事业/政府
     */
    public static final int INSTITUTION = 9;

    /**
     * 团队行业 - 其它
     */
    public static final int OTHER = 13;

    private final String mTeamId;
    private final String mName;
    private final String mDescription;
    private final String mLogoUri;
    private final long mCreatedAt;
    private final String mOwnerPhoneNumber;
    private final String mOwnerUid;
    private final String mLinkJoinCode;

    /**
     * Package-private, so teams are built in this package rather than by callers. Id, phone number
     * and owner UID arrive as strings, while the other text fields arrive as byte arrays and are
     * decoded by JniHelper.
     */
    Team(String teamId, byte[] name, byte[] description, byte[] logoUri, long createdAt, String ownerPhoneNumber, String ownerUid, byte[] linkJoinCode) {
        mTeamId = teamId;
        mName = JniHelper.stringFromByteArray(name);
        mDescription = JniHelper.stringFromByteArray(description);
        mLogoUri = JniHelper.stringFromByteArray(logoUri);
        mCreatedAt = createdAt;
        mOwnerPhoneNumber = ownerPhoneNumber;
        mOwnerUid = ownerUid;
        mLinkJoinCode = JniHelper.stringFromByteArray(linkJoinCode);
    }

    /**
     * 获取团队ID
     *
     * @return 团队ID
     */
    public String getTeamId() {
        return mTeamId;
    }

    /**
     * 获取团队名
     *
     * @return 团队名
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取团队描述
     *
     * @return 团队描述
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * 获取团队Logo URL
     *
     * @return 团队Logo URL
     */
    public String getLogoUri() {
        return mLogoUri;
    }

    /**
     * 获取团队创建时间
     *
     * @return 团队创建时间
     */
    public long getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * 获取团队拥有者电话
     *
     * @return 团队拥有者电话
     */
    public String getOwnerPhoneNumber() {
        return mOwnerPhoneNumber;
    }

    /**
     * 获取团队拥有者UID
     *
     * @return 团队拥有者UID
     */
    public String getOwnerUid() {
        return mOwnerUid;
    }

    /**
     * 获取邀请加入团队 Code
     *
     * @return 邀请加入团队 Code
     */
    public String getLinkJoinCode() {
        return mLinkJoinCode;
    }

    /**
     * Compares case-insensitively with the literal, so "DEFAULT_LOGO.PNG" also matches and a null
     * mLogoUri gives false.
     */
    public boolean isDefaultLogo() {
        return "default_logo.png".equalsIgnoreCase(mLogoUri);
    }

    /**
     * 自定义Logo URL的长度
     *
     * @param length 长度
     * @return Logo URL
     */
    public String getLogoUrlByLength(int length) {
        // A default logo is returned as stored, with no prefix or size.
        if (isDefaultLogo()) {
            return mLogoUri;
        }

        // Every length maps to 40 or 80: 30 gives 40, 60 gives 80, and 200 also gives 80, since
        // the fallback stays at 80.
        int logoLength = 80;
        if (length <= 40) {
            logoLength = 40;
        } else if (length <= 80) {
            logoLength = 80;
        }

        // For example, length 30 and logo "a.png" give URL_TEAM_LOGO + "/40/a.png".
        return URL_TEAM_LOGO + "/" + String.valueOf(logoLength) + "/" + mLogoUri;
    }
}
