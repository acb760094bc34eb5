/*
 * Advancing out of a pause is delegated to lastState, so the player moves on as that earlier state
 * would.
 */
package com.game.player.state;

import com.game.data.Player;
import com.game.state.StateBase;

public class PlayerPauseState extends StateBase<Player> {
	@Override
	public void toNextState(Player owner) {
		owner.stateMachine.lastState.toNextState(owner);
	}
}
