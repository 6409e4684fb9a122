/*
 * Lets the current user sign in to a course only when the device is within 200 metres of the
 * coordinates in the fetched SignInfo. getSignInfo loads the course and position. The sign button
 * sets locating and starts location updates, and onLocationStart shows a non-cancellable progress
 * dialog. The first fresh fix stops updates and either calls sign or reports that the user is too
 * far away. The locating flag lets onResume restart a search that onPause stopped.
 */
package com.talnetec.immc.ui.nativeapp.ctr;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.Installation;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.ZLocationListener;
import cn.ixvaren.android.utils.ZLocationProvider;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.CtrBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.SignInfo;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.widget.CtrLoadingView;

/**
 * 签到
 *
 */
public class SignActivity extends BaseActivity {
	private TextView tvTeacheName;
	private TextView tvCouseName;
	private LinearLayout llCourse;
	private CtrLoadingView loadingView;
	private ZLocationProvider locationProvider;
	private ZLocationListener locationListener;
	/**
	 * Null until getSignInfo gets a non-null result. The sign button does nothing while it is
	 * null, so the location callback never reads it before it is set.
	 */
	private SignInfo signInfo;
	/**
	 * Replaced by a new dialog in onLocationStart for each search, so it always refers to the
	 * latest one.
	 */
	private ProgressDialog pd;
	/**
	 * True from the sign tap until a fresh fix arrives.
	 */
	private boolean locating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		llContentContainer.setBackgroundColor(0xF2FFFFFF);
		init();
	}

	private void init() {
		tvTeacheName = (TextView) findViewById(R.id.tv_teacher_name);
		tvCouseName = (TextView) findViewById(R.id.tv_course_name);
		llCourse = (LinearLayout) findViewById(R.id.ll_course);
		loadingView = (CtrLoadingView) findViewById(R.id.ctr_loading_view_id);
		loadingView.setOnReloadListener(new OnReloadListener() {

			@Override
			public void onReload() {
				getSignInfo();
			}
		});
		findViewById(R.id.btn_sign).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		getSignInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The listener and provider are built once, on the first resume, and kept across later
		// pauses and resumes.
		if (locationListener == null) {
			locationListener = new ZLocationListener() {

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {

				}

				@Override
				public void onProviderEnabled(String provider) {

				}

				@Override
				public void onProviderDisabled(String provider) {

				}

				@Override
				public void onLocationUpdate(Location location,
						ZLocationProvider.LocationType type, boolean isFresh) {
					App.Logger.e("CtrModeAct", "location type:" + type
							+ "--isFresh:" + isFresh);
					double latitude = location.getLatitude();
					double longitude = location.getLongitude();

					// Non-fresh fixes are only logged and the search keeps running. Updates are
					// stopped before the distance decision is made.
					if (isFresh) {
						locating = false;
						locationProvider.stopLocationUpdates();
						if (isNearByTeacher(signInfo.getLatitude(),
								signInfo.getLongitude(), latitude, longitude)) {
							sign();
						} else {
							pd.dismiss();
							new PromptOk(SignActivity.this) {

								@Override
								protected void onOk() {

								}
							}.show(R.string.prompt,
									R.string.prompt_not_near_by_teacher);
						}
					}
				}

				@Override
				public void onLocationStart() {
					pd = new ProgressDialog(SignActivity.this);
					pd.setMessage(getString(R.string.prompt_signning));
					pd.setCancelable(false);
					pd.show();
				}
			};
		}

		if (locationProvider == null) {
			locationProvider = new ZLocationProvider(this, true, true,
					200L, 0f);
		}

		// Restarts a search that onPause interrupted. The old dialog is dismissed first because
		// onLocationStart assigns a new one to pd.
		if (locating) {
			if (pd != null) {
				pd.dismiss();
			}
			locationProvider.startLocationUpdatesWithListener(locationListener);
		}
	}

	/**
	 * Location.distanceBetween writes the distance in metres into results[0]. A user 150 m away
	 * passes; one at exactly 200 m does not.
	 */
	private boolean isNearByTeacher(double startLatitude,
			double startLongitude, double endLatitude, double endLongitude) {
		float[] results = new float[1];
		Location.distanceBetween(startLatitude, startLongitude, endLatitude,
				endLongitude, results);
		App.Logger.e("SIGN", "distance=" + Math.abs(results[0]));
		if (Math.abs(results[0]) < 200f) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Updates stop whenever the screen leaves the foreground. locating stays set so onResume
		// can resume the search.
		locationProvider.stopLocationUpdates();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			back();
			break;

		case R.id.btn_sign:
			// Without SignInfo there is no reference position, so the tap is ignored.
			if (signInfo != null) {
				locating = true;
				locationProvider.startLocationUpdatesWithListener(locationListener);
			}
			break;
		}
	}

	private void getSignInfo() {
		new BizDataAsyncTask<SignInfo>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingView.showForLoading();
				llCourse.setVisibility(View.GONE);
			}

			protected SignInfo doExecute() throws ZYException, BizFailure {
				return CtrBiz.getSignInfo(App.getCurrentUser().getId());
			}

			protected void onExecuteSucceeded(SignInfo result) {
				// A null result means no course needs signing. The error view shows that message
				// and signInfo stays null.
				if(result == null) {
					loadingView.showForError(R.string.no_course_need_sign);
				} else {
					signInfo = result;
					loadingView.hide();
					llCourse.setVisibility(View.VISIBLE);
					tvCouseName.setText(signInfo.getCourseName());
					tvTeacheName.setText(signInfo.getTeacherName());
				}
			}

			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);
				loadingView.showForError();
			}
			
			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				loadingView.showForError();
			}

			@Override
			protected void onNetworkNotAvailable() {
				super.onNetworkNotAvailable();
				loadingView.showForError();
			}

			@Override
			protected void onOperationTimeout() {
				super.onOperationTimeout();
				loadingView.showForError();
			}

		}.execute();
	}

	private void sign() {
		new BizDataAsyncTask<Void>() {

			// onPostExecute runs once the request has finished, so the dialog is closed here
			// rather than only in the success callback.
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				pd.dismiss();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Sends the user id, the ctr id from SignInfo and the installation id for this
				// device.
				CtrBiz.sign(App.getCurrentUser().getId(), signInfo.getCtrId(),
						Installation.id(SignActivity.this));
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				App.Logger.t(SignActivity.this, R.string.sign_success);
				back();
			}

		}.execute();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		finish();
	}

}
