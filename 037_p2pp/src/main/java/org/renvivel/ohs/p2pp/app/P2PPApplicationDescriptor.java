/*
 * The setters Spring calls while it builds the bean also copy the name and version into static
 * fields. The static getters and the nested Ohs adaptor then read them with no reference to the
 * bean; before the bean exists they give "P2PP" and an empty version.
 */
package org.renvivel.ohs.p2pp.app;

import org.springframework.richclient.application.support.DefaultApplicationDescriptor;

/**
 * P2PP's name and version, set by its context's "applicationDescriptor" bean and read anywhere.
 */
public class P2PPApplicationDescriptor extends DefaultApplicationDescriptor {

	private static String appName = "P2PP";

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

	/**
	 * The same name and version as the data access layer reads them (the application of an OB event).
	 */
	public static class Ohs implements org.renvivel.ohs.ApplicationDescriptor {

		public String getAppVersion() {
			return appVersion;
		}

		public String getAppName() {
			return appName;
		}

		/**
		 * The display name is the same value as the name.
		 */
		public String getDisplayName() {
			return appName;
		}
	}
}
