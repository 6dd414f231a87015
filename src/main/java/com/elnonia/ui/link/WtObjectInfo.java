/*
 * Plain holder for three string fields (type id, type and project id) with getters and setters,
 * plus a public base URL constant that ends in a slash.
 */
package com.elnonia.ui.link;

public class WtObjectInfo {
	
	public static final String WTPROJECT_URL = "https://app.example/project/";
	private String wtTypeId;
	private String wtType;
	private String projectId;
	
	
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
