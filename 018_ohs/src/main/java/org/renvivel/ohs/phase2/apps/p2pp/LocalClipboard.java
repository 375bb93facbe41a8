package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.datatransfer.DataFlavor;

/**
 * Local clipboard implementation.
 */
public abstract class LocalClipboard {

	/**
	 * Clipboard shared within the application.
	 */

	public static PropertyClipboard CLIPBOARD = new PropertyClipboard(
			"LocalClipboard");

	/**
	 * The data flavor for business objects
	 */

	public static final DataFlavor BO_FLAVOR = new DataFlavor(
	org.renvivel.ohs.dfs.BusinessObject.class, "BusinessObject");
	
	/**
	 * The data flavor for template signatures
	 */
	public static final DataFlavor TEMPLATE_FLAVOR = new DataFlavor(
			org.renvivel.ohs.instruments.TemplateSignature.class, "TemplateSignature");

	/**
	 * The data flavor for user comments, transported as <code>String</code>s.
	 */
	public static final DataFlavor OB_COMMENT_FLAVOR = new DataFlavor(
			String.class, "UserComments");
}
