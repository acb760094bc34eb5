/*
 * Room state that waits for a start_game command. On that command it clears each player's data and
 * then moves the room to RoomStartGameState.
 */
package com.game.room.state;

import com.game.Global;
import com.game.data.Player;
import com.game.data.Room;
import com.game.state.StateBase;

import java.util.Map;

public class RoomWaitState extends StateBase<Room> {
	@Override
	public void execute(Room owner,String cmd,int gid,Object param) {
		switch (cmd) {
		case "start_game":
			// Players are cleared through playerMapById, so every player in the room is reset
			// before the start.
			for (Map.Entry<Integer, Player> entry : owner.playerMapById.entrySet()) {
				Player player = entry.getValue();
				player.clear();
			}
			owner.stateMachine.changeState(Global.getState(RoomStartGameState.class));
			break;
		}
	}
}
