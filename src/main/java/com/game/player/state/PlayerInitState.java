/*
 * Player state on joining a room. Before the first round it may start a kick timer, and it handles
 * ready and exit commands.
 */
package com.game.player.state;

import com.game.Global;
import com.game.data.Player;
import com.game.state.StateBase;

public class PlayerInitState extends StateBase<Player> {
	@Override
	public void enter(Player owner) {
		// The timer runs only before round one and when kickTime is positive; kickTime is in
		// seconds, so 30 gives 30000 ms.
		if (owner.room.round.intValue() == 0 && owner.room.kickTime > 0) {
			owner.startActionTimer(owner.room.kickTime * 1000);
		}
	}

	@Override
	public void exit(Player owner) {
		owner.stopActionTimer();
	}

	@Override
	public void execute(Player owner,String cmd,int gid,Object param) {
		switch (cmd) {
		case "ready":
			Global.gameCtr.ready(owner);
			break;
		case "ready_and_xipai":
			Global.gameCtr.readyAndXipai(owner);
			break;
		case "exit_room":
			// Exit is refused once any round has been played; timer expiry exits through the same
			// call with the flag set to true.
			if (owner.room.round.intValue() > 0) return;
			Global.gameCtr.exitRoom(owner, gid, false);
			break;
		case "timer_auto":
			if (owner.room.round.intValue() > 0) return;
			Global.gameCtr.exitRoom(owner, gid, true);
			break;
		default:
			break;
		}
	}
}
