package es.drareno.sudoplus.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects that cannot travel as Intent extras, such as the Play services helper, from one
 * screen to the next under a key.
 */
public class IntentHelper {

	private static final Map<String, Object> objects = new HashMap<String, Object>();

	public static void addObjectForKey(Object object, String key) {
		objects.put(key, object);
	}

	public static Object getObjectForKey(String key) {
		return objects.get(key);
	}
}
