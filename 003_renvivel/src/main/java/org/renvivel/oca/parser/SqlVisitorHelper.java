/*
 * Converts header keys to database column names and back: dots become underscores, hyphens become
 * double underscores, lowercase going in and uppercase coming out, with arcfile renamed dp_id.
 */
package org.renvivel.oca.parser;

import org.renvivel.oca.fits.TypedHeaderCard;

public class SqlVisitorHelper {
	public static String formatKeyForDB(String key){
		String result = TypedHeaderCard.formatKey(key, 0);
		result = result.replace('.','_');
		result=result.replace("-", "__");
		result=result.toLowerCase();
		// Special case
		if(result.equals("arcfile")){
			result="dp_id";
		}
		return result;
	}
	public static String formatKeyFromDB(String key){
		// Double underscores must be restored first: a_b__c gives a_b-c and then A.B-C, whereas
		// replacing single underscores first would turn __ into two dots.
		String result = key.replace("__", "-");
		result = result.replace('_','.');
		result=result.toUpperCase();
		return result;
	}
}
