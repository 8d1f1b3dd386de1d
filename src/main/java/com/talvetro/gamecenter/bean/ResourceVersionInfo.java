/*
 * Holds a latest flag plus a url and a version string; it has no logic.
 */
package com.talvetro.gamecenter.bean;

public class ResourceVersionInfo {
	public boolean latest;
	public String url;
	public String version;
}
