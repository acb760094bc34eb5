/*
 * Entry point that the host calls: onStart loads "/game.properties" into Global and creates the
 * controller and the managers, then onRequest routes commands and onDisconnect passes lost
 * connections to the session manager. All answers and events leave through ConsoleHost, so game
 * classes reach the network only through instance.
 */
package com.game;

import com.game.data.Player;
import com.game.data.Room;
import com.game.manager.RoomManager;
import com.game.manager.SessionManager;
import com.taurus.core.entity.ITObject;
import com.taurus.permanent.ConsoleHost;
import com.taurus.permanent.data.Session;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * The game extension that the host starts. It routes client requests and sends answers and events
 * back through the host.
 */
public class MainServer {
	public static MainServer instance;

	public void onStart() {
		Properties config = new Properties();
		// A missing resource gives a null stream, so load throws and start fails with an unchecked
		// exception.
		try (InputStream in = MainServer.class.getResourceAsStream("/game.properties")) {
			config.load(in);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Global.gameId = Integer.parseInt(config.getProperty("gameId"));
		Global.loggerDebug = Boolean.parseBoolean(config.getProperty("loggerDebug"));
		Global.gameCtr = new GameController();
		Global.roomMgr = new RoomManager();
		Global.sessionMgr = new SessionManager();
		instance = this;
	}

	/**
	 * join_room goes to the room manager. Any other command of a seated session runs on its room's
	 * queue: start_game on the room's state machine, the rest on the player's.
	 */
	public void onRequest(Session sender, String cmd, ITObject params, int gid) {
		if (cmd.equals("join_room")) {
			Global.roomMgr.joinRoom(sender, params.getString("session"), gid, params.getString("gps_pos"));
			return;
		}
		final Player player = Global.sessionMgr.getPlayer(sender);
		// A request from a connection that has no player, for example after exit_room, is dropped
		// without an answer.
		if (player == null) return;
		// Queuing on the room makes the request run one at a time with the room's timers and with
		// other players' requests.
		player.room.enqueueRunnable(new Runnable() {
			@Override
			public void run() {
				if (cmd.equals("start_game")) {
					player.room.stateMachine.execute(cmd, gid, params);
				} else {
					player.stateMachine.execute(cmd, gid, params);
				}
			}
		});
	}

	public void onDisconnect(Session sender) {
		Global.sessionMgr.disconnect(sender);
	}

	public void sendResponse(int gid, int result, ITObject params, Session sender) {
		ConsoleHost.sendResponse(gid, result, params, sender);
	}

	public void sendEvent(String cmd, ITObject params, Session sender) {
		ConsoleHost.sendEvent(cmd, params, sender);
	}

	public Room newRoom(String room_id, Map<String, String> room_map) {
		return new Room(room_id, room_map);
	}
}
