/*
 * Holds one update offer's version, download URL and description as text, set by UpdataInfoParser
 * and read back through the getters.
 */
package com.quarenex.control;

/**
 * 服务器上的更新信息：版本号、新版本的下载地址和说明。
 */
public class UpdataInfo {
	private String version;
	private String url;
	private String description;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
