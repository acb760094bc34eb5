/*
 * Keeps the in-memory table of live rooms, keyed by room id, and admits sessions into them.
 * joinRoom reads the session's room key from Redis and checks the room hash while holding a
 * per-room RedisLock. On first use it builds, starts and registers the Room in RoomReloadState.
 * The seat join itself is queued on the room with enqueueRunnable. dismissRoom destroys a room
 * under a lock on the same room key and drops it from the table.
 */
package com.game.manager;

import com.game.Global;
import com.game.MainServer;
import com.game.data.JoinRoomData;
import com.game.data.Room;
import com.game.room.state.RoomReloadState;
import com.taurus.core.plugin.redis.Redis;
import com.taurus.core.plugin.redis.RedisLock;
import com.taurus.core.util.StringUtil;
import com.taurus.permanent.data.Session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.Jedis;

public class RoomManager {
	/**
	 * Room id to Room; rooms are added only in joinRoom and removed only in dismissRoom.
	 */
	public ConcurrentHashMap<String, Room> tableMap = new ConcurrentHashMap<String, Room>();
	
	public void joinRoom(Session sender,String session_key,int gid,String gps_pos){
		Jedis jedis = Redis.use().getJedis();
		try {
			if (!jedis.exists(session_key)) {
				// A session key absent from Redis gets code 2 and nothing else happens.
				MainServer.instance.sendResponse(gid, 2, null, sender);
				return;
			}
			final String room_key = jedis.hget(session_key, "room");
			if (StringUtil.isEmpty(room_key)) {
				MainServer.instance.sendResponse(gid, 11, null, sender);
				return;
			}
			Map<String, String> room_map = null;
			// The lock is on the room's own key, so joins to the same room check and create it one
			// at a time.
			RedisLock lock = new RedisLock(room_key,jedis);
			try {
				lock.lock();
				room_map = jedis.hgetAll(room_key);
				String status = room_map.get("status");
				if (StringUtil.isEmpty(status)) {
					Global.gameCtr.delRoomSeat(session_key,room_key);
					MainServer.instance.sendResponse(gid, 11, null, sender);
					return;
				}
				
				// Status "2" or "3" removes the session's seat record and answers 1005, as an
				// empty status does with 11.
				if (status.equals("3") || status.equals("2")) {
					Global.gameCtr.delRoomSeat(session_key,room_key);
					MainServer.instance.sendResponse(gid, 1005, null, sender);
					return;
				}
				
				// A missing or non-numeric game field makes parseInt throw; the lock is still
				// released and the outer catch answers 500.
				if(Global.gameId != Integer.parseInt(room_map.get("game"))){
					Global.logger.error("joinRoom gameId:"+Global.gameId+" != gameId:"+Integer.parseInt(room_map.get("game")));
					MainServer.instance.sendResponse(gid, 6, null, sender);
					return;
				}
				
				String room_id = room_map.get("id");
				Room room = null;
				if (tableMap.containsKey(room_id)) {
					room = tableMap.get(room_id);
					if (room.isDestroy) {
						MainServer.instance.sendResponse(gid, 1, null, sender);
						return;
					}
				}else {
					// Redis players are loaded and the room is put into the table before start, so
					// a later join under the lock finds it instead of building a second one.
					room = MainServer.instance.newRoom(room_id, room_map);
					room.loadRedisPlayer();
					tableMap.put(room_id, room);
					room.start();
					room.stateMachine.changeState(Global.getState(RoomReloadState.class));
				}
				// A cached room that is no longer active is restarted instead of rebuilt.
				if (!room.isActive()) room.start();
				sender.setHashId(session_key);
				
				final JoinRoomData jrd = new JoinRoomData();
				jrd.room = room;
				jrd.session_key = session_key;
				jrd.sender = sender;
				jrd.gps_pos = gps_pos;
				
				// Only the enqueue happens under the lock; the controller's joinRoom runs later
				// from the room's queue. A result of 0 sends no response from here, any other code
				// is sent back, and an exception becomes 500.
				room.enqueueRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							int result = Global.gameCtr.joinRoom(jrd,gid);
							if (result != 0) {
								MainServer.instance.sendResponse(gid, result, null, sender);
							}
							Global.logger.info(session_key + " join ["+jrd.room.room_key+"]!");
						} catch (Exception e) {
							Global.logger.error(e);
							MainServer.instance.sendResponse(gid, 500, null, sender);
						}
					}
				});
			}finally {
				lock.unlock(false);
			}
		}catch(Exception e){
			Global.logger.error(e);
			MainServer.instance.sendResponse(gid, 500, null, sender);
		}finally{
			jedis.close();
		}
	}
	

	/**
	 * Destroys the room and removes it from tableMap while holding the lock on its room key, the
	 * same key joinRoom locks.
	 */
	public void dismissRoom(String roomid,boolean sendEvt){
		Room room = tableMap.get(roomid);
		Jedis jedis = Redis.use("group1_db0").getJedis();
		RedisLock lock = new RedisLock(room.room_key,jedis);
		try {
			lock.lock();
			room.destroy(sendEvt);
			tableMap.remove(roomid);
		}finally{
			lock.unlock();
		}
	}
	
}
