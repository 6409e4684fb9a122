/*
 * Tests the version check in three cases: from the My tab's settings, at app start, and the rule
 * that an equal version is not newer. The check keeps a version description file in the app's
 * cache, which a later start reads. So @After deletes the file, and @Before clears
 * LatestVersionHelper's static instance, so each test starts with neither. waitForStarted only
 * peeks at the started-activity queue, leaving the intent for next to take.
 */
package com.talnetec.immc.my;

import static com.talnetec.immc.my.My.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talnetec.immc.AppConfig;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.service.version.CheckVersionService;
import com.talnetec.immc.service.version.LatestVersionHelper;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.WelcomeActivity;
import com.talnetec.immc.ui.my.LatestVersionActivity;
import com.talnetec.immc.ui.my.setting.MySettingActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import cn.ixvaren.android.utils.StorageUtil;
import stubserver.StubServer;

/**
 * Jobs of the version check: from the My tab's settings ("new version check") a newer version is
 * shown and its package downloaded; at the start, a version below the supported minimum closes the
 * app. Then the rule that decides whether a version is newer.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	/** A stored version description stays on the device for later tests: take it away. */
	@After
	public void forgetStoredVersion() {
		// Without this, a description stored by one test would decide what a later test's start
		// sees.
		new File(StorageUtil.getAppRootCacheDir(), AppConfig.VERSION_FILE_NAME).delete();
	}

	/** A new process: no version check helper kept from before. */
	@Before
	public void freshProcess() throws Exception {
		// Reflection on the private static field named instance. If that field is renamed, every
		// test here fails with NoSuchFieldException.
		Field instance = LatestVersionHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static Intent waitForStarted(String what) {
		// Peeking leaves the intent queued, so next or the caller can still take it. The wait
		// gives up after 10 seconds.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000, what);
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	private static MySettingActivity checkFromSettings(MainActivity main) {
		main.findViewById(R.id.tv_settings).performClick();
		AppHost.settle();
		MySettingActivity settings = next(main, MySettingActivity.class);
		// The answer arrives in the background, so callers wait for a started screen or a toast.
		tap(settings, settings.getString(R.string.new_version_check));
		return settings;
	}

	@Test
	public void aNewerVersionIsShownAndDownloaded() throws Exception {
		StubServer server = server();
		// The downloaded package's description must name "1.1.0 (2)", so the first two values
		// published here are the ones it carries.
		server.publishVersion(2, "1.1.0", 1, "1.1.0：课表支持提醒");
		login(STUDENT, STUDENT_PWD);
		MySettingActivity settings = checkFromSettings(openMyTab());

		waitForStarted("the new version shown");
		LatestVersionActivity latest = next(settings, LatestVersionActivity.class);
		assertEquals("1.1.0：课表支持提醒", dialogMessage());
		// The positive button starts the download, and the version screen finishes at once.
		tapDialog(true); // download in the background
		assertTrue(latest.isFinishing());

		// when the package is in, the system installer is asked to install it
		Intent install = waitForStarted("the installer asked");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(StorageUtil.getAppRootCacheDir(), AppConfig.APK_NAME_FOR_SAVE);
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The saved package is opened as a zip, and its description entry is read as UTF-8.
		try (ZipFile zip = new ZipFile(apk)) {
			String described = new String(zip.getInputStream(zip.getEntry("META-INF/stand-in.txt")).readAllBytes(),
					StandardCharsets.UTF_8);
			assertTrue(described, described.contains("version 1.1.0 (2)"));
		}
	}

	@Test
	public void aVersionBelowTheMinimumClosesTheApp() throws Exception {
		StubServer server = server();
		server.publishVersion(3, "2.0.0", 3, "旧版本已停止服务，请升级");

		// a start: the welcome screen has the version looked up in the background
		WelcomeActivity welcome = AppHost.start(WelcomeActivity.class, new Intent());
		// Robolectric records service starts without running them, so the service is taken from
		// the queue and created and started by hand.
		Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CheckVersionService.class.getName(), check.getComponent().getClassName());
		Robolectric.buildService(CheckVersionService.class, check).create().startCommand(0, 1);
		File described = new File(StorageUtil.getAppRootCacheDir(), "version_immu.txt");
		waitFor(described::isFile, 10000, "the version description kept");
		welcome.finish();
		// The empty loop drains every activity the first start queued. Afterwards next and the
		// final null check see only the second start's.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what that start went on to (the login) is left behind
		}

		// the next start: this version is below the supported minimum, only the update is offered
		welcome = AppHost.start(WelcomeActivity.class, new Intent());
		LatestVersionActivity latest = next(welcome, LatestVersionActivity.class);
		assertEquals("旧版本已停止服务，请升级", dialogMessage());
		// it can't be put aside: update or quit
		assertFalse(shadowOf(dialog()).isCancelable());
		tapDialog(false); // quit
		assertTrue(latest.isFinishing());
		assertTrue(welcome.isFinishing());
		// Quitting finishes both screens and starts nothing else.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void theSameVersionIsNotNewer() throws Exception {
		StubServer server = server();
		// the app is version code 1
		server.publishVersion(1, "1.0", 1, "当前版本");
		login(STUDENT, STUDENT_PWD);
		MainActivity main = openMyTab();
		MySettingActivity settings = checkFromSettings(main);
		// Polls the latest toast, since an up-to-date version brings a toast rather than a new
		// screen.
		waitFor(() -> settings.getString(R.string.already_new_version).equals(lastToast()), 10000,
				"the answer of the check");
		// No version screen was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
