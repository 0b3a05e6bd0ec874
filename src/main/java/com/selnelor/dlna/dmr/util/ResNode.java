/*
 * Holds one media resource, its URL and its protocolInfo string, both empty strings until set. The
 * package-private constructor lets only this package create one, as DMRFileHandler does.
 */
package com.selnelor.dlna.dmr.util;

import java.io.Serializable;

public class ResNode implements Serializable {
	private String ResUrl = "";
	private String protocolInfo = "";

	ResNode() {

	}

	public String getProtocolInfo() {
		return protocolInfo;
	}

	public String getResUrl() {
		return ResUrl;
	}

	public void setProtocolInfo(String protocolInfo) {
		this.protocolInfo = protocolInfo;
	}

	public void setResUrl(String resUrl) {
		ResUrl = resUrl;
	}

}
