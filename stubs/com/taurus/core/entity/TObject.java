// Stand-in for the host framework's message object; prints as {key=value, ...}.
package com.taurus.core.entity;

import java.util.LinkedHashMap;

public class TObject extends LinkedHashMap<String, Object> implements ITObject {
	public static TObject newInstance() {
		return new TObject();
	}

	public void putInt(String key, int value) {
		put(key, value);
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	public String getString(String key) {
		Object v = get(key);
		return v == null ? null : v.toString();
	}
}
