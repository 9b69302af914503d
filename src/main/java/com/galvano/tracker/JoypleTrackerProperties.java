package com.galvano.tracker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The "common" fields (c1..c18) of every log, kept for the whole process. Setting null clears a
 * field; a cleared or unset field reads as null.
 */
public class JoypleTrackerProperties {
	private static final JoypleTrackerProperties instance = new JoypleTrackerProperties();

	private final Map<String, Object> values = new ConcurrentHashMap<>();

	public static JoypleTrackerProperties getInstance() {
		return instance;
	}

	public void set(String key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public Object getObject(String key) {
		return values.get(key);
	}

	/** The field as an int; an unset or non-number field gives defaultValue. */
	public int getInt(String key, int defaultValue) {
		Object value = values.get(key);
		return value instanceof Number ? ((Number) value).intValue() : defaultValue;
	}

	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}
}
