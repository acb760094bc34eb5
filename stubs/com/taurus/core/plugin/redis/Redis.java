// Stand-in for the host framework's Redis plug-in: one Jedis pool per name, all on the server that
// the settings redis.host and redis.port (system properties) name, by default this machine:6379.
package com.taurus.core.plugin.redis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class Redis {
	private static final Map<String, Redis> uses = new ConcurrentHashMap<String, Redis>();
	private final JedisPool pool = new JedisPool(System.getProperty("redis.host", "localhost"), Integer.getInteger("redis.port", 6379));

	public static Redis use() {
		return use("default");
	}

	public static Redis use(String name) {
		return uses.computeIfAbsent(name, n -> new Redis());
	}

	public Jedis getJedis() {
		return pool.getResource();
	}

	public String hmset(String key, Map<String, String> map) {
		try (Jedis jedis = getJedis()) {
			return jedis.hmset(key, map);
		}
	}
}
