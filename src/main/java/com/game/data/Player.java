/*
 * One seat of a room: identity, round flags, its own state machine, and an action timer that feeds
 * "timer_auto" into that machine on the room's queue.
 */
package com.game.data;

import com.game.MainServer;
import com.game.state.StateMachine;
import com.taurus.core.entity.ITObject;
import com.taurus.permanent.data.Session;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Player {
	/** Time of the default action timer, in ms. */
	public static final int ACTION_TIME = 15000;
	public int playerid;
	public String session_key;
	public String gps_pos;
	public int score;
	public Room room;
	public int seat;
	public Session sender;
	public StateMachine stateMachine = new StateMachine(this);
	public boolean ready = false;
	public boolean xi_pai = false;
	public boolean spectator = false;
	public boolean isConnect = false;
	public volatile boolean isDestroy = false;
	private ScheduledFuture<?> actionTimer;

	/** Resets the round flags. */
	public void clear() {
		ready = false;
		xi_pai = false;
	}

	public void startActionTimer() {
		startActionTimer(ACTION_TIME);
	}

	/** After ms, "timer_auto" runs on the state machine, on the room's queue. */
	public void startActionTimer(int ms) {
		// Cancelling first keeps at most one timer pending.
		stopActionTimer();
		// Needs room.start() first, because queue is null until then; the timer passes gid 0 and
		// null params.
		actionTimer = room.queue.schedule(() -> stateMachine.execute("timer_auto", 0, null), ms, TimeUnit.MILLISECONDS);
	}

	public void stopActionTimer() {
		// cancel(false) lets a timer that is already running finish.
		if (actionTimer != null) actionTimer.cancel(false);
	}

	public void sendEvent(String cmd, ITObject msg) {
		// Offline players, including those reloaded from Redis with no sender, get nothing.
		if (isConnect) MainServer.instance.sendEvent(cmd, msg, sender);
	}

	@Override
	public String toString() {
		return "player:" + playerid;
	}
}
