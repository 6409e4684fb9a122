/*
 * Runs an NFC roll call for one course: it fetches the course's student list, then, while counting
 * is active, turns each tapped MIFARE Classic card into a hex ID, resolves it on the server to a
 * student ID and marks that student attended (status 0). The OK button drives the phases. The
 * first tap loads the list, and counting starts once it arrives. A tap while counting asks to
 * stop, which marks unhandled students absent and shows a per-student list whose buttons can
 * change each status. A tap after finishing submits the handled students as JSON. Card taps reach
 * onNewIntent through foreground dispatch, which onResume enables and onPause disables. Shared
 * state is studentList (null until loaded), the isNfcCtrring and nfcCtrFinished phase flags, and
 * isFecthingCardInfo, which allows one card lookup at a time.
 */
package com.talnetec.immc.ui.nativeapp.ctr;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.CtrBiz;
import com.talnetec.immc.api.biz.OrgStructBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Course;
import com.talnetec.immc.model.Student;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.widget.CtrLoadingView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class NfcCtrActivity extends BaseActivity {
	/**
	 * Length in milliseconds of one 720-degree spin of the loading icon, so with the linear
	 * interpolator it turns at a steady 144 degrees per second.
	 */
	static final int ROTATION_ANIMATION_DURATION = 5000;
	/**
	 * Read from the "course" intent extra; its ID and type select the students to fetch and its ID
	 * keys the final submit.
	 */
	private Course course;
	private ImageView ivLoading;
	private ScrollView scrollView;

	private Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
	private Animation mRotateAnimation;

	/**
	 * Set by checkNfc; together with nfcOpened it decides whether the OK button works and whether
	 * leaving asks for confirmation.
	 */
	private boolean hasNfcModule;
	private boolean nfcOpened;
	private TextView tvNfcInfo;

	private TextView tvNfcSignCount;
	/**
	 * Number of cards successfully matched to a student; when it reaches studentList.size()
	 * counting ends on its own.
	 */
	private int nfcSignCount;

	private LinearLayout llStudentsContainer;
	private TextView tvAbsentPrompt;
	/**
	 * True from startNfcCtr until stopNfcCtr or the last student signs; onNewIntent ignores every
	 * card while it is false.
	 */
	private boolean isNfcCtrring;
	/**
	 * Once true, the OK button submits instead of starting or stopping a session.
	 */
	private boolean nfcCtrFinished;

	private LayoutTransition transition;
	private ObjectAnimator apperaingAnimator;

	/**
	 * Stays null until getStudentList succeeds; onClick and back() treat null as "nothing loaded
	 * yet".
	 */
	private List<BaseModel> studentList = null;

	private Button btnOk;

	private NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	private View content;

	/**
	 * Guards against overlapping lookups: set when sign() starts and cleared only after the lookup
	 * fails, finds no student, or the avatar load finishes.
	 */
	private boolean isFecthingCardInfo;
	private CtrLoadingView loadingView;

	private AlertDialog dialog;

	/**
	 * Any message dismisses the dialog currently held in the field; showSignResultDialog posts one
	 * two seconds after showing it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();

			}
		}

	};
	/**
	 * These three counters are recomputed by countStudentsStatus just before the submit prompt
	 * shows them.
	 */
	private int unAttenedCount;
	private int attenedCount;
	private int unHandleCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc_ctr);
		// ARGB colour: white with alpha 0xF2, so the background is almost opaque.
		llContentContainer.setBackgroundColor(0xF2FFFFFF);
		init();
	}

	private void init() {
		course = (Course) getIntent().getSerializableExtra("course");
		content = findViewById(R.id.ll);
		loadingView = (CtrLoadingView) findViewById(R.id.ctr_loading_view_id);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		ivLoading = (ImageView) findViewById(R.id.iv_loading);
		tvNfcInfo = (TextView) findViewById(R.id.tv_ctr_info);
		tvNfcSignCount = (TextView) findViewById(R.id.tv_nfc_sign_count);
		llStudentsContainer = (LinearLayout) findViewById(R.id.ll_students_container);
		tvAbsentPrompt = (TextView) findViewById(R.id.tv_prompt_absent_student);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		btnOk = (Button) findViewById(R.id.btn_ok);
		// The button stays inert until checkNfc finds an enabled adapter and attaches the click
		// listener.
		btnOk.setClickable(false);

		// The layout transition and its animator are needed by moveItemToBottom, which the row
		// buttons only call on the same API level or higher.
		if (Build.VERSION.SDK_INT >= 11) {
			transition = new LayoutTransition();
			llStudentsContainer.setLayoutTransition(transition);
			// The animator has no target and placeholder values; LayoutTransition applies it to
			// the view being added, and moveItemToBottom sets the real start offset each time.
			apperaingAnimator = ObjectAnimator.ofFloat(null, "translationY",
					0);
		}

		// After a failed load the loading view offers a reload, which simply repeats the fetch.
		loadingView.setOnReloadListener(new OnReloadListener() {

			@Override
			public void onReload() {
				getStudentList();
			}
		});

		// initNfc only builds the dispatch parameters; checkNfc then obtains the adapter that
		// onResume needs, and onResume runs after onCreate.
		initNfc();
		checkNfc();
	}

	private void checkNfc() {
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		if (mAdapter == null) {
			tvNfcInfo.setText(R.string.no_nfc);
		} else {
			hasNfcModule = true;

			// When the adapter exists but is disabled, nfcOpened stays false and the OK button
			// keeps no listener.
			if (!mAdapter.isEnabled()) {
				tvNfcInfo.setText(R.string.nfc_not_open);
			} else {
				nfcOpened = true;
				btnOk.setClickable(true);
				btnOk.setOnClickListener(this);
			}
		}
	}

	private void initNfc() {
		// The PendingIntent targets this same activity with SINGLE_TOP, so a discovered tag is
		// delivered to onNewIntent of the running instance instead of starting a new one.
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);

		try {
			// The wildcard MIME type lets the filter match any tag data; an exception here ends
			// startup with a RuntimeException.
			ndef.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
			throw new RuntimeException("fail", e);
		}
		mFilters = new IntentFilter[] { ndef, };

		// Only tags exposing MIFARE Classic technology are routed to this activity.
		mTechLists = new String[][] { new String[] { MifareClassic.class
				.getName() } };
	}

	private void startNfcCtr() {
		// Rotation pivots on the view's centre (0.5 of its own width and height) and repeats
		// forever until clearAnimation is called.
		mRotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);

		ivLoading.startAnimation(mRotateAnimation);

		tvNfcInfo.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
		// While counting, the student list is hidden and only the spinner and sign count show.
		scrollView.setVisibility(View.GONE);

		btnOk.setText(R.string.stop_nfc);

		isNfcCtrring = true;

		// Shows progress as "signed/total", for example "0/30" right after loading 30 students.
		tvNfcSignCount.setText(new StringBuilder()
				.append(nfcSignCount)
				.append("/")
				.append(studentList.size()).toString());
	}

	private void stopNfcCtr() {
		// Rebuilds the list so absent students come first: each one is inserted at index 0, which
		// also reverses their relative order.
		List<BaseModel> newStudentList = new ArrayList<BaseModel>();
		int count = 0;
		for (BaseModel baseModel : studentList) {
			Student stu = (Student) baseModel;

			// Every student no card matched (status -1) becomes absent (1) when counting stops.
			// Example: [A(-1), B(0), C(1)] becomes [C, A, B] with count 2.
			if (stu.getStatus() == -1) {
				stu.setStatus(1);
			}

			if (stu.getStatus() == 1) {
				newStudentList.add(0, stu);
				count++;
			} else {
				newStudentList.add(stu);
			}
		}

		studentList = newStudentList;

		isNfcCtrring = false;
		nfcCtrFinished = true;
		content.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		// Stops the infinite rotation started in startNfcCtr.
		ivLoading.clearAnimation();

		btnOk.setText(R.string.submit);
		// The prompt shows how many students ended up absent.
		tvAbsentPrompt.setText(getString(R.string.nfc_ctr_absent_prompt,
				count));
		// Rows are added to the container without clearing it, and stopping a session is the only
		// caller.
		initStudentView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Foreground dispatch is active only while the activity is resumed, so cards are only
		// delivered to the visible screen.
		if (mAdapter != null) {
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters,
					mTechLists);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAdapter != null) {
			mAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (!isNfcCtrring) {
			return;
		}

		if (!isFecthingCardInfo) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			// The ID is upper-cased so it compares equal to IDs stored by earlier successful
			// signs.
			final String cardId = getCardId(intent).toUpperCase();
			App.Logger.e("NFC", "CARD_ID=" + cardId);

			//检索卡ID在不在成员表中
			for (BaseModel bm : studentList) {
				Student stu = (Student)bm;

				// A card whose ID is already stored on a student was signed earlier in this
				// session, so it is refused with the not_in_this_course message and never counted
				// twice.
				if (stu.getCardId() != null && stu.getCardId().equals(cardId)) {
					App.Logger.t(this, R.string.not_in_this_course,
							1000);
					return;
				}
			}

			sign(cardId);
		} else {
			App.Logger.t(this,
					R.string.is_processing_last_request_please_waitting,
					1000);
		}
	}

	private void sign(final String cardId) {
		// Only the result handlers below touch views and studentList; doExecute just asks the
		// server which student owns the card.
		new BizDataAsyncTask<String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				isFecthingCardInfo = true;
				getSimpleLoadingView().show();
			}

			@Override
			protected String doExecute() throws ZYException,
					BizFailure {
				String result = OrgStructBiz.getCardInfo(cardId);

				return result;
			}

			@Override
			protected void onExecuteSucceeded(String result) {
				for (BaseModel bm : studentList) {
					Student stu = (Student) bm;
					// The server reply is compared with each student's ID; the first match is
					// marked attended and remembers the card for duplicate checks.
					if (stu.getId().equals(result)) {
						stu.setStatus(0);
						stu.setCardId(cardId);

						final Student student = stu;
						// The avatar is loaded only so the result dialog can show it; both
						// listener callbacks end the lookup, so isFecthingCardInfo stays true
						// until the image loads or fails.
						Glide.with(NfcCtrActivity.this)
								.load(stu.getFace())
								.listener(
										new RequestListener<String, GlideDrawable>() {

											@Override
											public boolean onResourceReady(
													GlideDrawable resource,
													String model,
													Target<GlideDrawable> target,
													boolean isFromMemoryCache,
													boolean isFirstResource) {
												getSimpleLoadingView().hide();
												isFecthingCardInfo = false;
												showSignResultDialog(student,
														resource);
												// Returning false leaves Glide to pass the resource
												// on to the empty SimpleTarget as usual.
												return false;
											}

											@Override
											public boolean onException(
													Exception e,
													String model,
													Target<GlideDrawable> target,
													boolean isFirstResource) {
												getSimpleLoadingView().hide();
												isFecthingCardInfo = false;
												showSignResultDialog(student,
														null);
												return false;
											}
										}).into(new SimpleTarget<GlideDrawable>() {

											// the listener above consumes the result
											@Override
											public void onResourceReady(
													GlideDrawable resource,
													GlideAnimation<? super GlideDrawable> glideAnimation) {
											}
										});
						nfcSignCount++;
						// The last student signing ends the session directly, showing the all-ok
						// text and switching the button to submit without building the row list.
						if (nfcSignCount == studentList.size()) {
							content.setVisibility(View.GONE);
							tvNfcInfo.setVisibility(View.VISIBLE);
							tvNfcInfo.setText(R.string.nfc_ctr_all_ok_please_submit);
							btnOk.setText(R.string.submit);
							ivLoading.clearAnimation();
							isNfcCtrring = false;
							nfcCtrFinished = true;
						} else {
							tvNfcSignCount.setText(new StringBuilder()
									.append(nfcSignCount)
									.append("/").append(studentList.size())
									.toString());
						}
						return;
					}
				}

				// The card resolved to a student who is not in this list.
				App.Logger.t(NfcCtrActivity.this,
						R.string.not_in_this_course, 1000);
				isFecthingCardInfo = false;
				getSimpleLoadingView().hide();
			}

			@Override
			protected void onOperationTimeout() {
				super.onOperationTimeout();
				getSimpleLoadingView().hide();
				isFecthingCardInfo = false;
				App.Logger.t(NfcCtrActivity.this,
						R.string.sign_failure, 1000);
			}

			@Override
			protected void onExecuteException(ZYException exception) {
				getSimpleLoadingView().hide();
				isFecthingCardInfo = false;
				App.Logger.t(NfcCtrActivity.this,
						R.string.sign_failure, 1000);
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				getSimpleLoadingView().hide();
				isFecthingCardInfo = false;
				// A business failure is reported as missing card data, unlike a timeout or
				// exception.
				App.Logger.t(NfcCtrActivity.this,
						R.string.no_card_data, 1000);
			}

		}.execute();
	}

	private void showSignResultDialog(Student student, Drawable drawable) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.sign_success);
		View contenet = View.inflate(this, R.layout.sign_result_prompt_view,
				null);

		ImageView iv = (ImageView) contenet.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) contenet.findViewById(R.id.tv_name);
		TextView tvCode = (TextView) contenet.findViewById(R.id.tv_code);

		tvName.setText(student.getName());
		// The student ID is shown in brackets, for example "(1024)".
		tvCode.setText("(" + student.getId() + ")");

		if (drawable == null) {
			iv.setImageResource(R.drawable.default_avatar);
		} else {
			iv.setImageDrawable(drawable);
		}

		b.setView(contenet);
		dialog = b.create();
		dialog.show();
		// The dialog closes itself after two seconds; a new card tap in onNewIntent may dismiss it
		// sooner.
		handler.sendEmptyMessageDelayed(100, 2000);
	}

	private void getStudentList() {
		new BizDataAsyncTask<List<BaseModel>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingView.showForLoading();
				scrollView.setVisibility(View.GONE);
				tvNfcInfo.setVisibility(View.GONE);
			}

			@Override
			protected List<BaseModel> doExecute() throws ZYException,
					BizFailure {
				// The last argument is passed as 0 to the random-students query.
				return CtrBiz.retrieveRandomCtrStudents(course.getId(),
						course.getType(), 0);
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				loadingView.hide();
				scrollView.setVisibility(View.VISIBLE);
				studentList = result;
				// Counting starts only once the list has arrived, because startNfcCtr reads its
				// size.
				startNfcCtr();
			}

			@Override
			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);
				// Each failure path shows the error state, whose reload listener retries the
				// fetch.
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

	private void initStudentView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		for (BaseModel model : studentList) {
			final Student student = (Student) model;

			LinearLayout llItem = (LinearLayout) View.inflate(this,
					R.layout.item_auto_ctr_student, null);
			TextView tvName = (TextView) llItem.findViewById(R.id.tv_name);
			TextView tvId = (TextView) llItem
					.findViewById(R.id.tv_student_id);
			Button btnAttented = (Button) llItem
					.findViewById(R.id.btn_attented);
			Button btnUnAttented = (Button) llItem
					.findViewById(R.id.btn_unattented);

			tvName.setText(student.getName());
			tvId.setText("(" + student.getId() + ")");

			btnAttented.setTag(student);
			btnAttented.setOnClickListener(attentedBtnClickLis);
			btnUnAttented.setTag(student);
			btnUnAttented.setOnClickListener(unattentedBtnClickLis);

			// Every row is marked selected, whatever its status.
			llItem.setSelected(true);
			// Attended rows highlight the attended button; absent rows highlight the absent button
			// with the same highlight drawable.
			if (student.getStatus() == 0) {
				llItem.setSelected(true);
				btnAttented
						.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
			} else if (student.getStatus() == 1) {
				btnUnAttented
						.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
			}
			llStudentsContainer.addView(llItem, lp);
		}
	}

	private View.OnClickListener attentedBtnClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Student student = (Student) v.getTag();
			// A status -1 student becomes attended, and the row animates to the bottom. An absent
			// student switches to attended, and the absent button is reset to its normal look. A
			// student already attended is left unchanged.
			if (student.getStatus() == -1) {
				((ViewGroup) v.getParent()).setSelected(true);
				student.setStatus(0);
				v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					moveItemToBottom(v);
			} else if (student.getStatus() == 1) {
				student.setStatus(0);
				v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
				((ViewGroup) v.getParent()).findViewById(R.id.btn_unattented)
						.setBackgroundResource(
								R.drawable.btn_student_state_absent_selector);
			}
		}
	};

	private View.OnClickListener unattentedBtnClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Student student = (Student) v.getTag();
			// Mirrors the attended listener: status -1 becomes absent and moves the row, while
			// attended switches to absent and restores the attended button to its green look.
			if (student.getStatus() == -1) {
				((ViewGroup) v.getParent()).setSelected(true);
				student.setStatus(1);
				v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					moveItemToBottom(v);
			} else if (student.getStatus() == 0) {
				student.setStatus(1);
				v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
				((ViewGroup) v.getParent()).findViewById(R.id.btn_attented)
						.setBackgroundResource(R.drawable.ctr_btn_green_selector);
			}
		}
	};

	/**
	 * Both location arrays are reused by every moveItemToBottom call to hold window coordinates.
	 */
	private int[] startLocation = new int[2];

	private int[] endLocation = new int[2];

	private void moveItemToBottom(View item) {
		LinearLayout itemParent = (LinearLayout) item.getParent();

		// Takes the window position of the current last row and of the moved row to work out how
		// far the row travels.
		llStudentsContainer.getChildAt(llStudentsContainer.getChildCount() - 1)
				.getLocationInWindow(endLocation);
		itemParent.getLocationInWindow(startLocation);

		// The re-added row starts offset by its old position minus the last row's position and
		// animates to 0. Example: a row at y=200 moving below a last row at y=800 starts at -600
		// and slides down into place.
		apperaingAnimator.setFloatValues(startLocation[1] - endLocation[1], 0);
		transition.setAnimator(LayoutTransition.APPEARING, apperaingAnimator);

		// Removing and re-adding the row at the end triggers the APPEARING transition configured
		// just above.
		llStudentsContainer.removeView(itemParent);
		llStudentsContainer.addView(itemParent, llStudentsContainer
				.getChildCount());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				back();
				break;

			case R.id.btn_ok:
				// The NFC checks run first, and the session state is examined only when a usable
				// adapter is present.
				if (!hasNfcModule) {
					App.Logger.t(this, R.string.no_nfc);
					return;
				}

				if (!nfcOpened) {
					App.Logger.t(this, R.string.nfc_not_open);
					return;
				}

				if (studentList == null) {
					getStudentList();
				} else {
					// Stopping asks for confirmation, because it turns every student not yet
					// signed into absent.
					if (isNfcCtrring) {
						new PromptOkCancel(this) {

							@Override
							protected void onOk() {
								stopNfcCtr();
							}
						}.show(R.string.finish_nfc_prompt);
					} else if (nfcCtrFinished) {
						commit();
					}
				}
				break;

			default:
				break;
		}
	}

	private void commit() {
		// The counts must be fresh before the prompt message is formatted with total, attended,
		// absent and unhandled figures.
		countStudentsStatus();

		new PromptOkCancel(this) {

			@Override
			protected void onOk() {
				doCommit();
			}

		}.show(getString(R.string.random_ctr_prompt_msg, studentList.size(),
				attenedCount, unAttenedCount, unHandleCount));
	}

	// status: -1 unhandled, 0 attended, 1 absent
	private void countStudentsStatus() {
		unHandleCount = 0;
		unAttenedCount = 0;
		attenedCount = 0;

		for (BaseModel student : studentList) {
			int status = ((Student) student).getStatus();
			switch (status) {
			case -1:
				unHandleCount++;
				break;

			case 0:
				attenedCount++;
				break;

			case 1:
				unAttenedCount++;
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Collects every student whose status is not -1, so both attended and absent students are
	 * submitted.
	 */
	private List<BaseModel> getHandledStudents() {
		List<BaseModel> unAttenedList = new ArrayList<BaseModel>();

		for (BaseModel student : studentList) {
			if (((Student) student).getStatus() != -1) {
				unAttenedList.add(student);
			}
		}

		return unAttenedList;
	}

	private String genUnAttenedStudentIdsString(List<BaseModel> unAttenedList) {
		Gson gson = new GsonBuilder().create();
		// Serializes each whole model object with Gson's default settings into a JSON array, not
		// just an ID field.
		return gson.toJson(unAttenedList);
	}

	private void doCommit() {
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException,
					BizFailure {
				List<BaseModel> unAttenedStudents = getHandledStudents();
				String students;
				// An empty selection is sent as the literal JSON array "[]".
				if (unAttenedStudents.size() == 0) {
					students = "[]";
				} else {
					students = genUnAttenedStudentIdsString(unAttenedStudents);
				}

				CtrBiz.commitNfcCtrResult(course.getId(), students);

				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				App.Logger.t(NfcCtrActivity.this, R.string.ctr_finish);
				// The activity closes only after the server accepts the result, using the same
				// exit animation as doBack.
				finish();
				overridePendingTransition(R.anim.none,
						R.anim.top_to_bottom);
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void back() {
		if (!hasNfcModule) {
			doBack();
		} else {
			if (!nfcOpened) {
				doBack();
			} else {
				// Leaving needs no confirmation only before any list was loaded; once a session
				// has started or finished, the user must confirm.
				if (!isNfcCtrring && studentList == null) {
					doBack();
				} else {
					new PromptOkCancel(this) {

						@Override
						protected void onOk() {
							doBack();
						}
					}.show(R.string.prompt,
							R.string.cancel_nfc_ctr_prompt);
				}
			}
		}
	}

	private void doBack() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}

	private String getCardId(Intent intent) {
		// The tag's raw ID bytes come from the NfcAdapter.EXTRA_ID extra of the dispatched intent.
		byte[] id = intent
				.getByteArrayExtra(NfcAdapter.EXTRA_ID);

		return bytesToHexString(id);
	}

	private String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		// A missing or empty ID yields null instead of an empty string.
		if (src == null || src.length <= 0) {
			return null;
		}

		char[] buffer = new char[2];
		// Bytes are read from last to first, so the hex text is in reversed byte order. Example:
		// {0x12, 0xAB} gives "ab12", which the caller upper-cases to "AB12".
		for (int i = src.length - 1; i >= 0; i--) {
			// Masking after the unsigned shift keeps each nibble in 0..15 even for negative bytes,
			// and Character.forDigit returns lowercase hex digits.
			buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
			buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
			stringBuilder.append(buffer);
		}
		return stringBuilder.toString();
	}

}
