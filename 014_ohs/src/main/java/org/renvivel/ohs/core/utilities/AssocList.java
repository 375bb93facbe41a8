/*
 * Insertion-ordered map that refuses null keys and values and, in its default unique mode, also
 * refuses a value already stored under any key, so that a value identifies its key. add delegates
 * to the overridden put, so both apply the same checks. The lookup helpers walk entrySet, values
 * or keySet in insertion order, so index-based access is linear in the size.
 */
package org.renvivel.ohs.core.utilities;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AssocList<K,V> extends LinkedHashMap<K,V> 
{
    private static final long serialVersionUID = 1L;
    /**
     * When true, put rejects duplicate values and getKey is allowed; it is fixed at construction.
     */
    private boolean unique;
    
    public AssocList() 
    {
        this(true);
    }
    
    public AssocList(boolean unique) 
    {
        this.unique = unique;
    }
    
    /**
     * Chaining form of put, e.g. list.add("a", x).add("b", y); the same null and duplicate checks
     * apply.
     */
    public AssocList<K,V> add(K newKey, V newValue) throws IllegalArgumentException 
    {
        this.put(newKey, newValue);
    	
    	return this;
    }
    
    
    /**
     * Overloads the inherited get(Object): an int argument selects this method, which walks
     * entries in insertion order and returns the value's toString; a negative or too large index
     * gives null.
     */
    public String get(int index) 
    {
    	
       Set<Map.Entry<K, V>> entrySet = this.entrySet();
       
        int i = 0;
        for (Map.Entry<K,V> element : entrySet)
        {
             if (i++ != index) {
                continue;
            }
            return element.getValue().toString();
        }
        
        return null;
    }
    
    /**
     * Refuses in non-unique mode because the first match need not be the only key holding that
     * value; a null argument throws NullPointerException at equals.
     */
    public String getKey(Object value) throws RuntimeException
    {
        if (!unique) {
            throw new RuntimeException("This association list does not enforce unique values.");
        }
        
 
        Set<Map.Entry<K, V>> entrySet = this.entrySet();
        
         for (Map.Entry<K,V> element : entrySet)
         {
             if (value.equals(element.getValue()))
             {
                 return element.getKey().toString();
             }
         }
         
         return null;
    }
    
    /**
     * Reverse lookup in either mode: the key of the first entry whose value equals the argument,
     * or null if there is none.
     */
    public String getKeyFromObjectAsString(String value)
    {
        for (Map.Entry<K,V> element : this.entrySet())
        {
            if (value.equals(element.getValue()))
            {
                return element.getKey().toString();
            }
        }
        return null;
    }
    
    /**
     * The index-th value in insertion order, null for an index outside 0..size()-1.
     */
    public String getValueFromIndex(int index)
    {
        int i = 0;
        // Values must be Strings; any other type fails at the cast with ClassCastException.
        for (V value : this.values())
        {
            if (i++ == index)
            {
                return (String) value;
            }
        }
        return null;
    }
    
    /**
     * The value stored under key, null if there is none.
     */
    public V valueFor(String key)
    {
        return this.get(key);
    }
    
    public boolean isUnique() {
        return unique;
    }
    
    /**
     * Keys come back in insertion order; every key must be a String or the cast throws
     * ClassCastException.
     */
    public String[] keys() {
        String[] keys = new String[this.size()];
    	
        Set<K> keySet = this.keySet();
        
        int i = 0;
        for (K k : keySet)
        {
            String key = (String) k;
        	keys[i++] = key;
        }
    	
        return keys;
    }
    
    @Override
    public V put(K key, V value) throws IllegalArgumentException 
    {
    	
    	if(key == null || value == null)
    	{
    		throw (new IllegalArgumentException("Args key and value cannot be null"));
    	}
    	
    	// containsValue scans all values, so put is linear in unique mode; putting the same value
    	// again under its own key is also rejected, e.g. put("a","x") twice throws on the second
    	// call.
    	if (unique && containsValue(value)) 
    	{
    		throw new IllegalArgumentException("Duplicated value \""+value+"\"");
    	}
    	return super.put(key, value);
    }
    
    /**
     * Fills a new array in insertion order; the array is separate from the map, but its elements
     * are the stored objects.
     */
    public Object[] valuesAsObjects() {
        Collection<V> values =  this.values();
        Object[] ret 		 =  new Object[this.size()];
    	
        int i =  0;
        for (Object value : values) 
        {
            ret[i++] = value;
        }
    	
        return ret;
    }
    
    /**
     * Like valuesAsObjects, but each value is converted with toString.
     */
    public String[] valuesAsStrings() {
        Collection<V> values =  this.values();
        String[] ret         =  new String[this.size()];
    	
        int i =  0;
        for (Object value : values) 
        {
            ret[i++] = value.toString();
        }
    	
        return ret;
    }
    
}
