// Stand-in for the host network server: starts MainServer, reads requests from standard input as
// "<session> <command> [key=value ...]" or "<session> disconnect", and prints every response and
// event on standard output. Ends at end of input.
package com.taurus.permanent;

import com.game.MainServer;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;
import com.taurus.permanent.data.Session;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConsoleHost {
	public static PrintStream out = System.out;
	private static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private static int gid = 0;

	public static void main(String[] args) throws Exception {
		new MainServer().onStart();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			request(line);
		}
		Thread.sleep(1000); // lets queued room work print
		System.exit(0);
	}

	public static void request(String line) {
		String[] words = line.trim().split("\\s+");
		if (words.length < 2) return;
		if (words[1].equals("disconnect")) {
			Session s = sessions.remove(words[0]);
			if (s != null) MainServer.instance.onDisconnect(s);
			return;
		}
		TObject params = TObject.newInstance();
		for (int i = 2; i < words.length; i++) {
			String[] kv = words[i].split("=", 2);
			params.putString(kv[0], kv.length > 1 ? kv[1] : "");
		}
		MainServer.instance.onRequest(sessions.computeIfAbsent(words[0], Session::new), words[1], params, ++gid);
	}

	public static void sendResponse(int gid, int result, ITObject params, Session s) {
		out.println(s.id + " response " + gid + " " + result + " " + (params == null ? "{}" : params));
	}

	public static void sendEvent(String cmd, ITObject params, Session s) {
		out.println(s.id + " event " + cmd + " " + params);
	}
}
