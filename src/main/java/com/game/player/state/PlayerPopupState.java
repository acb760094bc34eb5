/*
 * Entering marks the player as a spectator and broadcasts event 3004 with the player's seat to the
 * room; leaving clears the flag. RoomEndState and RoomReloadState count a player in this state as
 * ready.
 */
package com.game.player.state;

import com.game.data.Player;
import com.game.state.StateBase;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;

public class PlayerPopupState extends StateBase<Player> {
	@Override
	public void enter(Player owner) {
		owner.spectator = true;
		ITObject msg = TObject.newInstance();
		msg.putInt("seat", owner.seat);
		owner.room.broadCastToClient(0, "3004", msg);
	}
	
	@Override
	public void exit(Player owner) {
		owner.spectator = false;
	}
}
