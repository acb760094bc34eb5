/*
 * Carries out the room actions on players: seating a joiner or reconnecting a seated one, marking
 * ready, leaving, and telling other clients of each change with events 2001 to 2004. It keeps the
 * room's two player maps, the session manager and the Redis session hash and "<room_key>:players"
 * set in step. A player seated here can then be routed by MainServer.onRequest and reloaded by
 * Room.loadRedisPlayer. Answers go through MainServer.instance and events through
 * Player.sendEvent, which skips offline players.
 */
package com.game;

import com.game.data.JoinRoomData;
import com.game.data.Player;
import com.game.data.Room;
import com.game.player.state.PlayerInitState;
import com.game.player.state.PlayerReadyState;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;
import com.taurus.core.plugin.redis.Redis;

import redis.clients.jedis.Jedis;

/**
 * The room actions that the states and managers call. Everything but delRoomSeat runs on the
 * room's queue.
 */
public class GameController {
	/** Answer to a join when every seat is taken. */
	public static final int ROOM_FULL = 1006;

	/**
	 * A player already seated (same id) takes the new session and is online again; otherwise it
	 * takes the first free seat. The joiner is answered with its seat and told of the others.
	 */
	public int joinRoom(JoinRoomData jrd, int gid) {
		Room room = jrd.room;
		Player player;
		try (Jedis jedis = Redis.use().getJedis()) {
			// The id in the session hash picks the player, so a new connection that brings an old
			// session finds its seat again.
			int playerid = Integer.parseInt(jedis.hget(jrd.session_key, "id"));
			player = room.playerMapById.get(playerid);
			// Reconnect path: the seat, the state and the Redis entries stay as they are; only the
			// connection fields change, and the others get 2004 with online=1.
			if (player != null) {
				player.sender = jrd.sender;
				player.session_key = jrd.session_key;
				player.gps_pos = jrd.gps_pos;
				player.isConnect = true;
				playerNetState(player);
			} else {
				// Takes the lowest free seat number. With seats 1 and 2 taken and maxPlayers 2,
				// the loop stops at 3, which is over the limit, so ROOM_FULL is returned with
				// nothing stored and nothing answered here.
				int seat = 1;
				while (room.playerMapBySeat.containsKey(seat)) seat++;
				if (seat > room.maxPlayers) return ROOM_FULL;
				player = new Player();
				player.playerid = playerid;
				player.session_key = jrd.session_key;
				player.gps_pos = jrd.gps_pos;
				player.room = room;
				player.seat = seat;
				player.sender = jrd.sender;
				player.isConnect = true;
				room.playerMapById.put(playerid, player);
				room.playerMapBySeat.put(seat, player);
				player.stateMachine.changeState(Global.getState(PlayerInitState.class));
				// The seat in the session hash and the membership in the room's ":players" set are
				// what loadRedisPlayer reads to seat this player again after a restart.
				jedis.hset(jrd.session_key, "seat", String.valueOf(seat));
				jedis.sadd(room.room_key + ":players", jrd.session_key);
				// The others are told before the joiner is answered; the joiner is left out by its
				// id.
				room.broadCastToClient(playerid, "2001", sitMsg(player));
			}
		}
		// Runs on both paths, so the connection's later requests reach this player.
		Global.sessionMgr.putPlayer(jrd.sender, player);
		ITObject msg = TObject.newInstance();
		msg.putInt("seat", player.seat);
		MainServer.instance.sendResponse(gid, 0, msg, jrd.sender);
		// After its answer, the joiner gets one 2001 for each other seated player, offline ones
		// included.
		for (Player other : room.playerMapBySeat.values()) {
			if (other != player) player.sendEvent("2001", sitMsg(other));
		}
		return 0;
	}

	/**
	 * gps_pos is null when the join carried none, and it is sent that way.
	 */
	private ITObject sitMsg(Player player) {
		ITObject msg = TObject.newInstance();
		msg.putInt("playerid", player.playerid);
		msg.putInt("seat", player.seat);
		msg.putString("gps_pos", player.gps_pos);
		return msg;
	}

	/** Drops the session's room link and its entry in the room's player set. */
	public void delRoomSeat(String session_key, String room_key) {
		try (Jedis jedis = Redis.use().getJedis()) {
			jedis.hdel(session_key, "room", "seat");
			jedis.srem(room_key + ":players", session_key);
		}
	}

	public void ready(Player player) {
		player.stateMachine.changeState(Global.getState(PlayerReadyState.class));
		ITObject msg = TObject.newInstance();
		msg.putInt("seat", player.seat);
		// Leaving out id 0 leaves nobody out, so the player who readied also gets its own 2003.
		player.room.broadCastToClient(0, "2003", msg);
	}

	public void readyAndXipai(Player player) {
		// The flag goes to Redis before ready, so a reload restores it; loadRedisPlayer counts
		// only "1" as set.
		player.xi_pai = true;
		player.room.redisUpdateXiPaiPlayer(player);
		ready(player);
	}

	/**
	 * The room, the leaver included, is told of the leave; byTimer sets the kick flag. The timer
	 * passes gid 0, which is not answered.
	 */
	public void exitRoom(Player player, int gid, boolean byTimer) {
		Room room = player.room;
		ITObject msg = TObject.newInstance();
		msg.putInt("seat", player.seat);
		msg.putInt("kick", byTimer ? 1 : 0);
		// Sent while the leaver is still in playerMapBySeat, which is why the leaver gets the
		// event too.
		room.broadCastToClient(0, "2002", msg);
		room.playerMapById.remove(player.playerid);
		room.playerMapBySeat.remove(player.seat);
		// Cancels any pending timer_auto, so that timer does not run the removed player's state
		// machine again.
		player.stopActionTimer();
		player.isDestroy = true;
		Global.sessionMgr.deleteSession(player.sender);
		delRoomSeat(player.session_key, room.room_key);
		if (gid != 0) MainServer.instance.sendResponse(gid, 0, null, player.sender);
	}

	public void playerNetState(Player player) {
		ITObject msg = TObject.newInstance();
		msg.putInt("seat", player.seat);
		msg.putInt("online", player.isConnect ? 1 : 0);
		// isConnect chooses 1 or 0; the player itself is left out.
		player.room.broadCastToClient(player.playerid, "2004", msg);
	}
}
