/*
 * Entering marks the player ready and at once sends "ready" to the room's state machine, so the
 * room rechecks whether everyone is ready. Only exit_room is handled, and only while the round is
 * still 0.
 */
package com.game.player.state;

import com.game.Global;
import com.game.data.Player;
import com.game.state.StateBase;

public class PlayerReadyState extends StateBase<Player> {
	@Override
	public void enter(Player owner) {
		owner.ready = true;
		owner.room.stateMachine.execute("ready", 0, null);
	}

	@Override
	public void execute(Player owner,String cmd,int gid,Object param) {
		if (owner.room.round.intValue() > 0) return;
		if (cmd.equals("exit_room")) {
			Global.gameCtr.exitRoom(owner, gid, false);
		}
	}
}
