package com.talvetro.gamecenter.ui;

import com.talvetro.gc.DGCInternal;

/**
 * Where the downloaded SDK resources (images, web pages) live: "dgc_res/" in the app's files dir.
 */
public final class ResourceDirs {
	private static String resourceDir;

	/**
	 * Cached after the first call. DGCInternal must already exist with its context set, since
	 * getInstance() here takes no context.
	 */
	public static String getResourceDir() {
		if (resourceDir == null) {
			resourceDir = DGCInternal.getInstance().getContext().getFilesDir().getAbsolutePath() + "/dgc_res/";
		}
		return resourceDir;
	}

	public static String getRootUrl() {
		return "file://" + getResourceDir();
	}

	/**
	 * The next call rebuilds the path.
	 */
	public static void reset() {
		resourceDir = null;
	}
}
