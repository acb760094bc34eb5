/*
 * Drives the server as clients would, by feeding text lines to ConsoleHost.request and searching
 * its captured output, and checks state through Global.roomMgr and Redis. Each room works on its
 * own queue, so send waits on sync after every command and the assertions see finished work.
 */
package com.game;

import static org.junit.Assert.*;

import com.game.data.Player;
import com.game.data.Room;
import com.game.player.state.*;
import com.game.room.state.*;
import com.game.state.StateBase;
import com.taurus.core.plugin.redis.Redis;
import com.taurus.permanent.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/** Drives the console host against the real Redis; each test has a room and sessions of its own. */
public class RoomServerTest {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * A nanoTime id keeps the room and session keys of different tests and runs apart in the
	 * shared Redis.
	 */
	String id = String.valueOf(System.nanoTime());
	String roomKey = "room:" + id;
	Jedis jedis;

	@Before
	public void start() {
		ConsoleHost.out = new PrintStream(out, true);
		// A fresh onStart per test also replaces the managers, so no room carries over.
		new MainServer().onStart();
		jedis = Redis.use().getJedis();
	}

	@After
	public void stop() {
		jedis.close();
	}

	/** Room id (maxPlayers 2 unless fields say else), sessions id+a, id+b, id+c of players 1, 2, 3. */
	void seed(String... fields) {
		Map<String, String> room = new HashMap<String, String>(Map.of("id", id, "game", "1", "status", "1", "open", "1",
				"maxPlayers", "2", "kickTime", "0", "startGameNum", "0", "round", "0"));
		// Pairs override the defaults: seed("kickTime", "1") keeps maxPlayers 2 and sets kickTime
		// 1.
		for (int i = 0; i < fields.length; i += 2) room.put(fields[i], fields[i + 1]);
		jedis.hset(roomKey, room);
		// Session keys are id plus 'a', 'b' or 'c', for players 1, 2 and 3, each linked to this
		// room.
		for (int i = 0; i < 3; i++) jedis.hset(id + "abc".charAt(i), Map.of("id", "" + (i + 1), "room", roomKey));
	}

	void seatTwo(String... fields) throws Exception {
		seed(fields);
		join("a", "a");
		join("b", "b");
	}

	Room room() {
		return Global.roomMgr.tableMap.get(id);
	}

	Player seat(int seat) {
		return room().playerMapBySeat.get(seat);
	}

	/** Runs r on the room's queue after all that is queued there, and waits for it. */
	void sync(Runnable r) throws Exception {
		FutureTask<Object> task = new FutureTask<Object>(r, null);
		room().enqueueRunnable(task);
		// The single queue thread runs tasks in order, so the end of this task means earlier ones
		// are done; get throws TimeoutException after 5 s.
		task.get(5, TimeUnit.SECONDS);
	}

	void send(String conn, String cmd) throws Exception {
		ConsoleHost.request(id + conn + " " + cmd);
		// Skipped when no room is live, as after a rejected join or a dismissal.
		if (room() != null) sync(() -> {});
	}

	void join(String conn, String session) throws Exception {
		send(conn, "join_room session=" + id + session);
	}

	/** A printed line of conn starts with kind and ends with end. */
	boolean has(String conn, String kind, String end) {
		// Lines read "<id><conn> <kind> ...", for example "<id>a response <gid> 0 {seat=1}", so
		// the end " 0 {seat=1}" checks both the result and the params.
		return out.toString().lines().anyMatch(l -> l.startsWith(id + conn + " " + kind) && l.endsWith(end));
	}

	void toState(StateBase<Room> state) throws Exception {
		sync(() -> room().stateMachine.changeState(state));
	}

	@Test
	public void joinSeatsAndIntroducesPlayers() throws Exception {
		seatTwo();
		assertTrue(has("a", "response", " 0 {seat=1}"));
		assertTrue(has("b", "response", " 0 {seat=2}"));
		// Each joiner learns of the other: a through b's broadcast, b through the introductions
		// after its answer; no gps_pos was sent, so it prints as null.
		assertTrue(has("a", "event 2001", "{playerid=2, seat=2, gps_pos=null}"));
		assertTrue(has("b", "event 2001", "{playerid=1, seat=1, gps_pos=null}"));
		assertEquals("2", jedis.hget(id + "b", "seat"));
		assertEquals(2L, (long) jedis.scard(roomKey + ":players"));
	}

	@Test
	public void rejoinTakesSameSeat() throws Exception {
		seatTwo();
		// A new connection with session a is player 1 again: same seat, b sees it online, and no
		// third player appears.
		join("x", "a");
		assertTrue(has("x", "response", " 0 {seat=1}"));
		assertTrue(has("b", "event 2004", "{seat=1, online=1}"));
		assertEquals(2, room().playerMapById.size());
	}

	@Test
	public void disconnectTellsOthers() throws Exception {
		seatTwo();
		send("a", "disconnect");
		assertTrue(has("b", "event 2004", "{seat=1, online=0}"));
		assertFalse(seat(1).isConnect);
	}

	@Test
	public void joinRejections() throws Exception {
		seed();
		// Cases: u has no session hash, n no room link, s a room hash with only an id, d a room
		// with status 3 and g a room of game 2; a and b fill the room, so c gets ROOM_FULL.
		jedis.hset(id + "n", "id", "9");
		jedis.hset(id + "s", Map.of("id", "9", "room", roomKey + "s"));
		jedis.hset(roomKey + "s", "id", id + "s");
		jedis.hset(id + "d", Map.of("id", "9", "room", roomKey + "d"));
		jedis.hset(roomKey + "d", Map.of("id", id + "d", "status", "3"));
		jedis.hset(id + "g", Map.of("id", "9", "room", roomKey + "g"));
		jedis.hset(roomKey + "g", Map.of("id", id + "g", "status", "1", "game", "2"));
		join("u", "unknown");
		join("n", "n");
		join("s", "s");
		join("d", "d");
		join("g", "g");
		join("a", "a");
		join("b", "b");
		join("c", "c");
		assertTrue(has("u", "response", " 2 {}"));
		assertTrue(has("n", "response", " 11 {}"));
		assertTrue(has("s", "response", " 11 {}"));
		assertNull(jedis.hget(id + "s", "room"));
		assertTrue(has("d", "response", " 1005 {}"));
		assertTrue(has("g", "response", " 6 {}"));
		assertTrue(has("c", "response", " " + GameController.ROOM_FULL + " {}"));
		assertEquals(2, room().playerMapById.size());
	}

	@Test
	public void readyTwoMovesRoomToWait() throws Exception {
		seatTwo();
		send("a", "ready");
		// One ready of two keeps the reload state; both ready moves the room to wait.
		assertTrue(room().stateMachine.curState instanceof RoomReloadState);
		send("b", "ready");
		assertTrue(has("a", "event 2003", "{seat=2}"));
		assertTrue(seat(1).ready);
		assertTrue(room().stateMachine.curState instanceof RoomWaitState);
	}

	@Test
	public void readyStartsGameAtStartGameNum() throws Exception {
		// With three seats and startGameNum 2, two ready players are enough to start.
		seatTwo("maxPlayers", "3", "startGameNum", "2");
		send("a", "ready");
		send("b", "ready");
		assertTrue(room().stateMachine.curState instanceof RoomStartGameState);
	}

	@Test
	public void readyAndXipaiSavesFlag() throws Exception {
		seed();
		join("a", "a");
		send("a", "ready_and_xipai");
		assertEquals("1", jedis.hget(id + "a", "xi_pai"));
		assertTrue(has("a", "event 2003", "{seat=1}"));
	}

	@Test
	public void startGameClearsPlayers() throws Exception {
		seatTwo();
		send("a", "ready_and_xipai");
		send("b", "ready");
		send("b", "start_game");
		assertFalse(seat(1).ready || seat(1).xi_pai || seat(2).ready);
		assertTrue(room().stateMachine.curState instanceof RoomStartGameState);
	}

	@Test
	public void exitRoomLeavesBeforeFirstRound() throws Exception {
		seatTwo();
		send("a", "exit_room");
		assertTrue(has("a", "event 2002", "{seat=1, kick=0}"));
		assertTrue(has("b", "event 2002", "{seat=1, kick=0}"));
		assertTrue(has("a", "response", " 0 {}"));
		assertNull(seat(1));
		assertFalse(room().playerMapById.containsKey(1));
		assertNull(jedis.hget(id + "a", "room"));
		assertFalse(jedis.sismember(roomKey + ":players", id + "a"));
		// a's session is gone, so this ready is dropped and b hears nothing.
		send("a", "ready");
		assertFalse(has("b", "event 2003", "{seat=1}"));
	}

	@Test
	public void exitRoomAfterFirstRoundOnlyForSpectators() throws Exception {
		seatTwo("round", "1");
		// From round 1 on, a seated player's exit_room changes nothing; only a spectator can
		// leave.
		send("a", "exit_room");
		assertNotNull(seat(1));
		sync(() -> seat(2).stateMachine.changeState(Global.getState(PlayerSpectatorState.class)));
		send("b", "exit_room");
		assertNull(seat(2));
	}

	@Test
	public void kickTimerRemovesIdlePlayer() throws Exception {
		seed("kickTime", "1");
		join("a", "a");
		// Polls up to 50 times at 100 ms, about 5 s, until the timer has run exitRoom with byTimer
		// set.
		for (int i = 0; i < 50 && seat(1) != null; i++) Thread.sleep(100);
		assertTrue(has("a", "event 2002", "{seat=1, kick=1}"));
		assertNull(seat(1));
	}

	@Test
	public void initStateClosesFullReadyRoom() throws Exception {
		seatTwo();
		toState(Global.getState(RoomInitState.class));
		send("a", "ready");
		assertTrue(room().stateMachine.curState instanceof RoomInitState);
		send("b", "ready");
		assertEquals("0", jedis.hget(roomKey, "open"));
		assertTrue(room().stateMachine.curState instanceof RoomWaitState);
	}

	@Test
	public void roundEnd() throws Exception {
		seatTwo();
		sync(() -> seat(1).score = 5);
		toState(Global.getState(RoomEndState.class));
		// Entering the end state saved the score and moved the players to their end state.
		assertEquals("5", jedis.hget(id + "a", "score"));
		assertTrue(seat(2).stateMachine.curState instanceof PlayerEndState);
		send("a", "xi_pai");
		send("a", "xi_pai");
		// Two xi_pai requests give result 0, then 1.
		assertTrue(has("a", "event 20837", "{result=0}"));
		assertTrue(has("a", "event 20837", "{result=1}"));
		assertEquals("1", jedis.hget(id + "a", "xi_pai"));
		send("a", "ready");
		assertTrue(room().stateMachine.curState instanceof RoomEndState);
		send("b", "entrust");
		// One ready keeps the end state; the next round starts only after b's entrust.
		assertTrue(room().stateMachine.curState instanceof RoomStartGameState);
	}

	@Test
	public void dismissClosesRoom() throws Exception {
		seatTwo();
		// Kept because room() gives null once the room is dismissed.
		Room room = room();
		toState(Global.getState(RoomDestoryGameState.class));
		assertTrue(has("b", "event 2005", "{}"));
		assertTrue(room.isDestroy && room() == null);
		assertEquals("3", jedis.hget(roomKey, "status"));
		assertEquals(0, Global.sessionMgr.size());
		join("a", "a");
		// The dismissed room's status is 3, so the join is refused like case d above and the room
		// link is cleared.
		assertTrue(has("a", "response", " 1005 {}"));
		assertNull(jedis.hget(id + "a", "room"));
	}

	@Test
	public void popupMakesSpectator() throws Exception {
		seatTwo();
		sync(() -> seat(1).stateMachine.changeState(Global.getState(PlayerPopupState.class)));
		assertTrue(seat(1).spectator);
		assertTrue(has("b", "event 3004", "{seat=1}"));
		sync(() -> seat(1).stateMachine.changeState(Global.getState(PlayerWaitState.class)));
		assertFalse(seat(1).spectator);
	}

	@Test
	public void pauseHandsNextStateToLast() {
		// A Player with no room: the anonymous state records which owner its toNextState gets, so
		// PlayerPauseState must pass toNextState on to the previous state.
		Player player = new Player();
		Player[] next = new Player[1];
		player.stateMachine.changeState(new StateBase<Player>() {
			public void toNextState(Player p) {
				next[0] = p;
			}
		});
		player.stateMachine.changeState(Global.getState(PlayerPauseState.class));
		player.stateMachine.toNextState();
		assertSame(player, next[0]);
	}

	@Test
	public void restartRestoresSeatedPlayers() throws Exception {
		seatTwo();
		send("a", "ready_and_xipai");
		sync(() -> {
			seat(1).score = 7;
			room().saveSocre();
		});
		// The second onStart brings a room manager with no rooms, so the next join reloads the
		// room from Redis.
		new MainServer().onStart();
		join("x", "b");
		assertTrue(has("x", "response", " 0 {seat=2}"));
		// Player 1, who has not rejoined, comes back offline with the flag and score saved before,
		// in the reload state.
		assertTrue(seat(1).xi_pai && seat(1).score == 7 && !seat(1).isConnect);
		assertTrue(seat(1).stateMachine.curState instanceof PlayerReloadState);
	}
}
