/*
 * Process-wide holders that MainServer.onStart fills with config values and the three managers,
 * plus a cache of shared state objects; each onStart call replaces the managers.
 */
package com.game;

import com.game.manager.RoomManager;
import com.game.manager.SessionManager;
import com.game.state.StateBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Global {
	public static Logger logger = LogManager.getLogger("game");
	public static boolean loggerDebug = false;
	public static int gameId = 0;
	public static GameController gameCtr;
	public static RoomManager roomMgr;
	public static SessionManager sessionMgr;
	private static Map<Class<?>, StateBase> stateMap = new ConcurrentHashMap<Class<?>, StateBase>();

	/**
	 * States hold no data of their own, so one instance per class serves every owner.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends StateBase> T getState(Class<T> cls) {
		// computeIfAbsent builds at most one instance per class, even when room threads ask at
		// once. The class needs a no-argument constructor, and any reflection failure is rethrown
		// unchecked.
		return (T) stateMap.computeIfAbsent(cls, c -> {
			try {
				return (StateBase) c.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}
}
