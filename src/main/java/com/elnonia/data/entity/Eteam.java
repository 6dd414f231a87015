/*
 * Adapts a Team to the IEntity list-item contract. Every getter, including the sized logo lookup,
 * forwards unchanged to the wrapped Team, and the class reports itself as data of TYPE_CONTENT. It
 * holds nothing besides the Team reference, so it always reflects that Team's current values.
 */
package com.elnonia.data.entity;

import com.solrevia.core.team.Team;

/**
 * 团队类的列表实体封装
 *
 */
public class Eteam implements IEntity {

    private final Team team;

    public Eteam(Team team) {
        this.team = team;
    }

    public String getTeamId() {
        return team.getTeamId();
    }

    public String getName() {
        return team.getName();
    }

    public String getDescription() {
        return team.getDescription();
    }

    public String getLogoUri() {
        return team.getLogoUri();
    }

    public long getCreatedAt() {
        return team.getCreatedAt();
    }

    public String getOwnerPhoneNumber() {
        return team.getOwnerPhoneNumber();
    }

    public String getOwnerUid() {
        return team.getOwnerUid();
    }

    public String getLinkJoinCode() {
        return team.getLinkJoinCode();
    }

    public boolean isDefaultLogo() {
        return team.isDefaultLogo();
    }

    /**
     * No check is made on length here; it is passed to Team exactly as given.
     */
    public String getLogoUrlByLength(int length) {
        return team.getLogoUrlByLength(length);
    }

    @Override
    public boolean isData() {
        return true;
    }

    @Override
    public int type() {
        return IEntity.TYPE_CONTENT;
    }

}
