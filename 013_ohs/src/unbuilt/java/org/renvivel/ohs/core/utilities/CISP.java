/*
 * Checks SQL text against a list of forbidden words and rejects any statement that contains one. A
 * CISP holds one list, optionally seeded with three default verbs and extended through the
 * constructor, addItem, addItems or setForbiddenIndex. censor lowercases the statement, wraps each
 * listed word it finds in arrows, and throws IllegalArgumentException with the marked text if any
 * word was found; otherwise it returns false. main runs sample statements and exits the JVM at the
 * first one rejected.
 */
package org.renvivel.ohs.core.utilities;

import java.util.ArrayList;

public class CISP {
    private ArrayList forbiddenIndex = null;

    public CISP(boolean addDefault) {
        initialise(addDefault);
    }

    public CISP(boolean addDefault, ArrayList fIndex) {
        if (fIndex == null) {
            throw new IllegalArgumentException(MsgManager.errContract("Forbidden Index is null"));
        }
        if (fIndex.size() == 0) {
            throw new IllegalArgumentException(MsgManager.errContract("Forbidden Index is empty"));
        }
        initialise(addDefault);
        // Runs after initialise, so the default verbs (if requested) come first and the caller's
        // items follow them; duplicates are kept.
        forbiddenIndex.addAll(fIndex);
    }

    private void initialise(boolean addDefault) {
        if (forbiddenIndex == null) {
            forbiddenIndex = new ArrayList();
        }
        if (addDefault) {
            addDefaultItems();
        }
    }

    private void addDefaultItems() {
        forbiddenIndex.add("drop");
        forbiddenIndex.add("delete");
        forbiddenIndex.add("update");
    }

    public void addItem(String item) {
        if (item == null) {
            throw new IllegalArgumentException(MsgManager.errContract("item is null"));
        }
        if (item.length() == 0) {
            throw new IllegalArgumentException(MsgManager.errContract("item is empty"));
        }
        forbiddenIndex.add(item);
    }

    public void addItems(ArrayList items) {
        if (items == null) {
            throw new IllegalArgumentException(MsgManager.errContract("items collection is null"));
        }
        if (items.size() == 0) {
            throw new IllegalArgumentException(MsgManager.errContract("items collection is empty"));
        }
        for (int i = 0; i < items.size(); i++) {
            // Each entry is cast to String here, so a non-String entry throws ClassCastException
            // and a null entry throws NullPointerException before anything is added.
            if (((String) items.get(i)).length() == 0) {
                throw new IllegalArgumentException(MsgManager.errContract("one ore more items in the collection are empty"));
            }
        }
        forbiddenIndex.addAll(items);
    }

    public boolean censor(String originalSql) throws IllegalArgumentException {
        if (originalSql == null) {
            throw new IllegalArgumentException(MsgManager.errContract("sql statement is null"));
        }
        if (originalSql.length() == 0) {
            throw new IllegalArgumentException(MsgManager.errContract("sql statement is empty"));
        }
        if (forbiddenIndex == null) {
            throw new IllegalArgumentException(MsgManager.errContract("Indicis Prohibitorum is null"));
        }
        if (forbiddenIndex.size() == 0) {
            throw new IllegalArgumentException(MsgManager.errContract("Indicis Prohibitorum is empty"));
        }

        boolean result = true;
        originalSql = originalSql.toLowerCase();
        String sql = new String(originalSql);
        for (int i = 0; i < forbiddenIndex.size(); i++) {
            // Each item is used as a regular expression that can match anywhere in the text, so
            // "drop" also matches "dropped". The item is lowercased here, so the case it was added
            // in does not matter. Example: "drop t" becomes "->drop<- t".
            sql = sql.replaceAll(forbiddenIndex.get(i).toString().toLowerCase(), "->" + forbiddenIndex.get(i).toString().toLowerCase() + "<-");
        }
        // Each match adds the four arrow characters, so the text is unchanged only when no
        // forbidden word was found.
        if (sql.compareTo(originalSql) == 0) {
            // no forbidden verbs detected.
            result = false;
        } else {
            throw new IllegalArgumentException(MsgManager.errCISP(sql));
        }
        return result;
    }

    public static void main(String[] args) {
        CISP c = new CISP(true);
        ArrayList sqlFileToCheck = new ArrayList();
        // Once lowercased, this contains both "drop" and "update", so censor throws on the first
        // sample.
        sqlFileToCheck.add("dROp the whole update word and smile");
        sqlFileToCheck.add("select whatever from tableTwo where Name = 'drop'");
        sqlFileToCheck.add("Select Mail for update where Name like 'Bertram'");
        sqlFileToCheck.add("deLEte aDwarf from Garden and then drop the dwarf and fly");
        sqlFileToCheck.add("select mySelf from table3");
        for (int i = 0; i < sqlFileToCheck.size(); i++) {
            try {
                c.censor(sqlFileToCheck.get(i).toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                System.exit(0);
            }

        }
    }

    /**
     * @return Returns the forbiddenIndex.
     */
    public ArrayList getForbiddenIndex() {
        return forbiddenIndex;
    }

    /**
     * @param fIndex
     *            The forbiddenIndex to set.
     */
    public void setForbiddenIndex(ArrayList fIndex) {
        if (fIndex == null) {
            throw new IllegalArgumentException(MsgManager.errContract("Indicis Prohibitorum is null"));
        }
        if (fIndex.size() == 0) {
            throw new IllegalArgumentException(MsgManager.errContract("Indicis Prohibitorum is empty"));
        }
        // The caller's list is stored as the same object, so later changes the caller makes to it
        // also change what censor checks.
        forbiddenIndex = fIndex;
    }

}
