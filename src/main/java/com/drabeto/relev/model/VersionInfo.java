/*
 * Holds a new version's URL, update log and size text, each set from outside.
 */
package com.drabeto.relev.model;

/**
 * 新版本信息
 */
public class VersionInfo {

	private String url;

	private String updateLog;

	private String size;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
