package org.renvivel.ohs.core.utilities;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The keys definitions used accessing the configuration object
 * all the keys of this class that are not command line parameters
 * MUST be listed int the application config file
 * 
 *
 */
public class OHSCommonKeys {
	/**
	 * test key
	 */
	public static OHSKeyString firstKey = generateKeyString(
			"firstKey", null);
	
	/**
	 * Generate a key to define a mandatory entry of type String
	 * @param name the name of the key
	 * @param defaultValue the default value (it could be null)
	 * @return the created key
	 */
	protected static OHSKeyString generateKeyString(
			String name, String defaultValue) {
		return new OHSKeyString(name, defaultValue);
	}
	
	/**
	 * Generate a key to define a mandatory entry for an Integer
	 * value
	 * @param name the name of the key
	 * @param defaultValue the default value (it could be null)
	 * @return the created key
	 */
	protected static OHSKeyInt generateKeyInt(
			String name, Integer defaultValue) {
		return new OHSKeyInt(name, defaultValue);
	}
	
	/**
	 * check for the defined configuration keys in an object
	 * fields.
	 * The keys are checked on the application config file after loading of the startup 
	 * (and eventual command line parameters)
	 *
	 *
	 * @return the list of missing key
	 */
	public static ArrayList<OHSKeyWrong> checkKeys(OHSConfig config, OHSCommonKeys obj) {
		// Only fields declared by the runtime class are seen, so a subclass instance skips
		// inherited keys such as firstKey.
		Field[] fields = obj.getClass().getDeclaredFields();

		ArrayList<OHSKeyWrong> wrongKeys = new ArrayList<OHSKeyWrong>();

		for (int i = 0; i < fields.length; i++) {
			// The type must match exactly, so a field declared as OHSKey or as a subclass of these
			// is not checked.
			if (fields[i].getType().equals(OHSKeyString.class)) {
				try {
					// Static fields ignore obj. Access errors are only printed; a null field
					// throws NullPointerException to the caller.
					OHSKeyString key = (OHSKeyString) fields[i].get(obj);
					String value = config.getValue(key.getName());

					// getValue returns "" for an absent key, so the length test is what catches
					// it; blanks count as present.
					if (value == null || value.length() == 0) {
						OHSKeyWrong keyWrong = new OHSKeyWrong(key, "missing key");
						wrongKeys.add(keyWrong);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			} else if (fields[i].getType().equals(OHSKeyInt.class)) {

				try {
					OHSKeyInt key = (OHSKeyInt) fields[i].get(obj);
					try {
						// An absent key reads as "" and fails parseInt, so the catch below reports
						// it as "wrong value: " with nothing after.
						Integer value = config.getInteger(key.getName());
						if (value==null) {
							OHSKeyWrong keyWrong = new OHSKeyWrong(key, "missing key");
							wrongKeys.add(keyWrong);							
						}
					} catch (NumberFormatException e) {
						String valueUsed = config.getValue(key.getName());
						OHSKeyWrong keyWrong = new OHSKeyWrong(key, "wrong value: "+valueUsed);
						wrongKeys.add(keyWrong);
					}

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}
		}
		return wrongKeys;
	}
	
	/**
	 * main test
	 * @param args
	 */
	public static void main(String[] args) {
		OHSCommonKeys checkKeys = new OHSCommonKeys();
		System.out.println("start");
		
		ArrayList<OHSKeyWrong> keyMissingList = checkKeys(OHSConfig.getInstance(), checkKeys);
		for (int i = 0; i < keyMissingList.size(); i++) {
			OHSKeyWrong keyMissing = keyMissingList.get(i);
			System.out.println("Error: KEY "+keyMissing.getKey().getName()+" reason "+keyMissing.getReport());
		}

		System.out.println("end");

	}

}
