/*
 * Shows one supply or demand post with its picture and file attachments and its comments, and lets
 * the user copy, share, comment on or delete the post and reply to or delete comments. onCreate
 * takes the id and the supply/demand kind either from a serialized SupplyDemand or from plain
 * "id"/"from" extras, then retrieveSupplyDemandById fetches the full record with a first batch of
 * comments; on success the comments are drawn and init fills the rest of the screen and may page
 * in more comments. commentList and the comment views in llCommentContainer are kept in the same
 * order, which comment deletion relies on. Comments written on SupplyDemandCommentActivity come
 * back through onActivityResult and are put at the top, and a deleted post is announced on
 * EventBus before the screen closes.
 */
package com.talnetec.immc.ui.home.app.supply_demand;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.SquareBiz;
import com.talnetec.immc.api.biz.SupplyDemandBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.event.OnPostDeleteOneSupplyOrDemandEvent;
import com.talnetec.immc.model.AppComment;
import com.talnetec.immc.model.AppCommentInfo;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.model.SupplyDemandInfo;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.image.ImageZoomUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SupplyDemandDetailActivity extends BaseHeaderActivity {

	private LinearLayout llShare, llComment;
	private ImageView ivAvatar;
	private TextView tvCreaterName, tvTimeAndFrome, tvCategory, tvContent;
	private HorizontalScrollView hsAttachPicModule;
	private LinearLayout llAttachFileModule;
	private LinearLayout llCommentContainer, llLoadMoreCommentContorler;
	private ProgressBar pbLoadMore;
	private TextView tvLoadMorePrompt, tvCommentCount;
	
	/**
	 * Each async task is kept in a field so onDestroy can cancel it if it is still running.
	 */
	private BizDataAsyncTask<SupplyDemandInfo> sdTask;
	private BizDataAsyncTask<AppCommentInfo> commentTask;
	private BizDataAsyncTask<Void> deleteTask;
	
	private SupplyDemand supplyDemand;
	/**
	 * Holds the loaded comments in the same order as their views in llCommentContainer, so a
	 * comment's list index is also its view index; the last entry's id is the paging key for the
	 * next batch.
	 */
	private List<BaseModel> commentList = new ArrayList<BaseModel>();	
	/**
	 * Stays -1 when neither a serialized SupplyDemand nor an "id" extra is present.
	 */
	private int supplyDemandId = -1; //从通知栏打开时,没有序列化对象
	/**
	 * 2 for a supply and 3 for a demand; it is sent with every server call and to the comment
	 * screen as "from".
	 */
	private int appType = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_supply_demand_detail);
		setHeaderRightTextRes(R.string.more);
		
		findViewById();
		setOnClickListener();
		
		Bundle bundle = getIntent().getExtras();
		// A serialized SupplyDemand comes from the list screen; otherwise only an "id" and a
		// "from" kind are given.
		if (bundle.containsKey(SupplyDemandActivity.KEY_SUPPLY_DEMAND_INSTANCE)) {
			supplyDemand = (SupplyDemand) bundle.getSerializable(SupplyDemandActivity.KEY_SUPPLY_DEMAND_INSTANCE);
			if (supplyDemand.getType() == SupplyDemand.SupplyDemandType.SUPPLY) {
				appType = 2;
				tvHeaderCenter.setText(R.string.supply_detail);
			} else {
				appType = 3;
				tvHeaderCenter.setText(R.string.demand_detail);
			}
			supplyDemandId = supplyDemand.getId();
        } else if (bundle.containsKey("id")) {
        	int from = bundle.getInt("from");
        	
        	// Any "from" value other than the SUPPLY value is treated as a demand.
        	if (from == SupplyDemand.SupplyDemandType.SUPPLY.getVal()) {
        		appType = 2;
        		tvHeaderCenter.setText(R.string.supply_detail);
        	} else {
        		appType = 3;
        		tvHeaderCenter.setText(R.string.demand_detail);
        	}
        	
        	supplyDemandId = bundle.getInt("id");
        }		
		// The record is fetched on both paths, so a serialized copy is replaced by the server's
		// current data.
		retrieveSupplyDemandById();
	}
	
	private void retrieveSupplyDemandById() {
		sdTask = new BizDataAsyncTask<SupplyDemandInfo>(getSimpleLoadingView()) {

			@Override
			protected SupplyDemandInfo doExecute() throws ZYException,
					BizFailure {
				return SupplyDemandBiz.retrieveSupplyDemandInfo(supplyDemandId, appType);
			}

			@Override
			protected void onExecuteSucceeded(SupplyDemandInfo result) {
				// A null result is taken to mean the post no longer exists, so the user is told
				// and the screen closes.
				if (result == null) {
					App.Logger.t(SupplyDemandDetailActivity.this, R.string.data_has_been_deleted);
					finish();
				} else {
					// The server copy replaces the passed one, so onPreFinish hands the fresh
					// object back to the caller. Comments are drawn before init so that any
					// further page init requests starts after this first batch.
					supplyDemand = result.getSupplyDemand();
					setCommentView(result.getAppComment());
					init();
				}
			}
		};
		
		sdTask.execute();
	}

	public void findViewById() {
		ivAvatar = (ImageView) findViewById(R.id.iv_supply_demand_detail_avatar);
		tvCreaterName = (TextView) findViewById(R.id.tv_supply_demand_detail_creater_name);
		tvTimeAndFrome = (TextView) findViewById(R.id.tv_supply_demand_detail_time_and_from);
		tvCategory = (TextView) findViewById(R.id.tv_supply_demand_detail_category);
		tvContent = (TextView) findViewById(R.id.tv_supply_demand_detail_content);
		
		
		hsAttachPicModule = (HorizontalScrollView) findViewById(R.id.hs_supply_demand_detail_attach_pic_module);
		llAttachFileModule = (LinearLayout) findViewById(R.id.ll_supply_demand_detail_attach_file_module);
		
		llCommentContainer = (LinearLayout) findViewById(R.id.ll_supply_demand_detail_comment_container);
		llLoadMoreCommentContorler = (LinearLayout) findViewById(R.id.ll_supply_demand_detail_load_more_comment_contorler);
		pbLoadMore = (ProgressBar) findViewById(R.id.pb_supply_demand_detail_loading_more);
		tvLoadMorePrompt = (TextView)  findViewById(R.id.tv_supply_demand_detail_load_more_prompt);
		
		tvCommentCount = (TextView) findViewById(R.id.tv_supply_demand_detail_comment_count);
		
		llShare = (LinearLayout) findViewById(R.id.ll_action_share);
		llComment = (LinearLayout) findViewById(R.id.ll_action_comment);
	}

	public void setOnClickListener() {
		llLoadMoreCommentContorler.setOnClickListener(this);
		llShare.setOnClickListener(this);
		llComment.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
	}
	
	@Override
	protected void onClickHeaderRight() {
		showMoreOperationDialog();
	}

	public void showMoreOperationDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.more_actions);
		
		DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					doCopy(supplyDemand.getContent());
					break;
				
				case 1:
					new PromptOkCancel(SupplyDemandDetailActivity.this) {
						@Override
						protected void onOk() {
							delete();
						}
					}.show(R.string.prompt, R.string.confirm_delete_this_weibo);
					break;
				}
				
			}
		};
		
		List<String> optionList = new ArrayList<String>();
		
		optionList.add(getString(R.string.copy));
		
		// Delete is offered only to the post's creator or an admin; otherwise the dialog has just
		// Copy, so index 1 is reachable only when deleting is allowed.
		if (supplyDemand.getCreator() == App.getCurrentUser().getId() || App.getCurrentUser().isAdmin())
			optionList.add(getString(R.string.delete));
		
		// setItems needs an array, so the option list is copied into one of the same size.
		String[] optionArray = new String[optionList.size()]; 
		for(int i=0;i<optionList.size();i++){ 
			optionArray[i]=optionList.get(i);
		}
		
		b.setItems(optionArray, lis);
		b.create().show();
	}
	
	/**
	 * 复制内容到剪贴板
	 */
	private void doCopy(String content) {
	    // Gets a handle to the clipboard service.
	    ClipboardManager clip = (ClipboardManager)
	            getSystemService(Context.CLIPBOARD_SERVICE);
	    clip.setText(content);
	    App.Logger.t(this, R.string.copy_success);
	}	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_supply_demand_detail_load_more_comment_contorler:
			// A visible progress bar means a comment load is still running, so the tap is ignored
			// rather than starting a second, overlapping page request.
			if (pbLoadMore.getVisibility() != View.VISIBLE)
				retrieveComments();
			 break;
		case R.id.iv_supply_demand_detail_avatar:
			CommonOperation.showUserInfo(supplyDemand.getCreator(), this);
			break;
		case R.id.ll_action_share:
			CommonOperation.AppProcessor.showShareDialog(this, supplyDemand);
			break;
		case R.id.ll_action_comment:
			comment();
			break;
		}
	}
	
	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		
		// When the screen was opened from the list with a serialized object, the current
		// supplyDemand is returned to the caller as RESULT_OK, whether or not it was changed.
		if (getIntent().hasExtra(SupplyDemandActivity.KEY_SUPPLY_DEMAND_INSTANCE)) {
			Intent intent = new Intent();
			intent.putExtra(SupplyDemandActivity.KEY_SUPPLY_DEMAND_INSTANCE, supplyDemand);
			setResult(Activity.RESULT_OK, intent);// 不论是否修改了supplyDemand的内容，都RESULT_OK
		}
	}
	
	public void init() {
		// With an empty face URL the avatar keeps whatever image the layout gives it.
		if (!StringUtil.isEmpty(supplyDemand.getCreatorFace()))
			LoadImageUtil.loadImage(this, supplyDemand.getCreatorFace(), R.drawable.default_org_logo, R.drawable.default_org_logo, ivAvatar);		
		tvCreaterName.setText(supplyDemand.getCreatorName());
		tvTimeAndFrome.setText(DatetimeUtil.convertDateTime(supplyDemand.getPublishTime()));
		// A category not listed here leaves the category text as it is.
		switch (supplyDemand.getCategory()) {
		case PRODUCT:
			tvCategory.setText(getResources().getString(R.string.product));
			break;
		case SERVICE:
			tvCategory.setText(getResources().getString(R.string.service));
			break;
		case OTHER:
			tvCategory.setText(getResources().getString(R.string.other));
			break;

		case BOOK:
			tvCategory.setText(getResources().getString(R.string.er_shou_type_1));
			break;

		case CLOTHES:
			tvCategory.setText(getResources().getString(R.string.er_shou_type_2));

			break;

		case DIGITAL:
			tvCategory.setText(getResources().getString(R.string.er_shou_type_3));

			break;
		}
		
		tvContent.setText(supplyDemand.getContent());
		
		// The picture strip and the file list are each hidden when there is nothing to show.
		if (supplyDemand.getAttachPics().size() > 0) {
			hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicModule, supplyDemand.getAttachPics());
		} else
			hsAttachPicModule.setVisibility(View.GONE);
		
		if (supplyDemand.getAttachFiles().size() > 0) {
			llAttachFileModule.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileModule, supplyDemand.getAttachFiles());
		} else
			llAttachFileModule.setVisibility(View.GONE);
		
		// With no comments the container is hidden and no fetch is made; otherwise the count is
		// shown and the next page is requested after the comments already drawn.
		if (supplyDemand.getCommentCount() == 0) {
			tvCommentCount.setText(R.string.no_comment_current);
			llCommentContainer.setVisibility(View.GONE);
		} else {
			llCommentContainer.setVisibility(View.VISIBLE);
			tvCommentCount.setText(getString(R.string.comment) + " " + supplyDemand.getCommentCount());
			retrieveComments();
		}
	}
	
	private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		
		// The first thumbnail has no left margin and each later one has a 10-pixel gap, all
		// squares of ATTACH_PIC_MAX_SIZE.
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		imageLp.setMargins(10, 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);
		
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setFocusable(false);
			// The position is stored on the view so the click handler can open the browser at that
			// picture; the whole list goes with it as "pics".
			imageView.setTag(R.integer.global_image_tag_one, i);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					  Intent i = new Intent(SupplyDemandDetailActivity.this, ImageBrowserActivity.class);
					  i.putExtra("index", (Integer)v.getTag(R.integer.global_image_tag_one)); 
					  i.putExtra("pics", pics); 
					  startActivity(i);				
				}
			});
			
			// A placeholder is set first, and the thumbnail URL is then loaded into the view with
			// the same placeholder for loading and failure.
			imageView.setImageResource(R.drawable.default_attach_image);
			
			if (i == 0)
				llImageContainer.addView(imageView, firstImageLp);
			else
				llImageContainer.addView(imageView, imageLp);
			
			LoadImageUtil.loadImage(this, pics.get(i).getThumbUrl(),
					R.drawable.default_attach_image, R.drawable.default_attach_image, imageView);			
		}		
	}
	
	/**
	 * Adds one tappable row per file, each opening its own attachment through CommonOperation.
	 */
	private void setAttachFileView(LinearLayout llAttachFileModule, List<AttachFile> fileList) {
		for (final AttachFile attachFile : fileList) {
			TextView tvAttachFileItem = (TextView) View.inflate(this, R.layout.item_attach_file, null);
			tvAttachFileItem.setText(attachFile.getName());
			tvAttachFileItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonOperation.openAttachFile(SupplyDemandDetailActivity.this, attachFile);					
				}
			});
			llAttachFileModule.addView(tvAttachFileItem);
		}
	}
	
	
	private void setCommentView(AppCommentInfo comments) {
		for (BaseModel comment : comments.getComments())
			llCommentContainer.addView(genOneCommentView((AppComment) comment), llCommentContainer.getChildCount() - 1);
		
		commentList.addAll(comments.getComments());
	}
	
	/**
	 * Builds one comment row; tapping the reply icon replies, the avatar opens the author's
	 * profile, and the row itself goes through clickCommentItem.
	 */
	private View genOneCommentView(final AppComment comment) {
		View commentView = View.inflate(this, R.layout.item_comment_list, null);
		ImageView ivAvatar = (ImageView) commentView.findViewById(R.id.iv_avatar);
		LoadImageUtil.loadImage(this, comment.getUface(), R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);
		TextView tvName = (TextView) commentView.findViewById(R.id.tv_name);
		tvName.setText(comment.getUname());
		TextView tvCommentContent = (TextView) commentView.findViewById(R.id.tv_comment_content);
		tvCommentContent.setText(comment.getComment());
		TextView tvTime = (TextView) commentView.findViewById(R.id.tv_time);
		tvTime.setText(DatetimeUtil.convertDateTime(comment.getCtime()));
		
		ImageView ivReplyComment = (ImageView) commentView.findViewById(R.id.iv_reply_comment);
		ivReplyComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				replyComment(comment);
			}
		});
		ivAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(comment.getUId(), SupplyDemandDetailActivity.this);
			}
		});
		commentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickCommentItem(comment);
			}
		});
		
		return commentView;
	}	
	
	private void retrieveComments() {
		commentTask = new BizDataAsyncTask<AppCommentInfo>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				setLoadMoreViewToLoading();
			}
			
			@Override
			protected AppCommentInfo doExecute() throws ZYException,
					BizFailure {
				// With no comments loaded the request uses 0; otherwise it uses the id of the last
				// loaded comment, e.g. 57 if that is the bottom comment shown.
				if (commentList.size() == 0) {		
					return SquareBiz.retrieveComment(supplyDemand.getId(), appType, 0);
				} else {
					return SquareBiz.retrieveComment(supplyDemand.getId(), appType, ((AppComment) commentList.get(commentList.size() - 1)).getId());					
				}
			}
			
			// The loader is switched back to its prompt after the task's post-execute step, which
			// lets the next tap on the controller start another load.
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				setLoadMoreViewToIdle();
			}

			@Override
			protected void onExecuteSucceeded(AppCommentInfo result) {
				// An empty or null batch only shows a "no more comments" message and leaves the
				// list as it was.
				if (result == null || result.getComments().size() == 0) {
					App.Logger.t(SupplyDemandDetailActivity.this, R.string.no_more_comments);
				} else {
					setCommentView(result);
				}
			}			
		};
		
		commentTask.execute();
	}
	
	private void setLoadMoreViewToLoading() {
		pbLoadMore.setVisibility(View.VISIBLE);
		tvLoadMorePrompt.setVisibility(View.GONE);		
	}
	
	private void setLoadMoreViewToIdle() {
		pbLoadMore.setVisibility(View.GONE);
		tvLoadMorePrompt.setVisibility(View.VISIBLE);		
	}
	
	private void clickCommentItem(AppComment comment) {
		// The comment's author and admins get a reply/delete menu; everyone else goes straight to
		// replying.
		if (comment.getUId() == App.getCurrentUser().getId() || App.getCurrentUser().isAdmin())
			showCommentOperationDialog(comment);
		else
			replyComment(comment);
	}
	
	/**
	 * A reply passes the comment's author and id as "app_uid" and "toid"; it uses the same request
	 * code as a new comment so both results are handled in one place.
	 */
	private void replyComment(AppComment comment) {
		Intent intent = new Intent(this, SupplyDemandCommentActivity.class);
		intent.putExtra("from", appType);
		intent.putExtra("where", 4);
		intent.putExtra("app_id", supplyDemand.getId());
		intent.putExtra("app_uid", comment.getUId());
		intent.putExtra("user_name", comment.getUname());
		intent.putExtra("toid", comment.getId());
		startActivityForResult(intent, 19);
	}
	
	private void comment() {
		Intent intent = new Intent(this, SupplyDemandCommentActivity.class);
		intent.putExtra("from", appType);
		intent.putExtra("where", 4);
		intent.putExtra("app_id", supplyDemand.getId());
		// A new top-level comment is addressed to the post's creator and has no "toid".
		intent.putExtra("app_uid", supplyDemand.getCreator());
		startActivityForResult(intent, 19);
	}
	
	private void deleteComment(final AppComment comment) {
		deleteTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				SquareBiz.deleteComment(comment.getId());
				return null;
			}
			
			@Override
			protected void onExecuteSucceeded(Void result) {
				// The view is removed before the list entry because its index is read from the
				// list: with comments [A, B, C], deleting B removes view 1 and then list entry 1,
				// keeping both aligned.
				llCommentContainer.removeViewAt(commentList.indexOf(comment));
				commentList.remove(comment);
				// The count on supplyDemand is lowered too, so the caller gets the new total back.
				supplyDemand.setCommentCount(supplyDemand.getCommentCount() - 1);
				updateCommentCount();
			}
		};
		
		deleteTask.execute();
	}
	
	private void delete() {
		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				doDelete();				
			}
		}.show(R.string.prompt, R.string.confirm_delete_this_weibo);
	}
	
	private void doDelete() {
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				SupplyDemandBiz.delete(supplyDemand.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// The deleted post is posted on EventBus before the screen closes, so other
				// screens can react to it.
				EventBus.getDefault().post(new OnPostDeleteOneSupplyOrDemandEvent(supplyDemand));
				finish();
			}
			
		}.execute();
	}
	
	private void showCommentOperationDialog(final AppComment comment) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		
		DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The items come from R.array.comment_operation: index 0 replies and index 1 asks
				// for confirmation, then deletes.
				switch (which) {
				case 0:
					replyComment(comment);
					break;
				
				case 1:
					new PromptOkCancel(SupplyDemandDetailActivity.this) {
						@Override
						protected void onOk() {
							deleteComment(comment);
						}
					}.show(R.string.prompt, R.string.confirm_delete_this_weibo);
					break;
				}
				
			}
		};
		
		b.setItems(R.array.comment_operation, lis);
		b.setCancelable(true);
		b.create().show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 19:
			// Only result code 38 for request 19 is handled; it must carry the new comment as a
			// serialized AppComment under "comment_info".
			if (resultCode == 38) {
				AppComment changedComment = (AppComment) data.getSerializableExtra("comment_info");
				// The new comment goes to position 0 in both the container and commentList, which
				// keeps view and list indices aligned.
				llCommentContainer.addView(genOneCommentView(changedComment), 0);
				// The container is hidden by init when there were no comments, so it is shown
				// again for the first one.
				if (commentList.size() == 0)
					llCommentContainer.setVisibility(View.VISIBLE);
				commentList.add(0, changedComment);
				supplyDemand.setCommentCount(supplyDemand.getCommentCount() + 1);
				updateCommentCount();
			}
			break;
		}
	}
	
	/**
	 * The count is taken from supplyDemand, which callers adjust before calling, so the adjusted
	 * total is also returned to the caller.
	 */
	private void updateCommentCount() {
		int commentCount = supplyDemand.getCommentCount();
		tvCommentCount.setText(getString(R.string.comment) + " " + commentCount);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sdTask != null)
			sdTask.cancel(true);
		if (commentTask != null)
			commentTask.cancel(true);
		if (deleteTask != null)
			deleteTask.cancel(true);
	}
}
