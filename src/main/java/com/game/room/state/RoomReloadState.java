/*
 * Room state for a room rebuilt from Redis. Once every seated player is ready or in the popup
 * state, it picks the wait state or a direct start depending on the round and on startGameNum.
 */
package com.game.room.state;

import com.game.Global;
import com.game.data.Player;
import com.game.data.Room;
import com.game.player.state.PlayerPopupState;
import com.game.player.state.PlayerReadyState;
import com.game.state.StateBase;

import java.util.Map;

public class RoomReloadState extends StateBase<Room> {
	@Override
	public void execute(Room owner,String cmd,int gid,Object param) {
		switch (cmd) {
		case "ready":
			for (Map.Entry<Integer, Player> entry : owner.playerMapBySeat.entrySet()) {
				Player p = entry.getValue();
				if (p.stateMachine.curState instanceof PlayerReadyState) {
					continue;
				}
				if (p.stateMachine.curState instanceof PlayerPopupState) {
					continue;
				}
				return;
			}
			// With no round played, startGameNum 0 and at least two seated players, the room goes
			// back to waiting.
			if (owner.round.intValue() == 0 && owner.startGameNum == 0 && owner.playerMapBySeat.size() > 1) {
				owner.stateMachine.changeState(Global.getState(RoomWaitState.class));
			}else {
				// Otherwise startGameNum players must be seated, or 2 when it is 0; for example,
				// startGameNum 3 with two seated players leaves the room here.
				int num = owner.startGameNum == 0 ? 2 : owner.startGameNum;
				if (owner.playerMapBySeat.size() >= num) {
					/////////////直接开始游戏/////////////
					owner.stateMachine.changeState(Global.getState(RoomStartGameState.class));
				}
			}
			break;
		}
		
	}
}
