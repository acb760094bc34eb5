/*
 * Holds a room's settings parsed from its Redis hash, its players indexed by id and by seat, the
 * room state machine and a single-thread scheduled queue that serializes the room's work. start
 * must run before anything is queued; destroy marks everything gone, sets status "3" and shuts the
 * queue. The seat, xi_pai and score saved in session hashes are what loadRedisPlayer reads back.
 */
package com.game.data;

import com.game.Global;
import com.game.player.state.PlayerReloadState;
import com.game.state.StateMachine;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;
import com.taurus.core.plugin.redis.Redis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import redis.clients.jedis.Jedis;

/**
 * A live room, read from its Redis hash "room:<id>". Its work runs on one queue thread of its own.
 */
public class Room {
	public String roomid;
	public String room_key;
	public Map<String, String> redis_room_map;
	public int maxPlayers;
	public int kickTime;
	public int startGameNum;
	public AtomicInteger round;
	public Map<Integer, Player> playerMapById = new ConcurrentHashMap<Integer, Player>();
	public Map<Integer, Player> playerMapBySeat = new ConcurrentHashMap<Integer, Player>();
	public StateMachine stateMachine = new StateMachine(this);
	public volatile boolean isDestroy = false;
	/**
	 * Package-private so that Player can schedule its action timer on it; null until start.
	 */
	ScheduledExecutorService queue;

	public Room(String roomid, Map<String, String> room_map) {
		this.roomid = roomid;
		this.room_key = "room:" + roomid;
		this.redis_room_map = room_map;
		// Each of these four keys must be present and numeric, or parseInt throws and no Room is
		// built.
		this.maxPlayers = Integer.parseInt(room_map.get("maxPlayers"));
		this.kickTime = Integer.parseInt(room_map.get("kickTime"));
		this.startGameNum = Integer.parseInt(room_map.get("startGameNum"));
		this.round = new AtomicInteger(Integer.parseInt(room_map.get("round")));
	}

	public boolean isActive() {
		// False both before start and after destroy's shutdown.
		return queue != null && !queue.isShutdown();
	}

	public void start() {
		queue = Executors.newSingleThreadScheduledExecutor();
	}

	public void enqueueRunnable(Runnable runnable) {
		queue.execute(runnable);
	}

	/**
	 * Seats the players of the room's set "room:<id>:players" again, offline, with their seat,
	 * xi_pai and score.
	 */
	public void loadRedisPlayer() {
		try (Jedis jedis = Redis.use().getJedis()) {
			for (String session_key : jedis.smembers(room_key + ":players")) {
				Map<String, String> map = jedis.hgetAll(session_key);
				// A session with no seat field is left out rather than seated at 0.
				if (map.get("seat") == null) continue;
				Player player = new Player();
				player.room = this;
				player.session_key = session_key;
				player.playerid = Integer.parseInt(map.get("id"));
				player.seat = Integer.parseInt(map.get("seat"));
				player.xi_pai = "1".equals(map.get("xi_pai"));
				player.score = Integer.parseInt(map.getOrDefault("score", "0"));
				playerMapById.put(player.playerid, player);
				playerMapBySeat.put(player.seat, player);
				player.stateMachine.changeState(Global.getState(PlayerReloadState.class));
			}
		}
	}

	public void destroy(boolean sendEvt) {
		isDestroy = true;
		// Sent before the sessions are deleted.
		if (sendEvt) broadCastToClient(0, "2005", TObject.newInstance());
		for (Player player : playerMapById.values()) {
			player.isDestroy = true;
			player.stopActionTimer();
			// Players stay in both maps; only their flags, timers and sessions are cleared.
			Global.sessionMgr.deleteSession(player.sender);
		}
		Redis.use().hmset(room_key, Map.of("status", "3"));
		// shutdown lets tasks already queued finish, but any later enqueueRunnable is rejected
		// with RejectedExecutionException.
		queue.shutdown();
	}

	public void saveSocre() {
		try (Jedis jedis = Redis.use().getJedis()) {
			for (Player player : playerMapBySeat.values()) {
				// Every seated player is written, offline or not, and the session-keyed value is
				// what loadRedisPlayer restores.
				jedis.hset(player.session_key, "score", String.valueOf(player.score));
			}
		}
	}

	public void broadCastToClient(int exceptPlayerId, String cmd, ITObject msg) {
		for (Player player : playerMapBySeat.values()) {
			// Pass 0 to reach everyone; sendEvent skips offline players.
			if (player.playerid != exceptPlayerId) player.sendEvent(cmd, msg);
		}
	}

	public void redisUpdateXiPaiPlayer(Player player) {
		try (Jedis jedis = Redis.use().getJedis()) {
			jedis.hset(player.session_key, "xi_pai", player.xi_pai ? "1" : "0");
		}
	}

	@Override
	public String toString() {
		return room_key;
	}
}
