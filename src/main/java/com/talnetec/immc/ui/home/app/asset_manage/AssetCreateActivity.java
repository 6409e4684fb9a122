/*
 * Provides the screen for creating a new asset or editing an existing one, in edit mode when an
 * Asset arrives in the "asset_obj" extra. Department, integrator, area and building are each
 * chosen from lists fetched in the background on first use and then cached, with each child list
 * keyed by its parent choice. Pictures come back from SelectImageUtil as an EventBus event matched
 * by requesterId, while a video is recorded or picked through an activity result and uploaded at
 * once. The header's right button runs checkForm, then a background task uploads any local
 * pictures, builds one JSON array of pictures plus the video, and calls create or update.
 */
package com.talnetec.immc.ui.home.app.asset_manage;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.AssetsManageBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.jobs.event.UpdateAssetEvent;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.asset_manage.model.Asset;
import com.talnetec.immc.ui.home.app.asset_manage.model.AssetSearchOption;
import com.talnetec.immc.util.ui.video.VideoInFolder;
import com.talnetec.immc.util.ui.video.VideoRecordActivity;
import com.talnetec.immc.util.ui.video.VideoSelectActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Registers itself as the click listener for its own views in init, so every tap is routed through
 * onClick and dispatched on the view id.
 */
public class AssetCreateActivity extends BaseHeaderActivity { //资产新增及编辑
	/**
	 * Shared with the grid adapter, so any change to it must be followed by notifyDataSetChanged.
	 * Local entries carry LoadImageUtil.PREFIX_FILE in picUrl; create and update replace those in
	 * place with the uploaded AttachPic.
	 */
	private ArrayList<AttachPic> attachImageList = new ArrayList<>(); //附件图片列表，包括已有的及新选择的
	/**
	 * Passed to selectImageMultiple as the current selection and swapped for the event's list when
	 * the picker returns.
	 */
	private ArrayList<IImage> addedTempImagelist = new ArrayList<>(); //新选择的本地图片
	private EditText edtModel, edtSn, edtIntegrator, edtRemark, edtAliasRemark, edtDetailLocation;
	private AssetAttachPicAdapter adapter;
	private Asset asset;
	private Calendar calendarStart, calendarEnd;
	private SimpleDateFormat sfDate = new SimpleDateFormat("yyyy:MM:dd");
	/**
	 * Both stay null until their first successful fetch, and null is what makes the click handler
	 * fetch instead of show.
	 */
	private String[] areaArray, deptArray;
	/**
	 * Caches integrator lists per department and building lists per area, so switching back to an
	 * earlier parent choice needs no new request.
	 */
	private HashMap<String, String[]> integratorMap = new HashMap<>();
	private HashMap<String, String[]> buildingMap = new HashMap<>();
	private TextView tvDept, tvArea, tvBuilding, tvServiceStartTime, tvServiceEndTime;
	private ImageView ivVideo, ivDelVideo;
	private RelativeLayout rlVideo;
	private GridView gvImage;
	private String sn;
	private final String EMPTY = "";
	/**
	 * These four hold the current picker choices; they start as "" and init maps empty asset
	 * values to "", which keeps the .equals calls in the choice listeners from meeting null.
	 */
	private String dept = "";
	private String integrator = "";
	private String area = "";
	private String building = "";
	/**
	 * The single attached video; null means none, which setOrUpdateVideoView shows as the add
	 * icon.
	 */
	private AttachVideo videoFile;
	private AssetSearchOption searchOption;
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Id returned by selectImageMultiple; image events carrying any other id are ignored.
	 */
	private long requesterId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asset_create);
		final Intent intent = getIntent();
		// The presence of this extra alone decides edit versus create mode for the whole screen,
		// here and in onClickHeaderRight.
		asset = (Asset) intent.getSerializableExtra("asset_obj");
		if (asset != null) {
			sn = asset.getSn();
			// Existing pictures must be in the list before init passes it to the adapter.
			attachImageList.addAll(asset.getAttachPicList());
			setHeaderCenterTextRes(R.string.asset_edit);
			setHeaderRightTextRes(R.string.save);
		} else {
			sn = intent.getStringExtra("key_string");
			// Kept only so that a successful create can reopen the asset list with the same search
			// option.
			searchOption = (AssetSearchOption) intent.getSerializableExtra("asset_search_option");
			setHeaderCenterTextRes(R.string.asset_creat);
			setHeaderRightTextRes(R.string.create);
		}
		init();
	}


	/**
	 * Opts this screen into EventBus; onSelectImageMultipleResultEvent relies on it to receive
	 * selected images.
	 */
	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	private void init() {
		tvDept = (TextView) findViewById(R.id.tv_ssbm);
		edtIntegrator = (EditText) findViewById(R.id.edt_integrator);
		tvArea = (TextView) findViewById(R.id.tv_area);
		tvBuilding = (TextView) findViewById(R.id.tv_building);
		edtDetailLocation = (EditText) findViewById(R.id.edt_detail_location);
		edtRemark = (EditText) findViewById(R.id.edt_remark);
		edtAliasRemark = (EditText) findViewById(R.id.edt_alias_remark);
		edtModel = (EditText) findViewById(R.id.edt_model);
		edtSn = (EditText) findViewById(R.id.edt_sn);
		tvServiceStartTime = (TextView) findViewById(R.id.tv_service_start);
		tvServiceEndTime = (TextView) findViewById(R.id.tv_service_end);
		gvImage = (GridView) findViewById(R.id.gv_image);
		rlVideo = (RelativeLayout) findViewById(R.id.rl_video);
		ivVideo = (ImageView) findViewById(R.id.iv_video);
		ivDelVideo = (ImageView) findViewById(R.id.iv_del_video);
		// Sizes one square cell as a third of the screen width left after four common margins; for
		// example, a width of 1080 with a margin of 30 gives (1080 - 120) / 3 = 320 px.
		int size = (App.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.common_margin) * 4) / 3;
		// The container and the video image get the same square size, with a params class for each
		// of the two layout types.
		rlVideo.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		layoutParams = new RelativeLayout.LayoutParams(size, size);
		ivVideo.setLayoutParams(layoutParams);
		ivVideo.setOnClickListener(this);
		ivDelVideo.setOnClickListener(this);
		tvServiceStartTime.setOnClickListener(this);
		tvServiceEndTime.setOnClickListener(this);
		findViewById(R.id.tv_choose_integrator).setOnClickListener(this);
		findViewById(R.id.tv_area_click).setOnClickListener(this);
		findViewById(R.id.tv_building_click).setOnClickListener(this);

        edtSn.setText(sn);
		// 如果是修改资产，则给各控件赋原来的值
		Date dateStart, dateEnd;
		if (asset != null) {
			edtRemark.setText(asset.getRemark());
			edtAliasRemark.setText(asset.getAliasRemark());
			edtModel.setText(asset.getModel());
			// Null or empty values from the asset are turned into "", so later comparisons and the
			// "please choose" checks treat both alike.
			dept = (StringUtil.isEmpty(asset.getDept())) ? "" : asset.getDept();
			tvDept.setText(dept);
			integrator = (StringUtil.isEmpty(asset.getIntegrator())) ? "" : asset.getIntegrator();
			edtIntegrator.setText(integrator);
			area = (StringUtil.isEmpty(asset.getArea())) ? "" : asset.getArea();
			tvArea.setText(area);
			building = (StringUtil.isEmpty(asset.getBuilding())) ? "" : asset.getBuilding();
			tvBuilding.setText(building);
			edtDetailLocation.setText(asset.getLocation());
			// The asset stores times in seconds, so they are scaled to milliseconds; for example,
			// 60 becomes 60000. create and update divide by 1000 again.
			dateStart = new Date(asset.getServiceBeginTime() * 1000L);
			dateEnd = new Date(asset.getServiceEndTime() * 1000L);
			// Only the first of the asset's videos is shown and sent back on save; any others are
			// left out of the JSON.
			videoFile = null;
			if (asset.getAttachVideos().size() > 0) {
				videoFile = asset.getAttachVideos().get(0);
			}
		} else {
			// A new asset defaults its department to the current user's college, or "" when that
			// is empty.
			String college = App.getCurrentUser().getCollege();
			if (StringUtil.isEmpty(college)) college = "";
			dept = college;
			tvDept.setText(dept);
			dateStart = new Date(System.currentTimeMillis());
			// Start and end share one Date, so they are equal and the end-before-start check in
			// checkForm passes until the user picks dates.
			dateEnd = dateStart;
		}

		calendarStart = Calendar.getInstance();
		calendarStart.setTime(dateStart);
		// Seconds are zeroed, but hour, minute and milliseconds stay as set; the date pickers
		// change only the day fields, so checkForm compares those kept parts too.
		calendarStart.set(Calendar.SECOND, 0);
		calendarEnd = Calendar.getInstance();
		calendarEnd.setTime(dateEnd);
		calendarEnd.set(Calendar.SECOND, 0);
		tvServiceStartTime.setText(sfDate.format(calendarStart.getTime()));
		tvServiceEndTime.setText(sfDate.format(calendarEnd.getTime()));

		adapter = new AssetAttachPicAdapter(attachImageList, this);
		adapter.setEditable(true);
		gvImage.setAdapter(adapter);

		setOrUpdateVideoView();
	}

	private void setOrUpdateVideoView() {
		if (videoFile == null) {
			ivVideo.setImageResource(R.drawable.icon_add_msg_member);
			ivDelVideo.setVisibility(View.GONE);
		} else {
			ivDelVideo.setVisibility(View.VISIBLE);

			String url = videoFile.getImageUrl();
			if (StringUtil.isEmpty(url)) {
				videoFile.getTempLocalPath();
			}
			LoadImageUtil.loadImage(this, videoFile.getImageUrl(), R.drawable.default_video_icon,
					R.drawable.default_video_icon, ivVideo);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
        // Closes the keyboard before any dialog or picker opens over the form.
        SoftInputUtil.hideSoftKeyboard(edtModel);
		switch (v.getId()) {
			case R.id.tv_ssbm:
				// The first tap fetches the list and opens the dialog from its success callback;
				// later taps use the cached array.
				if (deptArray == null) {
					getDeptList();
				} else {
					showDeptDialog();
				}
				break;
			case R.id.tv_choose_integrator:
				// Integrators depend on the department, so a department must be chosen first; the
				// list is cached under that department.
				if (dept == null || dept.equals("")) {
                    App.Logger.t(this, R.string.please_choose_dept);
				} else {
					if (integratorMap.get(dept) == null) {
						getIntegratorList();
					} else {
						showIntegratorDialog();
					}
				}
				break;
			case R.id.tv_area_click:
				if (areaArray == null) {
					getAreaList();
				} else {
					showAreaDialog();
				}
				break;
			case R.id.tv_building_click:
				// Buildings depend on the area, so an area is required and the list is cached
				// under it.
				if (area.equals("") || area == null) {
                    App.Logger.t(this, R.string.please_choose_area);
				} else {
					if (buildingMap.get(area) == null) {
						getBuildingList();
					} else {
						showBuildingDialog();
					}
				}
				break;
			case R.id.tv_service_start:
				setServiceStartDate();
				break;
			case R.id.tv_service_end:
				setServiceEndDate();
				break;

			case R.id.iv_video:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(R.array.select_video, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							// Request code 34 is what onActivityResult treats as the recording
							// path. An existing video is replaced only after the user confirms.
							case 0: { //录制新视频
								if (videoFile != null) {
									new PromptOkCancel(AssetCreateActivity.this) {
										@Override
										protected void onOk() {
											Intent intent = new Intent(AssetCreateActivity.this,
													VideoRecordActivity.class);
											startActivityForResult(intent, 34);
										}
									}.show(R.string.prompt, R.string.confirm_replace_video);
								} else {
									Intent intent = new Intent(AssetCreateActivity.this, VideoRecordActivity.class);
									startActivityForResult(intent, 34);
								}
								break;
							}
							// Request code 35 marks the folder-selection path; the same replace
							// prompt applies.
							case 1: { //从文件夹中选择
								if (videoFile != null) {
									new PromptOkCancel(AssetCreateActivity.this) {
										@Override
										protected void onOk() {
											Intent intent = new Intent(AssetCreateActivity.this,
													VideoSelectActivity.class);
											startActivityForResult(intent, 35);
										}
									}.show(R.string.prompt, R.string.confirm_replace_video);
								} else {
									Intent intent = new Intent(AssetCreateActivity.this, VideoSelectActivity.class);
									startActivityForResult(intent, 35);
								}
								break;
							}
							default:
								break;
						}
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				break;
			case R.id.iv_del_video:
				// Dropping the reference is enough to leave the video out of the JSON on the next
				// save.
				videoFile = null;
				setOrUpdateVideoView();
				break;
			default:
				break;
		}
	}

	private DialogInterface.OnClickListener chooseDeptLis = new DialogInterface.OnClickListener() {
		// 所属部门
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String selectedStr = deptArray[which];
			// Picking a different department clears the integrator, whose list belongs to the old
			// department; picking the same one keeps it.
			if (!dept.equals(selectedStr)) {
				dept = selectedStr;
				tvDept.setText(dept);
				edtIntegrator.setText("");
				integrator = "";
			}
			// Dismissed explicitly because a single-choice list does not close on its own when an
			// item is tapped.
			dialog.dismiss();
		}
	};

	private void showDeptDialog() {
		// With no match (-1), a plain list is shown; otherwise a radio list opens with the current
		// department checked.
		int index = getIndex(deptArray, dept);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_dept);
		if (index == -1) {
			builder.setItems(deptArray, chooseDeptLis);
		} else {
			builder.setSingleChoiceItems(deptArray, index, chooseDeptLis);
		}
		builder.create().show();
	}

	/*
	 * 获取或更新所有 所属部门 列表
	 */
	private void getDeptList() {
		// Runs the fetch off the UI thread behind the loading view. deptArray is only set on
		// success, so after a failure the next tap fetches again.
		new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {
			@Override
			protected String[] doExecute() throws ZYException, BizFailure {
				return AssetsManageBiz.getDeptList(false);
			}

			@Override
			protected void onExecuteSucceeded(String[] result) {
				deptArray = result;
				showDeptDialog();
			}
		}.execute();
	}

	private DialogInterface.OnClickListener chooseIntegratorLis = new DialogInterface.OnClickListener() {
		// 集成商
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Reads the list cached for the current department, the same array the dialog was
			// built from, so `which` indexes it directly.
			String selectedStr = integratorMap.get(dept)[which];
			if (!integrator.equals(selectedStr)) {
				integrator = selectedStr;
				edtIntegrator.setText(integrator);
			}
			dialog.dismiss();
		}
	};

	private void showIntegratorDialog() {
		// Preselects the current integrator when it appears in this department's cached list.
		int index = getIndex(integratorMap.get(dept), integrator);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_integrator);
		if (index == -1) {
			builder.setItems(integratorMap.get(dept), chooseIntegratorLis);
		} else {
			builder.setSingleChoiceItems(integratorMap.get(dept), index, chooseIntegratorLis);
		}
		builder.create().show();
	}

	/**
	 * Caches the fetched list under the department, then opens the dialog from it.
	 */
	private void getIntegratorList() {
		new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {
			@Override
			protected String[] doExecute() throws ZYException, BizFailure {
				return AssetsManageBiz.getIntegratorList(dept, false);
			}

			@Override
			protected void onExecuteSucceeded(String[] result) {
				integratorMap.put(dept, result);
				showIntegratorDialog();
			}
		}.execute();
	}

	private DialogInterface.OnClickListener chooseAreaLis = new DialogInterface.OnClickListener() {
		// 所属校区
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String selectedStr = areaArray[which];
			// A new area clears the building, since building lists are kept per area.
			if (!area.equals(selectedStr)) {
				area = selectedStr;
				tvArea.setText(area);
				tvBuilding.setText("");
				building = "";
			}
			dialog.dismiss();
		}
	};

	/**
	 * Same preselection rule as the department dialog, applied to areas.
	 */
	private void showAreaDialog() {
		int index = getIndex(areaArray, area);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_area);
		if (index == -1) {
			builder.setItems(areaArray, chooseAreaLis);
		} else {
			builder.setSingleChoiceItems(areaArray, index, chooseAreaLis);
		}
		builder.create().show();
	}

	/**
	 * Fills areaArray on success; on failure it stays null, so the next tap retries.
	 */
	private void getAreaList() {// 获取或更新所有 所属校区 列表
		new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {
			@Override
			protected String[] doExecute() throws ZYException, BizFailure {
				return AssetsManageBiz.getAreaList(false);
			}

			@Override
			protected void onExecuteSucceeded(String[] result) {
				areaArray = result;
				showAreaDialog();
			}
		}.execute();
	}

	private DialogInterface.OnClickListener chooseBuildingLis = new DialogInterface.OnClickListener() {
		// 校区对应的位置列表
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Indexes the building list cached for the current area.
			String selectedStr = buildingMap.get(area)[which];
			if (!building.equals(selectedStr)) {
				building = selectedStr;
				tvBuilding.setText(building);
			}
			dialog.dismiss();
		}
	};

	private void showBuildingDialog() {
		int index = getIndex(buildingMap.get(area), building);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_building);
		if (index == -1) {
			builder.setItems(buildingMap.get(area), chooseBuildingLis);
		} else {
			builder.setSingleChoiceItems(buildingMap.get(area), index, chooseBuildingLis);
		}
		builder.create().show();
	}

	/**
	 * Stores the result under the current area before showing the dialog.
	 */
	private void getBuildingList() {
		new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {
			@Override
			protected String[] doExecute() throws ZYException, BizFailure {
				return AssetsManageBiz.getBuildingList(area, false);
			}

			@Override
			protected void onExecuteSucceeded(String[] result) {
				buildingMap.put(area, result);
				showBuildingDialog();
			}
		}.execute();
	}

	/**
	 * Returns the index of the first exact match, or -1 when value or array is null or nothing
	 * matches; for example, {"A","B"} with "B" gives 1, while "" gives -1 unless the array holds
	 * "".
	 */
	private int getIndex(String[] array, String value) {
		int index = -1;
		if (value == null) {
			return index;
		}
		if (array != null) {
			for (int j = 0; j < array.length; j++) {
				if (array[j].equals(value)) {
					index = j;
					break;
				}
			}
		}
		return index;
	}

	private void setServiceStartDate() {
		// The picker opens on the stored start date. Its month is zero-based, like Calendar.MONTH,
		// so it is copied over without adjustment.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				calendarStart.set(Calendar.YEAR, year);
				calendarStart.set(Calendar.MONTH, monthOfYear);
				calendarStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				tvServiceStartTime.setText(sfDate.format(calendarStart.getTime()));
			}
		}, calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH),
				calendarStart.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	private void setServiceEndDate() {
		// Same as the start picker, applied to the end calendar and its label.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				calendarEnd.set(Calendar.YEAR, year);
				calendarEnd.set(Calendar.MONTH, monthOfYear);
				calendarEnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				tvServiceEndTime.setText(sfDate.format(calendarEnd.getTime()));
			}
		}, calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH),
				calendarEnd.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	private void create() {
		if (checkForm()) {
			new BizDataAsyncTask<Asset>(getSimpleLoadingView()) {
				@Override
				protected Asset doExecute() throws ZYException, BizFailure {
					// Runs in the background. Each picture whose picUrl is not a URL has the file
					// prefix stripped, is uploaded and replaced in the list, so a retry after a
					// partial failure skips those already uploaded.
					for (int i = 0; i < attachImageList.size(); i++) {
						AttachPic pic = attachImageList.get(i);
						if (!StringUtil.isUrl(pic.getPicUrl())) { //上传
							pic = AssetsManageBiz
									.uploadPic(new File(pic.getPicUrl().replace(LoadImageUtil.PREFIX_FILE, "")));
							pic.fuck();
							attachImageList.set(i, pic);
						}
					}
					// Only fields marked with Gson's @Expose are written.
					Gson gson_simple = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
					String imageJsonStr = gson_simple.toJson(attachImageList);
					// The video is spliced into the same JSON array: with pictures "[{p}]" becomes
					// "[{p},{v}]"; with no pictures it becomes "[{v}]".
					if (videoFile != null) {
						if (imageJsonStr.equals("[]")) {
							imageJsonStr = "[" + gson_simple.toJson(videoFile) + "]";
						} else {
							imageJsonStr =
									imageJsonStr.substring(0, imageJsonStr.length() - 1) + "," + gson_simple
											.toJson(videoFile) + "]";
						}
					}
					// An empty array is sent as an empty string instead.
					if (imageJsonStr.equals("[]")) {
						imageJsonStr = "";
					}
					// Dates go back as seconds, the reverse of the scaling in init.
					return AssetsManageBiz
							.create(tvDept.getText().toString(), edtIntegrator.getText().toString().trim(),
									edtModel.getText().toString().trim(), edtRemark.getText().toString(),
									edtSn.getText().toString(), edtAliasRemark.getText().toString(),
									tvArea.getText().toString(), tvBuilding.getText().toString(),
									"", edtDetailLocation.getText().toString().trim(),
									calendarStart.getTimeInMillis() / 1000, calendarEnd.getTimeInMillis() / 1000,
									imageJsonStr);
				}

				@Override
				protected void onExecuteSucceeded(Asset result) {
					// Returns to the asset list with the search option received at launch, then
					// closes this screen.
					Intent intent = new Intent(AssetCreateActivity.this, AssetListActivity.class);
					intent.putExtra("asset_search_option", searchOption);
					startActivity(intent);
					finish();
					App.Logger.t(AssetCreateActivity.this, R.string.asset_create_success);
				}
			}.execute();

		}
	}

	/**
	 * Follows the same upload and JSON steps as create, but sends the asset id and also trims the
	 * alias remark.
	 */
	private void update() {
		if (checkForm()) {
			new BizDataAsyncTask<Asset>(getSimpleLoadingView()) {
				@Override
				protected Asset doExecute() throws ZYException, BizFailure {
					for (int i = 0; i < attachImageList.size(); i++) {
						AttachPic pic = attachImageList.get(i);
						if (!StringUtil.isUrl(pic.getPicUrl())) { //上传
							pic = AssetsManageBiz
									.uploadPic(new File(pic.getPicUrl().replace(LoadImageUtil.PREFIX_FILE, "")));
							pic.fuck();
							attachImageList.set(i, pic);
						}
					}
					Gson gson_simple = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
					String imageJsonStr = gson_simple.toJson(attachImageList);
					if (videoFile != null) {
						if (imageJsonStr.equals("[]")) {
							imageJsonStr = "[" + gson_simple.toJson(videoFile) + "]";
						} else {
							imageJsonStr =
									imageJsonStr.substring(0, imageJsonStr.length() - 1) + "," + gson_simple
											.toJson(videoFile) + "]";
						}
					}
					if (imageJsonStr.equals("[]")) {
						imageJsonStr = "";
					}
					return AssetsManageBiz
							.update(asset.getId(), tvDept.getText().toString(),
									edtIntegrator.getText().toString().trim(),
									edtModel.getText().toString().trim(), edtRemark.getText().toString(),
									edtSn.getText().toString(), edtAliasRemark.getText().toString().trim(),
									tvArea.getText().toString(), tvBuilding.getText().toString(),
									"", edtDetailLocation.getText().toString().trim(),
									calendarStart.getTimeInMillis() / 1000, calendarEnd.getTimeInMillis() / 1000,
									imageJsonStr);
				}

				@Override
				protected void onExecuteSucceeded(Asset result) {
					// Publishes the updated asset on EventBus for any screen that subscribes,
					// rather than starting a new activity.
					EventBus.getDefault().post(new UpdateAssetEvent(result));
					finish();
					App.Logger.t(AssetCreateActivity.this, R.string.asset_update_success);
				}
			}.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes take a VideoInFolder from "video_in_folder" and upload it; a
		// cancelled result changes nothing.
		switch (requestCode) {
			case 34: //录制新视频通路
				if (resultCode == RESULT_OK) {
					VideoInFolder video = (VideoInFolder) data.getSerializableExtra("video_in_folder");
					File file = new File(video.getPath());
					uploadVideo(file);
				}
				break;
			case 35: //选择已有视频通路
				if (resultCode == RESULT_OK) {
					VideoInFolder video = (VideoInFolder) data.getSerializableExtra("video_in_folder");
					File file = new File(video.getPath());
					uploadVideo(file);
				}
				break;
			default:
				break;
		}
	}

	private BizDataAsyncTask<AttachVideo> uploadVideoTask;

	/**
	 * The upload runs as soon as a video is chosen, not at save time. A null result shows a
	 * failure message and keeps the previous video.
	 */
	private void uploadVideo(final File video) { //上传视频，包括从文件夹中选择及录制新视频两种途径
		uploadVideoTask = new BizDataAsyncTask<AttachVideo>(getSimpleLoadingView()) {
			@Override
			protected AttachVideo doExecute() throws ZYException, BizFailure {
				return AssetsManageBiz.uploadVedio(video);
			}

			@Override
			protected void onExecuteSucceeded(AttachVideo result) {
				if (result == null) {
					App.Logger.t(AssetCreateActivity.this, R.string.upload_failure);
				} else {
					// The local path is kept on the uploaded video before it becomes the current
					// one and the thumbnail is refreshed.
					result.setTempLocalPath(video.getAbsolutePath());
					result.fuck();
					videoFile = result;
					setOrUpdateVideoView();
				}
			}
		};
		uploadVideoTask.execute();
	}

	public void onAddImageClick() { //点击添加图像按钮
		// Caps the new selection at 9 minus the asset's existing pictures; for example, an asset
		// with 3 pictures allows 6 more, and a new asset allows 9.
		requesterId = SelectImageUtil.selectImageMultiple(this, addedTempImagelist,
				9 - ((asset == null) ? 0 : asset.getAttachPicList().size()));
	}

	public void onDeleteImageClick(AttachPic attachPic) { //点击删除图像
		// Local pictures are told apart by the file prefix and dropped from the selection;
		// List.remove matches by equals, so the new LocalImage must compare equal to the stored
		// one.
		if (attachPic.getPicUrl().startsWith(LoadImageUtil.PREFIX_FILE)) {
			addedTempImagelist.remove(
					new LocalImage(attachPic.getPicUrl().replace(LoadImageUtil.PREFIX_FILE, "")));
		} else if (asset != null && asset.getAttachPicList().size() > 0) {
			// Remote pictures are removed from the asset's own list so that the rebuild in
			// onSelectImageMultipleResultEvent does not bring them back.
			asset.getAttachPicList().remove(attachPic);
		}
	}

	private boolean checkForm() { //进行新增或更新前检查各项输入
		// Checks run in order: model, then name (the remark field), then end not before start. The
		// first failure shows its message and stops, and only the two text checks move focus.
		boolean valid = false;
		if (StringUtil.isEmpty(edtModel.getText().toString())) {
			edtModel.requestFocus();
            App.Logger.t(this, R.string.please_input_asset_model);
		} else if (StringUtil.isEmpty(edtRemark.getText().toString())) {
			edtRemark.requestFocus();
            App.Logger.t(this, R.string.please_input_asset_name);
		} else if (calendarEnd.getTimeInMillis() < calendarStart.getTimeInMillis()) {
			App.Logger.t(this, R.string.asset_service_time_end_over_start);
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onClickHeaderRight() {
        SoftInputUtil.hideSoftKeyboard(edtModel);
		if (asset != null) {
			update();
		} else {
			create();
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
		// Ignores results requested by another screen.
		if (requesterId == event.getRequesterId()) {
			addedTempImagelist = event.getImageList();
			// Rebuilds the list from scratch: existing remote pictures first, then every selected
			// local image. The new selection fully replaces the previous one.
			attachImageList.clear();
			if (asset != null) {
				if (asset.getAttachPicList().size() > 0) {
					attachImageList.addAll(asset.getAttachPicList());
				}
			}
			for (IImage imageInFolder : addedTempImagelist) {
				String pathForLoader = imageInFolder.getDisplayPath();
				// The display path is used for all three AttachPic values, which keeps the file
				// prefix that create and update use to spot pictures still to be uploaded.
				attachImageList.add(new AttachPic(pathForLoader, pathForLoader, pathForLoader));
			}
			adapter.notifyDataSetChanged();
		}
	}
}
