// Stand-in for the host framework's message object: named values sent to and from clients.
package com.taurus.core.entity;

public interface ITObject {
	void putInt(String key, int value);
	void putString(String key, String value);
	String getString(String key);
}
