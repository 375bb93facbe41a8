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
	LocalClipboard.businessObjectClass == null ? (LocalClipboard.businessObjectClass = classForName("org.renvivel.ohs.dfs.BusinessObject"))
			: LocalClipboard.businessObjectClass, "BusinessObject");
	
	/**
	 * Turns a missing class into an Error, so loading LocalClipboard fails at once instead of
	 * producing a flavor without a class.
	 */
	static Class classForName(String s) {

		try {

			return Class.forName(s);
		}

		catch (ClassNotFoundException ex) {

			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Declared without an initializer, so the value assigned while BO_FLAVOR is built is not
	 * overwritten to null.
	 */
	static Class businessObjectClass;

	/**
	 * The data flavor for template signatures
	 */
	public static final DataFlavor TEMPLATE_FLAVOR = new DataFlavor(
			LocalClipboard.templateSignatureClass == null ? (LocalClipboard.templateSignatureClass = classForName("org.renvivel.ohs.instruments.TemplateSignature"))
					: LocalClipboard.templateSignatureClass, "TemplateSignature");
	
	static Class templateSignatureClass;

	/**
	 * The data flavor for user comments, transported as <code>String</code>s.
	 */
	public static final DataFlavor OB_COMMENT_FLAVOR = new DataFlavor(
			LocalClipboard.stringClass == null ? (LocalClipboard.stringClass = classForName("java.lang.String"))
					: LocalClipboard.stringClass, "UserComments");

	static Class stringClass;	
}
