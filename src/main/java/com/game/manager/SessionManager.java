/*
 * Maps live network sessions to their Player objects in a concurrent map. On disconnect the
 * mapping is removed first, then the offline handling is queued on the player's room, so it runs
 * with that room's other queued work.
 */
package com.game.manager;

import com.game.Global;
import com.game.data.Player;
import com.taurus.permanent.data.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SessionManager {
	private ConcurrentMap<Session, Player> sessionMap = null;
	public SessionManager() {
		sessionMap = new ConcurrentHashMap<Session, Player>();
	}

	public Player getPlayer(Session session) {
		return sessionMap.get(session);
	}

	public void putPlayer(Session session,Player player) {
		sessionMap.put(session,player);
	}

	/**
	 * Returns null for a null session or one with no player; the hash id is cleared even when no
	 * player is mapped.
	 */
	public Player deleteSession(Session session) {
		if (session == null) {
			return null;
		}
		// clear the session's hash id before detaching the player
		session.setHashId(null);
		Player player = getPlayer(session);
		sessionMap.remove(session);
		return player;
	}

	public int size(){
		return sessionMap.size();
	}
	
	/**
	 * Returns a new list, so callers can iterate without seeing later map changes.
	 */
	public List<Player> getPlayerList(){
		List<Player> list = new ArrayList<Player>();
		list.addAll(sessionMap.values());
		return list;
	}

	public synchronized void disconnect(Session sender) {
		final Player player = deleteSession(sender);
		if (player == null) {
			return;
		}
		player.room.enqueueRunnable(new Runnable() {
			@Override
			public void run() {
				if (player.isDestroy)
					return;
				// If the player's sender has since changed, this stale disconnect leaves the
				// player connected.
				if (player.sender == sender) {
					player.isConnect = false;
					Global.gameCtr.playerNetState(player);
				}
			}
		});
	}
}
