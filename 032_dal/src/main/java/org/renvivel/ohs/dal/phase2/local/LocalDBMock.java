/*
 * LocalDB that reports the database as present and never creates or changes anything.
 */
package org.renvivel.ohs.dal.phase2.local;

public class LocalDBMock implements LocalDB {

	@Override
	public void createEmptyDB() throws Exception {
	}

	@Override
	public boolean dbCheck() throws Exception {
		return true;
	}

	@Override
	public void init() throws Exception {
	}

}
