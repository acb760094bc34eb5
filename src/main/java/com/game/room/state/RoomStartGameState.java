/*
 * Room state with no behaviour of its own; it inherits everything from StateBase.
 */
package com.game.room.state;

import com.game.data.Room;
import com.game.state.StateBase;

public class RoomStartGameState extends StateBase<Room> {
}
