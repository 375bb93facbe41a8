package org.renvivel.ohs.phrs.viewUSR.dbb;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;

/**
 * The View Usr View is accessible by the the text based client such that it can
 * set a different SqlEngine based on the parameters submitted by the client.
 * 
 * 
 * 
 */
public class ViewUsrView extends DbbView {

	/**
	 * @param sqlEng
	 */
	public ViewUsrView(DbbSqlEngine sqlEng) {
		super(sqlEng);

	}

	/**
	 * Set the useriew type to a different sql Engine based on the parameters in
	 * the client.
	 */
	public void setSqlEngine(DbbSqlEngine sqlEngine) {
		// Replaces the engine given at construction; later use of this view goes through the new
		// engine.
		sqlEngine_ = sqlEngine;

	} // end set sql engine
}
