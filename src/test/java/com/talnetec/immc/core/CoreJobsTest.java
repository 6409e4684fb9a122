/*
 * Drives the app's core jobs end to end against the StubServer that AppHost.server() returns. The
 * jobs covered are sign-in through Oauth2Biz and UserBiz, recovering the signed-in user after
 * App's static fields are cleared, business and network failures, the version check service
 * writing its file, and a job run by the message-polling job manager. Every test starts from a
 * reset server. The version file is deleted after each test, so a file one test saved cannot
 * satisfy another test's wait. The latch and thread-name fields are static, so the job can report
 * back to the test that queued it without holding a reference to it.
 */
package com.talnetec.immc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.gson.GsonParseUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.NetWorkNotAvailableException;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.api.biz.Oauth2Biz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.global.BaseJob;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.Token;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.VersionDescription;
import com.talnetec.immc.service.version.CheckVersionService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import com.talnetec.immc.AppConfig;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The core's jobs, each through the app's own code to the stand-in server and back: signing in
 * and finding the user again after the process lost its memory, a wrong password, no network,
 * the version check, and the job queue.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

	/** A stored version description stays on the device for later tests: take it away. */
	@After
	public void forgetStoredVersion() {
		// The return value of delete is ignored, so a missing file is not an error here.
		new File(StorageUtil.getAppRootCacheDir(), AppConfig.VERSION_FILE_NAME).delete();
	}

	@Before
	public void server() {
		// The server is shared through AppHost, so whatever state earlier tests left in it is
		// dropped before each test.
		AppHost.server().reset();
	}

	/** What the process loses when Android kills it: App's static fields. */
	static void forgetMemory() throws Exception {
		// Both fields are set to null by reflection. Whatever App.getCurrentUser() and
		// App.getToken() return afterwards therefore has to come from outside App's static memory.
		for (String name : new String[] { "mCurrentUser", "mToken" }) {
			Field f = App.class.getDeclaredField(name);
			f.setAccessible(true);
			// Passing null as the target works only because these fields are static; for an
			// instance field Field.set would throw.
			f.set(null, null);
		}
	}

	@Test
	public void signedInUserIsFoundAgainAfterTheProcessRestarts() throws Exception {
		// The token comes first because getUserInfo needs it; the same token and user are then
		// handed to cacheAuthInfo together.
		Token token = Oauth2Biz.accessToken(new User("T1001", "teacher123"));
		User user = UserBiz.getUserInfo(token.getAccessToken());
		App.cacheAuthInfo(new Auth(token.getAccessToken(), user), true);

		forgetMemory();

		User again = App.getCurrentUser();
		assertNotNull(again);
		assertEquals(user.getId(), again.getId());
		assertEquals("T1001", again.getCode());
		assertEquals("王老师", again.getUserName());
		assertEquals(token.getAccessToken(), App.getToken());
		// The token is checked twice: as App hands it out and as AppLocalCache stored it.
		assertEquals(token.getAccessToken(), AppLocalCache.getToken());
	}

	@Test
	public void wrongPasswordIsABizFailureSayingSo() throws Exception {
		try {
			// A normal return reaches fail(). Any exception other than BizFailure escapes the
			// catch and fails the test too.
			Oauth2Biz.accessToken(new User("T1001", "teacher999"));
			fail("signed in with a wrong password");
		} catch (BizFailure e) {
			// the server's code 00103 ("密码错误") is shown in the app's own words
			assertEquals("Wrong password", e.getMessage());
		}
	}

	@Test
	public void emptyPasswordGetsTheServersMessage() throws Exception {
		try {
			// An empty password gets no wording of the app's own, so the message is the server's
			// text unchanged, unlike the wrong-password case above.
			Oauth2Biz.accessToken(new User("T1001", ""));
			fail("signed in without a password");
		} catch (BizFailure e) {
			assertEquals("密码不能为空", e.getMessage());
		}
	}

	@Test
	public void withoutNetworkNoRequestIsMade() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network info exists but is DISCONNECTED. The check therefore has to read the
		// connection state, not merely whether network info is present.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		try {
			// Only NetWorkNotAvailableException is caught; a BizFailure from the server would
			// escape and fail the test.
			Oauth2Biz.accessToken(new User("T1001", "teacher123"));
			fail("a request went out without network");
		} catch (NetWorkNotAvailableException e) {
			// expected
		}
	}

	@Test
	public void checkedVersionIsSavedWhereTheWelcomeScreenReadsIt() throws Exception {
		// Publishes version name 2.0.0 with a supported minimum of 3, the two values asserted
		// further down.
		AppHost.server().publishVersion(3, "2.0.0", 3, "旧版本已停止服务，请升级");
		File saved = new File(StorageUtil.getAppRootCacheDir(), "version_immu.txt");
		// Deleted first so that a file left by an earlier run cannot end the wait loop at once.
		saved.delete();

		// Only onCreate is driven; the check runs in the background, hence the polling below.
		Robolectric.buildService(CheckVersionService.class).create();
		// Polls for at most 10 seconds and calls AppHost.settle() each round so pending work can
		// run. If the file never appears, the loop ends and the assertion fails instead of the
		// test hanging.
		long until = System.currentTimeMillis() + 10000;
		while (!saved.exists() && System.currentTimeMillis() < until) {
			AppHost.settle();
		}
		assertTrue("version_immu.txt written", saved.exists());

		// read as WelcomeActivity reads it on the next start (its file, its parser)
		VersionDescription v = GsonParseUtil.parse(FileUtil.readFileContentAsString(saved.getAbsolutePath()),
				VersionDescription.class);
		assertEquals("2.0.0", v.getVersionName());
		assertEquals(3, v.getSupportMinVersion());
		// The running app's version code is below the saved minimum of 3, which is the situation
		// this test sets up.
		assertTrue(DeviceUtil.getVersionCode(RuntimeEnvironment.getApplication()) < v.getSupportMinVersion());
	}

	/**
	 * Counted down once by MarkJob.onRun; await returns at once after that.
	 */
	static final CountDownLatch ran = new CountDownLatch(1);
	/**
	 * Volatile because the job's thread writes it and the test thread reads it.
	 */
	static volatile String ranIn;

	/**
	 * Public, static and with a no-argument constructor, so the job manager can create it without
	 * an instance of the test class.
	 */
	public static class MarkJob extends BaseJob {
		private static final long serialVersionUID = 1L;

		public MarkJob() {
			super("core_test");
		}

		@Override
		public void onRun() throws Throwable {
			// The name is recorded before countDown, so it is already set when await returns in
			// the test.
			ranIn = Thread.currentThread().getName();
			ran.countDown();
		}
	}

	@Test
	public void queuedJobRunsInTheBackground() throws Exception {
		// Null only while no MarkJob has run since this class was loaded, because the field is
		// static.
		assertNull(ranIn);
		JobManagerHolder.getInstance().getMessagePollingJobManager().addJob(new MarkJob());
		// Waits at most 10 seconds; false means the job never ran.
		assertTrue("the job ran", ran.await(10, TimeUnit.SECONDS));
		// The job's thread name must differ from the test thread's; the name itself serves as the
		// failure message.
		assertTrue(ranIn, !ranIn.equals(Thread.currentThread().getName()));
	}
}
