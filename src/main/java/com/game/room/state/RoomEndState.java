/*
 * Room state after a round. Entering saves the scores and moves every seated player into
 * PlayerEndState. Each ready command rechecks the seated players, and the room starts the next
 * game once each of them is either ready or in the popup state.
 */
package com.game.room.state;

import com.game.Global;
import com.game.data.Player;
import com.game.data.Room;
import com.game.player.state.PlayerEndState;
import com.game.player.state.PlayerPopupState;
import com.game.player.state.PlayerReadyState;
import com.game.state.StateBase;

import java.util.Iterator;
import java.util.Map;

public class RoomEndState extends StateBase<Room> {
	@Override
	public void enter(Room owner) {
		// Scores are saved before players switch state, since PlayerEndState's enter clears player
		// data.
		owner.saveSocre();
		Iterator<Map.Entry<Integer, Player>> iterator = owner.playerMapBySeat.entrySet().iterator();
		while(iterator.hasNext()){
			Player player = iterator.next().getValue();
			player.stateMachine.changeState(Global.getState(PlayerEndState.class));
		}
	}

	@Override
	public void execute(Room owner,String cmd,int gid,Object param) {
		switch (cmd) {
		case "ready":
			Iterator<Map.Entry<Integer, Player>> iterator = owner.playerMapBySeat.entrySet().iterator();
			while(iterator.hasNext()){
				Player player = iterator.next().getValue();
				// Popup players are skipped, so they do not hold up the start.
				if (player.stateMachine.curState instanceof PlayerPopupState) continue;
				if (player.stateMachine.curState instanceof PlayerReadyState) continue;
				// Any player in another state ends the check, and the room stays in this state
				// until the next ready.
				return;
			}
			owner.stateMachine.changeState(Global.getState(RoomStartGameState.class));
			break;
		}
	}
}
