/*
 * Bundles what a join needs: the room, the session key, the connection and the GPS text.
 */
package com.game.data;

import com.taurus.permanent.data.Session;

public class JoinRoomData {
	public Room room;
	public String session_key;
	public Session sender;
	public String gps_pos;
}
