// Stand-in for the Umeng update service: the description of an available update.
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate = false;
	public String version = null;
	public String updateLog = null;
}
