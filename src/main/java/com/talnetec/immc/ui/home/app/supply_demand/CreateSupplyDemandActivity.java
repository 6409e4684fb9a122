/*
 * Lets the user compose a supply or demand post from a category, text and up to nine local images,
 * then uploads the images and publishes the post. The incoming "action" extra chooses the mode: 53
 * is sent as supply and anything else as demand. The values 53 and 54 also select the type-name
 * array, the title and which category picker opens. The picker returns a row index through
 * onActivityResult, which maps it to a category. Image selections arrive as an EventBus event
 * matched by requesterId. publish validates the input, uploads each image, builds a JSON array of
 * the attachments and publishes; on success it posts a creation event and closes.
 */
package com.talnetec.immc.ui.home.app.supply_demand;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.Compress;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.SupplyDemandBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.event.OnPostCreateOneSupplyOrDemandEvent;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.ChooseErShouTypeActivity;
import com.talnetec.immc.ui.model.AddedAttachment;
import com.talnetec.immc.util.ui.image.ImageZoomUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateSupplyDemandActivity extends BaseHeaderActivity {

	/**
	 * Only publish1 assigns this; onDestroy cancels it if set.
	 */
	private BizDataAsyncTask<SupplyDemand> task;

	private TextView tvType;
	/**
	 * Stays null until a picker result arrives, and both publish paths refuse to send while it is
	 * null.
	 */
	private SupplyDemand.SupplyDemandCategory category;
	private EditText edtContent;
	private LinearLayout llAddedImageContainer;
	/**
	 * Images chosen for upload. Its size caps further selection at 9, and the selection event may
	 * replace it wholesale.
	 */
	private ArrayList<IImage> addedTempImagelist = new ArrayList<IImage>();
	/**
	 * Upload results, rebuilt from addedTempImagelist on every publish attempt and read by
	 * genPicJosnStr.
	 */
	private List<AddedAttachment> addedImageList = new ArrayList<AddedAttachment>();
	/**
	 * Id returned by the image selector, used to ignore selection events that belong to other
	 * requesters.
	 */
	private long requesterId;
	private int action;
	/**
	 * Names indexed by the picker's returned position; assigned only for action 53 or 54.
	 */
	private String[] typeNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_supply_demand);
		setHeaderRightTextRes(R.string.send);

		init();
	}

	private void init() {

		// Gives -1 when the extra is absent, which leaves typeNames null and the title unset.
		action = getIntent().getIntExtra("action", -1);
		if (action == 53) {
			//设置类型
			typeNames = getResources().getStringArray(R.array.er_shou_shang_pin);
		} else if (action == 54) {
			typeNames = getResources().getStringArray(R.array.supply_demand_type);
		}
		tvType = (TextView) findViewById(R.id.tv_type);
		edtContent = (EditText) findViewById(R.id.edt_content);
		llAddedImageContainer = (LinearLayout) findViewById(R.id.ll_added_pic_container);
		LinearLayout llType = (LinearLayout) findViewById(R.id.ll_type);
		TextView tvAddImageFromLocal = (TextView) findViewById(R.id.tv_add_image_from_local);
		// Both views route their clicks to this activity's onClick.
		tvAddImageFromLocal.setOnClickListener(this);
		llType.setOnClickListener(this);

		action = getIntent().getIntExtra("action", -1);

		if (action == 53) {
			setHeaderCenterTextRes(R.string.supply_info);
		} else if (action == 54) {
			setHeaderCenterTextRes(R.string.demand_info);
		}
	}

	@Override
	protected void onClickHeaderRight() {
		publish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

		case R.id.ll_type: // 选择分类

			// Both pickers are started with request code 17, which onActivityResult handles.
			if (action == 53) {
				startActivityForResult(new Intent(
						CreateSupplyDemandActivity.this,
						ChooseErShouTypeActivity.class),
						17);
			} else if (action == 54) {
				startActivityForResult(new Intent(
						CreateSupplyDemandActivity.this,
						ChooseSupplyDemandTypeActivity.class),
						17);
			}

			break;

		case R.id.tv_add_image_from_local: // 添加图片
			if (canAddedMoreImages()) {
				requesterId = SelectImageUtil.selectImageMultiple(this,
						addedTempImagelist);
			}
			break;

		default:
			break;
		}

		// Runs after every click, whichever view was tapped.
		SoftInputUtil.hideSoftKeyboard(edtContent);
	}

	/**
	 * Refuses and shows a message once 9 images are held; with 8 it still lets the selector open.
	 */
	private boolean canAddedMoreImages() {
		boolean canAdd = true;
		if (addedTempImagelist.size() >= 9) {
			canAdd = false;
			App.Logger.t(this, R.string.pic_count_out_range);
		}
		return canAdd;
	}

	/**
	 * Adds one thumbnail with a delete button and records the image; deleting the last image hides
	 * the strip.
	 */
	private void setOneSelectedImage(final IImage image) {
		final View view = View.inflate(this, R.layout.item_added_image, null);
		final ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
		final ImageView ivDelete = (ImageView) view
				.findViewById(R.id.iv_delete);

		// The thumbnail is decoded compressed from the image's file path, then clipped.
		ivImage.setImageBitmap(ImageZoomUtil.clipImage(Compress
				.compressPictureToBitmap(App.getAppContext(),
						new File(image.getRealPath()))));

		ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llAddedImageContainer.removeView(view);
				addedTempImagelist.remove(image);
				if (addedTempImagelist.size() == 0) {
					llAddedImageContainer.setVisibility(View.GONE);
				}
			}
		});

		// Each thumbnail is a fixed 98dp square.
		llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 98), DensityUtil.dip2px(this, 98)));
		addedTempImagelist.add(image);
		llAddedImageContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the thumbnail strip from addedTempImagelist, clearing the old views first. Each
	 * delete button removes its own view and image, and deleting the last one hides the strip.
	 */
	private void setSelectedImageList() {
		llAddedImageContainer.removeAllViews();
		if (addedTempImagelist.size() != 0) {
			for (final IImage imageInFolder : addedTempImagelist) {
				final View view = View.inflate(this, R.layout.item_added_image,
						null);
				ImageView ivImage = (ImageView) view
						.findViewById(R.id.iv_image);
				ImageView ivDelete = (ImageView) view
						.findViewById(R.id.iv_delete);

				ivImage.setImageBitmap(ImageZoomUtil.clipImage(Compress
						.compressPictureToBitmap(App.getAppContext(),
								new File(imageInFolder.getRealPath()))));

				ivDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						llAddedImageContainer.removeView(view);
						addedTempImagelist.remove(imageInFolder);
						if (addedTempImagelist.size() == 0) {
							llAddedImageContainer.setVisibility(View.GONE);
						}
					}
				});

				llAddedImageContainer.addView(view,
						new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 98),
								DensityUtil.dip2px(this, 98)));
			}
			if (addedTempImagelist.size() > 0) {
				llAddedImageContainer.setVisibility(View.VISIBLE);
			} else {
				llAddedImageContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Joins each attachment's JSON text into an array string. For attachments A and B the loop
	 * builds "[A,B," and the trailing comma is dropped, giving "[A,B]". A null or empty list gives
	 * "[]".
	 */
	private String genPicJosnStr() {
		if (addedImageList == null || addedImageList.size() == 0) {
			return "[]";
		}
		String picStr = "[";
		for (AddedAttachment item : addedImageList) {
			picStr += (item.getJsonString() + ",");
		}

		return picStr.subSequence(0, picStr.length() - 1) + "]";
	}

	/**
	 * Same publish flow as publish, without the network and trim checks, but it keeps the task in
	 * a field so onDestroy can cancel it.
	 */
	protected void publish1() {
		if (category == null) {
			App.Logger.t(this, R.string.please_choose_type);
		} else if (StringUtil.isEmpty(edtContent.getText().toString())) {
			App.Logger.t(this, R.string.please_input_content);
			edtContent.requestFocus();
		} else {
			task = new BizDataAsyncTask<SupplyDemand>(getSimpleLoadingView()) {

				@Override
				protected SupplyDemand doExecute() throws ZYException,
						BizFailure {
					SupplyDemand.SupplyDemandType actionType;
					if (action == 53) {
						actionType = SupplyDemand.SupplyDemandType.SUPPLY;
					} else {
						actionType = SupplyDemand.SupplyDemandType.DEMAND;
					}
					// Uploads run in order; if one throws, the publish call is never reached.
					addedImageList.clear();
					for (IImage image : addedTempImagelist) {

						AddedAttachment attach = WeiboBiz.uploadPic(new File(
								image.getRealPath()));
						addedImageList.add(attach);
					}
					// The last argument passed to publish is always an empty JSON array.
					String str = "[]";
					return SupplyDemandBiz.publish(category, actionType,
							edtContent.getText().toString(), genPicJosnStr(),
							str);
				}

				@Override
				protected void onExecuteSucceeded(SupplyDemand result) {

					EventBus.getDefault().post(new OnPostCreateOneSupplyOrDemandEvent(result));
					CreateSupplyDemandActivity.this.finish();
				};
			};
			task.execute();
		}
	}

	/**
	 * Checks the network, then the category, then the trimmed text, and starts the
	 * upload-and-publish task only when all three pass. Whitespace-only text counts as empty.
	 */
	private void publish() {

		if (!NetworkDetector.isNetworkAvailable(this)) {
			App.Logger.t(this, R.string.network_not_available);
		} else if (category == null) {
			App.Logger.t(this, R.string.please_choose_type);
		} else {

			String content = edtContent.getText().toString().trim();
			if (StringUtil.isEmpty(content)) {
				App.Logger.t(this, R.string.please_input_content);
				edtContent.requestFocus();
			} else {
				new BizDataAsyncTask<SupplyDemand>(getSimpleLoadingView()) {

					@Override
					protected SupplyDemand doExecute() throws ZYException,
							BizFailure {
						SupplyDemand.SupplyDemandType actionType;
						if (action == 53) {
							actionType = SupplyDemand.SupplyDemandType.SUPPLY;
						} else {
							actionType = SupplyDemand.SupplyDemandType.DEMAND;
						}
						// Images upload one by one before publishing; addedImageList is emptied
						// first, so a second attempt in the same screen starts from a fresh list.
						addedImageList.clear();
						for (IImage image : addedTempImagelist) {

							AddedAttachment attach = WeiboBiz.uploadPic(new File(
									image.getRealPath()));
							addedImageList.add(attach);
						}
						String str = "[]";
						// The attachment JSON is built from the uploads just made, so it matches
						// addedTempImagelist at send time.
						return SupplyDemandBiz.publish(category, actionType,
								edtContent.getText().toString(), genPicJosnStr(),
								str);
					}

					@Override
					protected void onExecuteSucceeded(SupplyDemand result) {
						EventBus.getDefault().post(new OnPostCreateOneSupplyOrDemandEvent(result));
						CreateSupplyDemandActivity.this.finish();
					};
				}.execute();
			}
		}

	}

	/**
	 * Builds AttachPic entries for the local files with the file prefix prepended, using the same
	 * path for all three constructor arguments.
	 */
	protected ArrayList<AttachPic> genMemAttachPics() {
		ArrayList<AttachPic> pics = new ArrayList<AttachPic>();
		for (IImage image : addedTempImagelist) {

			String picPath = LoadImageUtil.PREFIX_FILE + image.getRealPath();

			AttachPic pic = new AttachPic(picPath, picPath, picPath);
			pics.add(pic);
		}

		return pics;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 17:
			// Result code 36 is the one ChooseSupplyDemandTypeActivity sets along with the tapped
			// row's index.
			if (resultCode == 36) {
				int index = data.getIntExtra("index", -1);
				tvType.setText(typeNames[index]);
				// 列表索引与分类值不一致，需偏移后再取分类
				if (action == 53) {
					// For action 53, index 3 maps to value 3 and every other index is shifted by
					// 4: index 0 gives 4, and index 2 gives 6.
					if (index == 3) {
						category = SupplyDemand.SupplyDemandCategory.getTypeByVal(index);
					} else {
						category = SupplyDemand.SupplyDemandCategory.getTypeByVal(index + 4);
					}
				} else {
					// Other modes shift by 1, so index 0 gives value 1.
					category = SupplyDemand.SupplyDemandCategory.getTypeByVal(index + 1);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation only when text has been typed. The check uses the untrimmed text,
		// so spaces alone still prompt.
		if (!StringUtil.isEmpty(edtContent.getText().toString())) {
			new PromptOkCancel(this) {
				@Override
				protected void onOk() {
					CreateSupplyDemandActivity.this.finish();
				};
			}.show(R.string.prompt, R.string.confirm_abort_edit);
		} else {
			finish();
		}
	}

	/**
	 * Delivered on the main thread, so the thumbnail views can be rebuilt directly.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onSelectImageMultipleResultEvent(
			OnSelectImageMultipleEvent event) {
		// Only the selection started by this screen's latest request is applied, and the event's
		// list replaces the current one.
		if (requesterId == event.getRequesterId()) {
			addedTempImagelist = event.getImageList();
			setSelectedImageList();
		}
	}
}
