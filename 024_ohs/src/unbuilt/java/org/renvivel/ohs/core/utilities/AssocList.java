/*
 * Keeps key/value pairs in insertion order as Element entries in a Vector; add and put both
 * append, so a key may appear more than once. Every lookup is a linear scan that returns the first
 * match, or null when nothing matches. keys, values and valuesAsStrings build fresh arrays in
 * insertion order, which printList turns into a bracketed text.
 */
package org.renvivel.ohs.core.utilities;

import java.util.Vector;

/**
 * An association list: an ordered list of key/value pairs.
 */

public class AssocList {

        private static org.apache.log4j.Logger stdlog_ = org.apache.log4j.Logger.getLogger(AssocList.class);


        //Stores the keys & values of assoc. list
            private Vector elements_ = new Vector();



            /**
             *  For every key token, add the associated value token to this list
             *  Ex. KeyTokens should look like: "accuracy1"  ;  ValueTokens:  "Good"... 
             */

            public AssocList add(String keyToken, Object valueToken) {

                    // An existing entry with the same key is never replaced; the new pair goes at
                    // the end, so later lookups still see the earlier value.
                    elements_.addElement(new Element(keyToken, valueToken));

                    // Returning the list itself lets calls chain, as in list.add("a", x).add("b",
                    // y).
                    return this;
            }


           
/**
 * Every value scanned before a match must be a String or null, because each is cast before the
 * comparison; the first matching element's key wins.
 */
public String getKeyFromObjectAsString(String value) {

                    for  (int i = 0; i < elements_.size(); i++) {
                        Element el = (Element)elements_.elementAt(i);
                         
                        if (value.equals((String)el.value)) {			//if value (input attrib) is equal to el.value
                             return el.key;				//Get attrib key
                        }
                    }
                        return null;
		}


                /**
                 * Gives the same result as direct index access, except that any index outside
                 * 0..size()-1, negative ones included, yields null instead of throwing.
                 */
                public String getValueFromIndex(int index) {

                    for  (int i = 0; i < elements_.size(); i++) {
                        if (i == index)
                         
                             return (String)((Element)elements_.elementAt(i)). value;

                     }
                        return null;
                }

            


            /**
             * With duplicate keys the earliest added pair wins: after add("k", 1) and add("k", 2),
             * this returns 1.
             */
            public Object valueFor(String key) {
                int i, sz;

                Element el;
                sz= elements_.size();
                for ( i = 0; i < sz;i++) {
                    el = (Element)elements_.elementAt(i);

                    if (el.key.equals(key)) {
                        return el.value;
                    }
                }

                 return null;
            }

            public Object get(String key) {
                return valueFor(key);
            }

            /**
             * Appends rather than overwrites, so get(key) afterwards still returns the first value
             * stored under that key.
             */
            public Object put(String key, Object value) {
                    add(key, value);
                    return value;
            }

            public int size() {
                return elements_.size();
            }

            public String[] keys() {
                String[] result;
                int i;

                result = new String[elements_.size()];

                for (i = 0; i < result.length; i++) {
                        result[i] = ((Element)elements_.elementAt(i)).key;
                }

                return result;
            }

            public Object[] values() {
                Object[] result;
                int i;

                result = new Object[elements_.size()];

                for (i = 0; i < result.length; i++) {
                        result[i] = ((Element)elements_.elementAt(i)).value;
                }

                return result;
                
            }

            
            /**
             * Each value's toString is used, so a null value throws NullPointerException.
             */
            public String[] valuesAsStrings() {
                String[] result;
                int i;

                result = new String[elements_.size()];

                for (i = 0; i < result.length; i++) {
                        result[i] = ((Element)elements_.elementAt(i)).value.toString();
                }

                return result;
                
            }

           

            /**
             * An immutable pair; both fields are final and are set only by the constructor.
             */
            public static class Element {

                    public final String key;

                    public final Object value;

                    public Element(String key, Object value) {
                            this.key = key;
                            this.value = value;
                    }
            }

			 public void printKeys() {

            System.out.print("Keys: ");

            printList(keys());

           
        }


        public void printValues() {

            stdlog_.debug("Values: " + printList(values()) + "\n");

        }


        /**
         * Joins elements with ", " and closes with " ]": the array {"a", "b"} gives "[a, b ]", and
         * an empty array gives "[ ]".
         */
        private String printList(Object[] strs) {

            StringBuffer buf = new StringBuffer();

            buf.append("[");

            if (strs.length > 0) {

                    buf.append(strs[0]);

                    for (int i = 1; i < strs.length; i++) {

                            buf.append(", ");

                            buf.append(strs[i]);

                    }

            }

            buf.append(" ]");

            return buf.toString();            

            }
        }
