package stubserver;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the media server behind the push address that LiveApi hands out
 * (rtmp://127.0.0.1:1935/live/<publish name>). It speaks no RTMP: it takes the plain framing that
 * the com.smaxe stand-in (stubs/android) writes on its connection ('P' + UTF publish name,
 * 'V'/'A' + int length + bytes a frame, 'U' unpublish), answers a publish with one byte, and
 * counts, for each publish name, the video and audio frames that arrived and whether it is being
 * published now. When the port is
 * taken it says so on stderr and counts nothing.
 */
final class RtmpIngest {
	static final int PORT = Integer.getInteger("stubserver.rtmp", 1935);

	/** publish name -> {video frames, audio frames} */
	final Map<String, int[]> frames = new ConcurrentHashMap<>();
	final Set<String> publishing = ConcurrentHashMap.newKeySet();
	private ServerSocket server;

	RtmpIngest() {
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress("127.0.0.1", PORT));
		} catch (IOException e) {
			System.err.println("stubserver: no RTMP stand-in on 127.0.0.1:" + PORT + ": " + e);
			server = null;
			return;
		}
		Thread t = new Thread(this::accept, "stubserver-rtmp");
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (true) {
			Socket s;
			try {
				s = server.accept();
			} catch (IOException e) {
				return; // closed
			}
			Thread t = new Thread(() -> serve(s), "stubserver-rtmp-conn");
			t.setDaemon(true);
			t.start();
		}
	}

	private void serve(Socket s) {
		String name = null;
		try (Socket socket = s; DataInputStream in = new DataInputStream(socket.getInputStream())) {
			while (true) {
				int type = in.read();
				if (type < 0)
					break;
				if (type == 'P') {
					name = in.readUTF();
					publishing.add(name);
					socket.getOutputStream().write('S'); // the publish is taken
					socket.getOutputStream().flush();
				} else if (type == 'V' || type == 'A') {
					in.skipNBytes(in.readInt());
					if (name != null)
						frames.computeIfAbsent(name, k -> new int[2])[type == 'V' ? 0 : 1]++;
				} else if (type == 'U' && name != null) {
					publishing.remove(name);
				}
			}
		} catch (EOFException e) {
			// the connection ended mid-frame
		} catch (IOException e) {
			// closed
		} finally {
			if (name != null)
				publishing.remove(name);
		}
	}

	void reset() {
		frames.clear();
	}

	void close() {
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}
}
