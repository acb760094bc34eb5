/*
 * Sets the spectator flag while the player is in this state and clears it on exit. exit_room is
 * the only command handled, and it is allowed in any round.
 */
package com.game.player.state;

import com.game.Global;
import com.game.data.Player;
import com.game.state.StateBase;

public class PlayerSpectatorState extends StateBase<Player> {
	@Override
	public void enter(Player owner) {
		owner.spectator = true;
	}
	
	@Override
	public void exit(Player owner) {
		owner.spectator = false;
	}
	
	@Override
	public void execute(Player owner,String cmd,int gid,Object param) {
		switch(cmd){
			case "exit_room":
				Global.gameCtr.exitRoom(owner, gid, false);
				break;
		}
	}
}
