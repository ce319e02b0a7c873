package com.evvolio.qingkele;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Starts the replacement server of stubs/server once in the test JVM, on port 80 of the loopback
 * that stubs/hosts points the app's host names at, and reads the SMS codes it "sends".
 */
public final class TestServer {

	public static synchronized void start() throws Exception {
		if (System.getProperty("qingkele.server") != null) {
			return;
		}
		System.setProperty("qingkele.server", "started");
		try {
			server.Server.main(new String[0]);
		} catch (BindException e) {
			// A server started by hand already listens there.
		}
	}

	/** Runs the main looper for the given real time, so that the server's answers come in. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * xUtils keeps its first application and its open database for the whole JVM; forgetting both
	 * lets the next test's app open its own.
	 */
	public static void forgetXutilsApp() throws Exception {
		x.getDb(new DbManager.DaoConfig().setDbName("qingkele.db")).close();
		Field app = x.Ext.class.getDeclaredField("app");
		app.setAccessible(true);
		app.set(null, null);
	}

	/** From here on every connection goes to a closed port; returns the selector to set back. */
	public static ProxySelector cutOff() {
		return route(uri -> new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
	}

	/** From here on the address of every connection is added to seen; returns the selector to set back. */
	public static ProxySelector record(List<String> seen) {
		return route(uri -> {
			seen.add(uri.toString());
			return Proxy.NO_PROXY;
		});
	}

	private static ProxySelector route(Function<URI, Proxy> proxy) {
		ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(proxy.apply(uri));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		return old;
	}

	/** The code the SMS gateway would have sent to this mobile for "reg" or "pwd". */
	public static String smsCode(String kind, String mobile) throws Exception {
		Field f = server.Server.class.getDeclaredField("codes");
		f.setAccessible(true);
		Object code = ((Map<?, ?>) f.get(null)).get(kind + ":" + mobile);
		Field c = code.getClass().getDeclaredField("code");
		c.setAccessible(true);
		return (String) c.get(code);
	}
}
