/*
 * Room state before the first game. Each ready command checks the room, and once every player is
 * ready and the room is full, the room is marked closed in Redis and moves to RoomWaitState.
 */
package com.game.room.state;

import com.game.Global;
import com.game.data.Player;
import com.game.data.Room;
import com.game.player.state.PlayerReadyState;
import com.game.state.StateBase;
import com.taurus.core.plugin.redis.Redis;

import java.util.Iterator;
import java.util.Map;

public class RoomInitState extends StateBase<Room> {
	@Override
	public void execute(Room owner,String cmd,int gid,Object param) {
		switch (cmd) {
		case "ready":
			Iterator<Map.Entry<Integer, Player>> iterator = owner.playerMapById.entrySet().iterator();
			while(iterator.hasNext()){
				Player player = iterator.next().getValue();
				if (player.stateMachine.curState instanceof PlayerReadyState) {
					continue;
				}
				return;
			}
			// A full room is also required; with maxPlayers 4 and three ready players, nothing
			// happens.
			if (owner.maxPlayers == owner.playerMapById.size()) {
				///////////房间将要开始///////////
				owner.redis_room_map.put("open", "0");/////////////提前改变house状态（房间没有再进入了）
				Redis.use().hmset(owner.room_key, owner.redis_room_map);
				owner.stateMachine.changeState(Global.getState(RoomWaitState.class));
			}
			break;
		}
		
	}
}
