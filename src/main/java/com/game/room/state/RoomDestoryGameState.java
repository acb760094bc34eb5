/*
 * Entering this room state dismisses the room through RoomManager with the event flag set to true.
 */
package com.game.room.state;

import com.game.Global;
import com.game.data.Room;
import com.game.state.StateBase;

public class RoomDestoryGameState extends StateBase<Room> {
	@Override
	public void enter(Room owner) {
		Global.roomMgr.dismissRoom(owner.roomid,true);
	}
}
