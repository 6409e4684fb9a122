package com.talnetec.immc.message;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The host's MQTT broker for the push tests: Debian's mosquitto on 127.0.0.1:1883 (R.string.im_url).
 * Started here when nothing listens there; restart() stops and starts it again, as when the
 * broker's machine restarts.
 */
final class Broker {
	static final int PORT = 1883;
	private static Process process;
	private static boolean hooked;

	private Broker() {
	}

	static synchronized void ensure() {
		if (listening()) {
			return;
		}
		start();
	}

	/** Stops the broker (ours, or the mosquitto processes found on this machine) and starts ours. */
	static synchronized void restart() {
		stop();
		start();
	}

	static synchronized void stop() {
		if (process != null) {
			process.destroy();
			waitFor(process);
			process = null;
		} else {
			ProcessHandle.allProcesses()
					.filter(p -> p.info().command().map(c -> c.endsWith("/mosquitto")).orElse(false))
					.forEach(p -> {
						p.destroy();
						p.onExit().join();
					});
		}
		long until = System.currentTimeMillis() + 10000;
		while (listening() && System.currentTimeMillis() < until) {
			sleep(50);
		}
	}

	private static void start() {
		String exe = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
		try {
			process = new ProcessBuilder(exe, "-p", String.valueOf(PORT))
					.redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.start();
		} catch (IOException e) {
			throw new IllegalStateException("mosquitto is not installed (apt-get install mosquitto)", e);
		}
		if (!hooked) {
			hooked = true;
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				Process p = process;
				if (p != null) {
					p.destroy();
				}
			}));
		}
		long until = System.currentTimeMillis() + 10000;
		while (!listening()) {
			if (System.currentTimeMillis() > until || !process.isAlive()) {
				throw new IllegalStateException("mosquitto did not start on port " + PORT);
			}
			sleep(50);
		}
	}

	static boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", PORT), 300);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void waitFor(Process p) {
		try {
			p.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
