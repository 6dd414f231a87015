/*
 * Holds the parts of a project link after WtLinkParser splits it: project id, item type and item
 * id, each null until its path segment is found.
 */
package com.elnonia.ui.link;

public class WtAppInfo {
    /**
     * Both prefixes end in a slash: WtLinkUtil drops that slash to test a link's start, while
     * WtLinkParser removes the whole prefix before splitting the rest.
     */
    public static final String WTPROJECT_URL = "https://my.tasks.example/project/";
    public static final String WTPROJECT_URL_OLD = "https://tasks.example/project/";
    private String projectId;
    private String wtType;
    private String wtTypeId;

    public String getWtTypeId() {
        return wtTypeId;
    }

    public void setWtTypeId(String wtTypeId) {
        this.wtTypeId = wtTypeId;
    }

    public String getWtType() {
        return wtType;
    }

    public void setWtType(String wtType) {
        this.wtType = wtType;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
