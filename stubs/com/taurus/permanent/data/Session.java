// Stand-in for the host's network session: one client connection, named by the console host.
package com.taurus.permanent.data;

public class Session {
	public final String id;
	public String hashId;

	public Session(String id) {
		this.id = id;
	}

	public void setHashId(String hashId) {
		this.hashId = hashId;
	}
}
