/*
 * Player state after a round ends. Entering clears the player's round data and starts the action
 * timer, and leaving stops it. A shuffle request is answered with event 20837, and ready-type
 * commands go to the game controller.
 */
package com.game.player.state;

import com.game.Global;
import com.game.data.Player;
import com.game.state.StateBase;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;

public class PlayerEndState extends StateBase<Player> {
	@Override
	public void enter(Player owner) {
		owner.clear();
		owner.startActionTimer();
	}

	@Override
	public void exit(Player owner) {
		owner.stopActionTimer();
	}

	@Override
	public void execute(Player owner,String cmd,int gid,Object param) {
		switch (cmd) {
		case "xi_pai":
			// The first request answers result 0 and writes the flag to Redis; any repeat answers
			// result 1 without touching Redis.
			if (!owner.xi_pai) {
				owner.xi_pai = true;
				ITObject msg = new TObject();
				msg.putInt("result", 0);
				owner.sendEvent("20837", msg);
				owner.room.redisUpdateXiPaiPlayer(owner);
			}else{
				ITObject msg = new TObject();
				msg.putInt("result", 1);
				owner.sendEvent("20837", msg);
			}
			break;
		case "ready":
		// Timer expiry and entrust are handled exactly like a manual ready.
		case "timer_auto":
		case "entrust":
			Global.gameCtr.ready(owner);
			break;
		case "ready_and_xipai":
			Global.gameCtr.readyAndXipai(owner);
			break;
		default:
			break;
		}
	}
}
