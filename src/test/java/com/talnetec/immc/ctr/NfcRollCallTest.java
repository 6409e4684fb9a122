/*
 * Runs the NFC roll call through NfcCtrActivity. NFC is declared present and enabled, the course
 * screen's started intent is used to build the activity, and a tag is delivered as a new intent.
 * The test watches the signed count and the signed student's dialog, stops the scan so the other
 * student is marked absent, submits, and reads the newest history entry's results. Every step that
 * waits on background work polls through RollCalls.waitFor.
 */
package com.talnetec.immc.ctr;

import static com.talnetec.immc.ctr.RollCalls.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.nativeapp.ctr.NfcCtrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

/**
 * Job: the teacher picks a course and calls the roll by NFC: the students are fetched, one student
 * touches a campus card (tag id 20 17 01 01 01, read in reversed byte order as "2017010101"), the
 * teacher stops, so the other is marked absent, and submits; the roll call shows in the course's
 * history as an NFC roll call, with each student's result in its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcRollCallTest {

	@Test
	public void nfcRollCallIsStoredAndShownInTheHistoryDetail() throws Exception {
		AppHost.server().reset();
		AppHost.signIn("T1001", "teacher123");
		// NFC is declared both to the shadow adapter and as a package-manager feature before the
		// course screen opens.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);

		Activity mode = openCourse("高等数学");
		// The adapter is enabled for this activity before the NFC button is pressed.
		shadowOf(NfcAdapter.getDefaultAdapter(mode)).setEnabled(true);
		mode.findViewById(R.id.btn_nfc_ctr).performClick();
		// The started intent is checked and then used to build NfcCtrActivity, so the extras the
		// course screen set arrive with it.
		Intent started = shadowOf(mode.getApplication()).getNextStartedActivity();
		assertEquals(NfcCtrActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<NfcCtrActivity> nfc = Robolectric.buildActivity(NfcCtrActivity.class, started).setup();
		NfcCtrActivity a = nfc.get();

		// The first OK starts the session; the count reads 0/2 once both students are fetched.
		a.findViewById(R.id.btn_ok).performClick();
		TextView count = a.findViewById(R.id.tv_nfc_sign_count);
		waitFor(() -> "0/2".equals(count.getText().toString()), "the course's students");
		// The tag arrives through newIntent, as a discovered tag reaches a running activity, with
		// the card id in EXTRA_ID.
		nfc.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag())
				.putExtra(NfcAdapter.EXTRA_ID, new byte[] { 0x01, 0x01, 0x01, 0x17, 0x20 }));
		waitFor(() -> "1/2".equals(count.getText().toString()), "the card signed");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the student who signed shown");
		AlertDialog signed = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog names the student whose card was read, so the card's id has been matched to
		// 2017010101.
		assertEquals("(2017010101)", ((TextView) signed.findViewById(R.id.tv_code)).getText().toString());

		a.findViewById(R.id.btn_ok).performClick();
		// The second OK and its confirmation stop the scan; the student who never signed is then
		// counted absent, 1 in the prompt.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LinearLayout students = a.findViewById(R.id.ll_students_container);
		waitFor(() -> students.getChildCount() == 2, "the students with their results");
		assertEquals(a.getString(R.string.nfc_ctr_absent_prompt, 1),
				((TextView) a.findViewById(R.id.tv_prompt_absent_student)).getText().toString());
		a.findViewById(R.id.btn_ok).performClick();
		// The third OK and its confirmation submit the results.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.isFinishing(), "the roll call sent");
		assertEquals(a.getString(R.string.ctr_finish), ShadowToast.getTextOfLatestToast());

		Map<String, String> status = newestInHistory(mode, R.string.nfc_ctr);
		// Both students are in the detail: 2017010101's name is present and the other is absent.
		assertEquals(2, status.size());
		assertEquals(mode.getString(R.string.ctr_attended), status.get("李明"));
		assertTrue(status.containsValue(mode.getString(R.string.ctr_absent)));
	}
}
