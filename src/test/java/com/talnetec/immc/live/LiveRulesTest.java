/*
 * Tests parts of the live-stream library directly, without the app's screens: FramePackager's
 * timestamps, VideoYUVUtil's rotation, VideoFrameAvcRtmpEncoder over Robolectric's pass-through
 * AVC codec, LiveStreamManager against a closed port and against the Live server's RTMP port, and
 * RtmpStreamMonitor over an unconnected UltraNetConnection. The config helper sets two connect
 * attempts, no reconnect delay and a publish name unique per call, so the connection tests reach
 * their end states quickly and never share a stream.
 */
package com.talnetec.immc.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.ixvaren.livestream.LiveStreamListener;
import cn.ixvaren.livestream.LiveStreamManager;
import cn.ixvaren.livestream.capture.FramePackager;
import cn.ixvaren.livestream.encode.FrameType;
import cn.ixvaren.livestream.encode.impl.VideoFrameAvcRtmpEncoder;
import cn.ixvaren.livestream.remote.RtmpConfig;
import cn.ixvaren.livestream.remote.RtmpStatus;
import cn.ixvaren.livestream.remote.RtmpStreamMonitor;
import cn.ixvaren.livestream.rtmp.UltraNetConnection;
import cn.ixvaren.livestream.util.VideoYUVUtil;

import com.smaxe.uv.stream.support.MediaDataByteArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rules the broadcast rests on: how FramePackager stamps frames, how the video encoder turns the
 * codec's config and frames into RTMP video tags, the connection states a broadcast goes through
 * (failing, ready, closed), and RtmpStreamMonitor's calls failing, then dropped once cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest {

	@Test
	public void framePackagerStampsHeadersZeroAndFramesWithTheTimeSinceTheLastFrame() throws Exception {
		FramePackager p = new FramePackager();
		// A header frame (second argument true) is stamped 0.
		assertEquals(0, p.packageRtmpFrame(new byte[] { 1 }, true).rtime());
		MediaDataByteArray first = p.packageRtmpFrame(new byte[] { 2, 3 }, false);
		// The first media frame is also stamped 0, since no earlier frame exists.
		assertEquals(0, first.rtime());
		assertArrayEquals(new byte[] { 2, 3 }, first.data().array());
		// After 40 ms a header is packaged and stamped 0. The next media frame is still timed from
		// the first media frame, so it reads at least 40, showing that headers do not reset the
		// clock.
		Thread.sleep(40);
		assertEquals(0, p.packageRtmpFrame(new byte[] { 4 }, true).rtime());
		int second = p.packageRtmpFrame(new byte[] { 5 }, false).rtime();
		assertTrue("time since the first frame: " + second, second >= 40 && second < 1000);
	}

	@Test
	public void framesTurnByTheCapturersEncodeRotationInDegrees() {
		// a 2 x 2 picture (Y 1 2 / 3 4) with one V/U pair
		byte[] src = { 1, 2, 3, 4, 9, 8 }, dst = new byte[6];
		// A rotation of 0 returns false, which signals nothing to turn.
		assertTrue(!VideoYUVUtil.rotateYUV420(src, dst, null, 2, 2, 0));
		assertTrue(VideoYUVUtil.rotateYUV420(src, dst, null, 2, 2, 90));
		// Turning 90 degrees makes Y 1 2 / 3 4 into 3 1 / 4 2. The single V/U pair stays as 9 8.
		assertArrayEquals(new byte[] { 3, 1, 4, 2, 9, 8 }, dst);
		assertTrue(VideoYUVUtil.rotateYUV420(src, dst, null, 2, 2, 180));
		// Turning 180 degrees gives 4 3 / 2 1.
		assertArrayEquals(new byte[] { 4, 3, 2, 1, 9, 8 }, dst);
	}

	@Test
	public void theVideoEncoderSendsTheConfigAsASequenceHeaderAndFramesAsNalUnits() {
		// A 16x16 YUV420 picture takes 16*16*3/2 = 384 bytes, and the codec's buffers are that
		// size too.
		final int w = 16, h = 16, size = w * h * 3 / 2;
		// The pass-through codec outputs exactly its input, so each picture's bytes reach the
		// encoder as codec output.
		ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(size, size, (in, out) -> out.put(in)));
		final List<byte[]> tags = new CopyOnWriteArrayList<>();
		final List<Boolean> keys = new ArrayList<>();
		VideoFrameAvcRtmpEncoder encoder = new VideoFrameAvcRtmpEncoder();
		// The bit rate is w*h = 256.
		encoder.setVideoSize(w, h).setFrameRate(20).setBitRate(w * h);
		encoder.setEncodeCallback((frame, config, type) -> {
			assertEquals(FrameType.Video, type);
			tags.add(frame);
			keys.add(config);
		});
		encoder.open();
		try {
			// the codec's config: SPS 67 42 00 1e, then PPS 68 ce 3c 80, in the picture's first bytes
			byte[] config = picture(size, 0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1e, 0, 0, 0, 1, 0x68, 0xce, 0x3c, 0x80);
			// Encode is repeated up to five times until a tag appears, because the codec's output
			// need not come on the first call.
			for (int i = 0; i < 5 && tags.isEmpty(); i++)
				encoder.encode(config, 0);
			byte[] header = tags.get(0);
			// The tag from the codec's config is flagged true.
			assertTrue(keys.get(0));
			// key frame + AVC, sequence header, composition 0, version 1, profile/compat/level of the SPS
			assertArrayEquals(new byte[] { 0x17, 0, 0, 0, 0, 1, 0x42, 0x00, 0x1e, (byte) 0xff, (byte) 0xe1, 0, 4, 0x67, 0x42, 0x00, 0x1e, 1 },
					Arrays.copyOf(header, 18));

			// a frame that is no key frame (NAL type 1): inter frame + AVC, NALU, its length
			tags.clear();
			keys.clear();
			byte[] frame = picture(size, 0, 0, 0, 1, 0x41, 0x9a);
			for (int i = 0; i < 5 && tags.isEmpty(); i++)
				encoder.encode(frame, 0);
			byte[] tag = tags.get(tags.size() - 1);
			assertEquals(false, keys.get(keys.size() - 1));
			// len is 384 - 4 = 380 = 0x17C, so the length bytes read 0, 0, 1, 0x7C. They follow
			// 0x27 (inter frame, AVC), 1 (NALU) and a composition time of 0.
			int len = size - 4; // the start code dropped
			assertArrayEquals(new byte[] { 0x27, 1, 0, 0, 0, (byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len },
					Arrays.copyOf(tag, 9));
			// The NAL header byte follows the four length bytes.
			assertEquals(0x41, tag[9]);
		} finally {
			// Closing in finally releases the codec even when an assertion fails.
			encoder.close();
		}
	}

	@Test
	public void aBroadcastFailsAfterItsConnectAttemptsAndIsReadyThenClosedOnTheStandIn() throws Exception {
		// Starts the Live server, whose RTMP port 1935 the second manager connects to.
		Live.server();
		final List<RtmpStatus> states = new CopyOnWriteArrayList<>();
		LiveStreamListener listener = new LiveStreamListener() {
			@Override
			public void onLiveStreamConnecting(RtmpStatus status, int times) {
				states.add(status);
			}

			@Override
			public void onLiveStreamStart() {
				states.add(RtmpStatus.Ready);
			}

			@Override
			public void onLiveStreamStop(RtmpStatus status) {
				states.add(status);
			}
		};

		// nothing listens: two attempts, then failed
		LiveStreamManager failing = new LiveStreamManager();
		failing.setLiveStreamListener(listener);
		// Nothing listens on port 1. With two connect attempts and no delay, the listener sees
		// Connecting twice, then Disconnected_Failed.
		failing.start(config("rtmp://127.0.0.1:1/live"));
		Live.waitFor(() -> states.contains(RtmpStatus.Disconnected_Failed), 10000, "the connection failed");
		assertEquals(Arrays.asList(RtmpStatus.Connecting, RtmpStatus.Connecting, RtmpStatus.Disconnected_Failed), states);
		assertEquals(RtmpStatus.Disconnected_Failed, failing.getStatus());

		// the stand-in's push address: connected, publishing, ready; stopped: closed
		states.clear();
		LiveStreamManager live = new LiveStreamManager();
		live.setLiveStreamListener(listener);
		live.start(config("rtmp://127.0.0.1:1935/live"));
		Live.waitFor(() -> states.contains(RtmpStatus.Ready), 10000, "ready");
		// The first reported state is Connecting. Publishing comes before Ready, and no failure
		// occurs.
		assertEquals(RtmpStatus.Connecting, states.get(0));
		assertTrue(states.toString(), states.contains(RtmpStatus.Publishing) && !states.contains(RtmpStatus.Disconnected_Failed));
		live.stop();
		Live.waitFor(() -> states.contains(RtmpStatus.Disconnected_Closed), 10000, "closed");
		assertEquals(RtmpStatus.Disconnected_Closed, live.getStatus());

		// started again after the stop: its encoding starts again, and it is ready
		states.clear();
		// start() without arguments runs with the config given before.
		live.start();
		Live.waitFor(() -> states.contains(RtmpStatus.Ready), 10000, "ready again");
		live.stop();
	}

	@Test
	public void theStreamMonitorReportsAFailedCallAndNothingOnceCancelled() {
		final List<String> failures = new ArrayList<>();
		final List<Boolean> results = new ArrayList<>();
		RtmpStreamMonitor monitor = new RtmpStreamMonitor();
		// This connection is never connected, so the check fails at once with
		// NetConnection.Call.Failed, and the assertion below needs no wait.
		monitor.init(new UltraNetConnection());
		monitor.setConfig(config("rtmp://127.0.0.1:1935/live"));
		RtmpStreamMonitor.RtmpStreamCheckAvailableCallback callback = new RtmpStreamMonitor.RtmpStreamCheckAvailableCallback() {
			@Override
			public void onStreamCheckAvailableResult(boolean result) {
				results.add(result);
			}

			@Override
			public void onRemoteCallFailed(String code, String description) {
				failures.add(code);
			}
		};
		monitor.checkStreamAvailable(callback);
		assertEquals(Arrays.asList("NetConnection.Call.Failed"), failures);
		monitor.cancel();
		// After cancel, a check reports nothing: failures stays at 1 and results stays empty.
		monitor.checkStreamAvailable(callback);
		assertEquals(1, failures.size());
		assertTrue(results.isEmpty());
	}

	private static RtmpConfig config(String url) {
		// nanoTime gives every config its own publish name.
		RtmpConfig c = new RtmpConfig().setRtmpUrl(url).setPublishName("rules" + System.nanoTime());
		c.setMaxConnectTimes(2);
		c.setReconnectDelay(0);
		c.setUseVirtualConnection(false);
		return c;
	}

	/** A picture of size bytes (a luma plane of 0x55, chroma of 0x80) starting with the bytes given. */
	private static byte[] picture(int size, int... first) {
		byte[] p = new byte[size];
		// The first 256 bytes are the 16x16 luma plane of the test's pictures, and the rest is
		// chroma.
		Arrays.fill(p, 0, 256, (byte) 0x55);
		Arrays.fill(p, 256, size, (byte) 0x80);
		// The given leading bytes overwrite the start of the luma.
		for (int i = 0; i < first.length; i++)
			p[i] = (byte) first[i];
		return p;
	}
}
