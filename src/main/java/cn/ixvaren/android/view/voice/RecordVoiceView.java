/*
 * Shows a translucent overlay for hold-to-record voice input. setup attaches a touch listener to a
 * controller view. A press shows a spinner and starts ZYVoiceRecorder after 500 ms, and releasing
 * stops or cancels it. Sliding the finger above the controller's top edge swaps the mike prompt
 * for the cancel prompt, and releasing there discards the recording. Recorder callbacks drive the
 * mike level image and, on finish, hide the overlay and pass the duration and file to
 * RecordVoiceViewCallback. Recording can only start after setup, and every use of the callback
 * checks it for null.
 */
package cn.ixvaren.android.view.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.voice.record.ZYVoiceRecorder;

import java.io.File;

@SuppressLint("ClickableViewAccessibility")
public class RecordVoiceView extends RelativeLayout {

	private Context context;
	/**
	 * Screen x and y of the controller's top-left corner; only index 1 is read, as the line above
	 * which a release cancels.
	 */
	private int[] recordControllerRange = new int[2];
	/**
	 * The position is captured on the first touch and reused for every later gesture.
	 */
	private boolean rangeHasInited = false;
	/**
	 * True when the finger lifted before the 500 ms start delay ran, so the pending start shows a
	 * too-short message instead of recording.
	 */
	private boolean cancelRecord;
	/**
	 * Counts presses so a delayed start can tell whether a newer press has replaced it.
	 */
	private int recordPressId;

	private ProgressBar pbPrepareRecord;
	private LinearLayout llMikeView;
	private ImageView ivMike;

	private LinearLayout llCancelView;

	private View recordController;

	private ZYVoiceRecorder recorder;

	public RecordVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Semi-transparent black dims the screen behind the prompts.
		setBackgroundColor(0x77000000);
		// An empty click listener makes the overlay clickable, so touches on it are absorbed
		// instead of reaching views beneath.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// NULL CLICK
			}
		});
		init();
	}

	private void init() {
		initView();
		recorder = new ZYVoiceRecorder();
		recorder.setCallback(new ZYVoiceRecorder.ZYVoiceRecorderCallback() {

			@Override
			public void onUpdateMike(int voiceAmplitude) {
				updateMikeImage(voiceAmplitude);
			}

			@Override
			public void onRemindLeftTime(int leftTime) {
			}

			@Override
			public void onRecordFinished(int recordTime, File audioFile) {
				// Hides the overlay before handing the duration and file to the view's callback.
				setVisibility(View.GONE);
				if (null != callback)
					callback.onRecordFinshed(recordTime, audioFile);
			}

			@Override
			public void onRecordFailure() {
				// A duration of 0 is the short Toast length.
				Toast.makeText(context, R.string.msg_record_failure_and_open_record_permission, 0).show();
			}
		});
	}

	private void initView() {
		// All three prompts are centred and start hidden; the touch handling decides which one
		// shows.
		pbPrepareRecord = new ProgressBar(context);
		int pbSize = DensityUtil.dip2px(context, 55);
		LayoutParams rlpPb = new LayoutParams(pbSize, pbSize);
		rlpPb.addRule(RelativeLayout.CENTER_IN_PARENT);
		pbPrepareRecord.setLayoutParams(rlpPb);
		pbPrepareRecord.setVisibility(View.GONE);
		addView(pbPrepareRecord);

		llMikeView = new LinearLayout(context);
		llMikeView.setGravity(Gravity.CENTER);
		llMikeView.setOrientation(LinearLayout.VERTICAL);
		LayoutParams rlpMike = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlpMike.addRule(RelativeLayout.CENTER_IN_PARENT);
		llMikeView.setLayoutParams(rlpMike);
		llMikeView.setVisibility(View.GONE);
		ivMike = new ImageView(context);
		ivMike.setImageResource(R.drawable.mike_1);
		llMikeView.addView(ivMike);

		TextView tvMikePrompt = new TextView(context);
		tvMikePrompt.setTextColor(0xffffffff);
		tvMikePrompt.setGravity(Gravity.CENTER);
		tvMikePrompt.setText(R.string.move_up_cancel_send);
		llMikeView.addView(tvMikePrompt);
		addView(llMikeView);

		llCancelView = new LinearLayout(context);
		llCancelView.setGravity(Gravity.CENTER);
		llCancelView.setOrientation(LinearLayout.VERTICAL);
		LayoutParams rlpCancel = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlpCancel.addRule(RelativeLayout.CENTER_IN_PARENT);
		llCancelView.setLayoutParams(rlpCancel);
		llCancelView.setVisibility(View.GONE);
		ImageView ivCancel = new ImageView(context);
		ivCancel.setImageResource(R.drawable.cancel_record);
		llCancelView.addView(ivCancel);

		TextView tvCancelPrompt = new TextView(context);
		tvCancelPrompt.setTextColor(0xffffffff);
		tvCancelPrompt.setGravity(Gravity.CENTER);
		tvCancelPrompt.setText(R.string.up_cancel_send);
		llCancelView.addView(tvCancelPrompt);
		addView(llCancelView);
	}

	public void setup(View controller) {
		recordController = controller;
		recordController.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!rangeHasInited)
					initRecordBtnRange();

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						if (!recorder.isRecording()) {
							cancelRecord = false;
							// Example: a press with id 3 released at 200 ms and a new press with
							// id 4 at 300 ms make the first delayed start see 3 != 4, so it only
							// shows the too-short message.
							final int pressId = ++recordPressId;
							if (null != callback)
								callback.onPreRecord();
							// The spinner shows while the delayed start is pending; the mike and
							// cancel prompts stay hidden until recording begins.
							setVisibility(View.VISIBLE);
							pbPrepareRecord.setVisibility(View.VISIBLE);
							llMikeView.setVisibility(View.GONE);
							llCancelView.setVisibility(View.GONE);
							recordController.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (cancelRecord || pressId != recordPressId) {
										Toast.makeText(context, R.string.record_duration_too_sort, Toast.LENGTH_SHORT).show();
									} else {
										recorder.startRecord();
										// The prompt swap is posted as a separate message, so it
										// runs after startRecord has returned.
										new Handler().post(new Runnable() {

											@Override
											public void run() {
												pbPrepareRecord.setVisibility(View.GONE);
												llMikeView.setVisibility(View.VISIBLE);
											}
										});
									}
								}
							}, 500);
						}
						break;
					}
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (null != callback)
							callback.onPostRecord();
						setVisibility(View.GONE);
						// Releasing above the controller's top edge discards the recording, and
						// releasing on or below it keeps it; with the top at y=1500, lifting at
						// rawY 1200 cancels and at 1550 stops.
						if (recorder.isRecording()) {
							if (event.getRawY() < recordControllerRange[1])
								recorder.cancelRecord();
							else
								recorder.stopRecord();
						} else {
							// Not yet recording means the 500 ms delay is still pending, so this
							// flag makes the delayed start give up.
							if (!cancelRecord)
								cancelRecord = true;
						}
						break;
					case MotionEvent.ACTION_MOVE: {
						// Sliding toggles between the mike and cancel prompts only while
						// recording, using the same edge as the release check.
						if (recorder.isRecording()) {
							if (event.getRawY() < recordControllerRange[1]) {
								llMikeView.setVisibility(View.GONE);
								llCancelView.setVisibility(View.VISIBLE);
							} else {
								llMikeView.setVisibility(View.VISIBLE);
								llCancelView.setVisibility(View.GONE);
							}
						}
						break;
					}
					default:
						break;
				}
				// Returning true for every event keeps the gesture on the controller, so its MOVE
				// and UP events arrive here.
				return true;
			}
		});
	}

	/**
	 * getLocationOnScreen fills the array with screen coordinates, matching the getRawY values
	 * compared against it.
	 */
	private void initRecordBtnRange() {
		recordController.getLocationOnScreen(recordControllerRange);
		rangeHasInited = true;
	}

	/**
	 * Maps amplitude to one of seven level images in roughly doubling bands; 250 shows mike_2,
	 * 1000 shows mike_3, 30000 shows mike_7, and zero or negative values show mike_1.
	 */
	private void updateMikeImage(int volume) {
		if (volume == 0)
			ivMike.setImageResource(R.drawable.mike_1);
		else if (volume < 200.0)
			ivMike.setImageResource(R.drawable.mike_1);
		else if (volume >= 200.0 && volume < 400)
			ivMike.setImageResource(R.drawable.mike_2);
		else if (volume >= 400.0 && volume < 800)
			ivMike.setImageResource(R.drawable.mike_2);
		else if (volume >= 800.0 && volume < 1600)
			ivMike.setImageResource(R.drawable.mike_3);
		else if (volume >= 1600.0 && volume < 3200)
			ivMike.setImageResource(R.drawable.mike_3);
		else if (volume >= 3200.0 && volume < 5000)
			ivMike.setImageResource(R.drawable.mike_4);
		else if (volume >= 5000.0 && volume < 7000)
			ivMike.setImageResource(R.drawable.mike_4);
		else if (volume >= 7000.0 && volume < 10000.0)
			ivMike.setImageResource(R.drawable.mike_5);
		else if (volume >= 10000.0 && volume < 14000.0)
			ivMike.setImageResource(R.drawable.mike_5);
		else if (volume >= 14000.0 && volume < 17000.0)
			ivMike.setImageResource(R.drawable.mike_6);
		else if (volume >= 17000.0 && volume < 20000.0)
			ivMike.setImageResource(R.drawable.mike_6);
		else if (volume >= 20000.0 && volume < 24000.0)
			ivMike.setImageResource(R.drawable.mike_7);
		else if (volume >= 24000.0 && volume < 28000.0)
			ivMike.setImageResource(R.drawable.mike_7);
		else if (volume >= 28000.0)
			ivMike.setImageResource(R.drawable.mike_7);
	}

	private RecordVoiceViewCallback callback;

	public void setCallback(RecordVoiceViewCallback callback) {
		this.callback = callback;
	}

	/**
	 * 录音视图的回调
	 */
	public interface RecordVoiceViewCallback {
		/**
		 * onPreRecord fires on each press that starts the delay, and onPostRecord on every release
		 * or cancel, even one too short to record.
		 */
		void onPreRecord();

		/**
		 * Called only when the recorder reports a finished recording, after the overlay is hidden.
		 */
		void onRecordFinshed(int duration, File audioFile);

		void onPostRecord();
	}
}
