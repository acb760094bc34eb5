/*
 * Player state used for reloaded rooms. It passes ready and ready_and_xipai to the game controller
 * and ignores every other command.
 */
package com.game.player.state;

import com.game.Global;
import com.game.data.Player;
import com.game.state.StateBase;

public class PlayerReloadState extends StateBase<Player> {
	
	@Override
	public void execute(Player owner,String cmd,int gid,Object param) {
		switch (cmd) {
		case "ready":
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
