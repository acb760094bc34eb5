/*
 * Player state with no behaviour of its own; entry, exit and command handling all come from
 * StateBase.
 */
package com.game.player.state;

import com.game.data.Player;
import com.game.state.StateBase;

public class PlayerWaitState extends StateBase<Player> {
}
