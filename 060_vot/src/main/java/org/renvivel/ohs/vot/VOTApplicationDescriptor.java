/*
 * Each setter passes its value to the parent and also keeps it in a static field, so code that
 * holds no descriptor can still read it. Until the context sets them, the name is "VOT" and the
 * version is empty.
 */
package org.renvivel.ohs.vot;

import org.springframework.richclient.application.support.DefaultApplicationDescriptor;

/**
 * VOT's name and version, set by its context's "applicationDescriptor" bean and read anywhere.
 */
public class VOTApplicationDescriptor extends DefaultApplicationDescriptor {

	private static String appName = "VOT";

	private static String appVersion = "";

	public void setDisplayName(String displayName) {
		super.setDisplayName(displayName);
		appName = displayName;
	}

	public void setVersion(String version) {
		super.setVersion(version);
		appVersion = version;
	}

	public static String getAppName() {
		return appName;
	}

	public static String getAppVersion() {
		return appVersion;
	}
}
