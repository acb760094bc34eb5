// Stand-in for the host framework's Redis lock: sets its own key "lock:<key>" if absent, with an
// expiry, waits while another holds it, and deletes it only while it still holds it.
package com.taurus.core.plugin.redis;

import java.util.UUID;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.SetParams;

public class RedisLock {
	private static final long EXPIRE_MS = 10000;
	private static final String UNLOCK = "if redis.call('get',KEYS[1])==ARGV[1] then return redis.call('del',KEYS[1]) end return 0";
	private final String key;
	private final String token = UUID.randomUUID().toString();
	private final Jedis jedis;

	public RedisLock(String key, Jedis jedis) {
		this.key = "lock:" + key;
		this.jedis = jedis;
	}

	public void lock() {
		while (!"OK".equals(jedis.set(key, token, SetParams.setParams().nx().px(EXPIRE_MS)))) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Unlocks and closes the Jedis. */
	public void unlock() {
		unlock(true);
	}

	public void unlock(boolean close) {
		jedis.eval(UNLOCK, 1, key, token);
		if (close) jedis.close();
	}
}
