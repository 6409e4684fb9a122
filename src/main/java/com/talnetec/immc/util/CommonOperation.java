/*
 * Static helpers the UI layer calls to open screens and dialogs: a user's profile, a share
 * chooser, a private-letter conversation with one user, remote documents, and the startup prompts.
 * Documents go through openDocument. It first lets checkFileIsSupportCustomOpenMode launch an
 * online viewer, video player or image browser. Otherwise it reuses or downloads a local cache
 * file named by the MD5 of the URL. Startup prompts chain together: checkNeedDisclaimer shows the
 * disclaimer while the local cache asks for it, and otherwise defers to
 * checkNeedPromptFillInPersonalProfile. Accepting the disclaimer re-runs that profile check. The
 * bind-mobile dialogs finish the hosting Activity on dismissal, so their context must be an
 * Activity.
 */
package com.talnetec.immc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.MD5Util;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.model.CommonDownloadCallback;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.AppBaseModel;
import com.talnetec.immc.model.AttachAudio;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.FillInPersonalProfileActivity;
import com.talnetec.immc.ui.LoginActivity;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.WelcomeActivity;
import com.talnetec.immc.ui.home.OrganizationSelectActivity;
import com.talnetec.immc.ui.home.app.cloud_disk.biz.UserBiz;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.ui.home.app.live.PlayVideoActivity;
import com.talnetec.immc.ui.home.app.live.model.LiveRoomCourseware;
import com.talnetec.immc.ui.init.BindMobileActivity;
import com.talnetec.immc.ui.mdoel.PersonalProfilePerfectionItem;
import com.talnetec.immc.ui.message.pl.CreateMessageActivity;
import com.talnetec.immc.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.immc.ui.my.UserInfoActivity;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WebActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 固定不变的、通用的操作，被暴露给UI层进行操作
 * 
 */
public class CommonOperation {
	
	/**
	 * Starts UserInfoActivity with the id under the extra "key_user_id".
	 */
	public static void showUserInfo(int userId, Context context) {
		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra("key_user_id",
				userId);
		context.startActivity(intent);
	}
	
	/**
	 * Actions on an AppBaseModel item; every launched screen receives the model under
	 * KEY_APP_BASE_MODEL.
	 */
	public static class AppProcessor {
		
		public static final String KEY_APP_BASE_MODEL = "key_app_base_model";
		
		/**
		 * Shows a plain list dialog and routes the tapped index to CreateMessageActivity (index 0)
		 * or OrganizationSelectActivity (index 1), each with its own action code extra.
		 */
		public static void showShareDialog(final Context context, 
				final AppBaseModel appModel) {
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			DialogInterface.OnClickListener lis = 
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the position in optionArray, so these cases must follow the order
					// in which options are added below; index 1 only exists when the community
					// option was added.
					switch (which) {
					case 0:
						Intent intent = new Intent(context, CreateMessageActivity.class);
						intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 
								59);
						intent.putExtra(KEY_APP_BASE_MODEL, appModel);
						context.startActivity(intent);
						break;
						
					case 1:
						intent = new Intent(context,
								OrganizationSelectActivity.class);
						intent.putExtra(
								"share_action_key",
								12);
						intent.putExtra(KEY_APP_BASE_MODEL, appModel);
						context.startActivity(intent);
						break;

					default:
						break;
					}
				}
			};
			
			// The private-letter option is always first; the community option is appended only
			// when AppConfig.IS_SUPPLY_DEMAND_CONTAIN_SHARE_COMMUNITY is true, giving one or two
			// items.
			List<String> optionList = new ArrayList<String>();
			optionList.add(context.getString(R.string.share_to_pl));
			if (AppConfig.IS_SUPPLY_DEMAND_CONTAIN_SHARE_COMMUNITY) {
				optionList.add(context.getString(R.string.share_to_community));
			}
			// setItems needs an array, so the list is copied element by element.
			final String[] optionArray = new String[optionList.size()];
			for (int i = 0; i < optionList.size(); i++) {
				optionArray[i] = optionList.get(i);
			}
			
			b.setItems(optionArray, lis);
			b.create().show();
		}
		public static void comment() {
			
		}

		public static void replyComment() {
			
		}

		public static void deleteComment() {
			
		}
	}
	
	public static class WeiboProcessor {
		
		public static void copyWeibo() {
			
		}
		
		public static void deleteWeibo() {
			
		}
		
		public static void favoriteWeibo() {
			
		}
		
		public static void unfavoriteWeibo() {
			
		}
		
		public static void likeWeibo() {
			
		}
		
		public static void unlikeWeibo() {
			
		}
		
		public static void comment() {
			
		}

		public static void replyComment() {
			
		}

		public static void deleteComment() {
			
		}
	}
	
	/**
	 * Opens a conversation with one user by building a new, locally created group message and
	 * handing it to PersonalLetterListActivity under "pl_group". The value from genMinusUniqueId
	 * serves as both the message id and the group cache id. The member is a new User holding only
	 * id, name and face.
	 */
	public static void sendPersonalLetter(Context context, User boss) {
		int groupCacheId = StringUtil.genMinusUniqueId();
		PLMessage msgGroup = new PLMessage(groupCacheId);
		msgGroup.setGroupCacheId(groupCacheId);
		ArrayList<User> memberList = new ArrayList<User>();
		memberList.add(new User(boss.getId(),
				boss.getUserName(), boss.getFace()));
		msgGroup.setMemberList(memberList);
		msgGroup.setOrgId(AppConfig.OFFICIAL_ORG_ID);
		msgGroup.setOrgName(context.getString(R.string.offical_community));
		// Type 2 is for more than one member and type 1 for one; with the single member added
		// above this always gives 1.
		if (memberList.size() > 1) {
			msgGroup.setType(2);
		} else {
			msgGroup.setType(1);
		}	
		
		// An id of -10000 overrides the type to 3 whatever the member count.
		if (boss.getId() == -10000) {
			msgGroup.setType(3);
		}	
		
		Intent i = new Intent(context,
				PersonalLetterListActivity.class);
		i.putExtra("pl_group", msgGroup);
		context.startActivity(i);
	}
	
	
	/**
	 * Runs UserBiz.checkFile on the node's download key in a BizDataAsyncTask that drives
	 * loadingView. The document opens only from onExecuteSucceeded; the returned Boolean is not
	 * read, so any successful result opens it.
	 */
	public static void openCloudFile(final Context context,
			final SimpleLoadingView loadingView, final CloudNode cloudFile) {
		
		BizDataAsyncTask<Boolean> task = new BizDataAsyncTask<Boolean>(loadingView) {
			
			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				return UserBiz.checkFile(cloudFile.getDownloadkey());
			}
			
			@Override
			protected void onExecuteSucceeded(Boolean result) {
				CommonOperation.openDocument(context,
						cloudFile.getUrl(), cloudFile.getName());
				
			}
		};
		
		task.execute();
	}
	
	/**
	 * The courseware's getFileNameForLocalCache name decides the open mode and the cache file's
	 * extension.
	 */
	public static void openCourseware(Context context, LiveRoomCourseware courseware) {
		openDocument(context,
				courseware.getUrl(),
				courseware.getFileNameForLocalCache());
	}
	
	public static void openAttachFile(Context context, AttachFile attachFile) {
		openDocument(context,
				attachFile.getFileUrl(),
				attachFile.getName());
	}

	public static void openAttachAudio(Context context, AttachAudio attachAudio) {
		openDocument(context,
				attachAudio.getUrl(),
				attachAudio.getName());
	}
	
	public static void setAttachPicsView() {
		
	}
	
	public static void setAttachFilesView() {
		
	}
	
	public static void browseAttachPics() {
		
	}	
	
	public static void showAppDetail() {
		
	}
	
	/**
	 * Same as the four-argument form with isTeachingModule false.
	 */
	public static void openDocument(final Context context,
			final String fileUrl, String fileName) {
		openDocument(context, fileUrl, fileName, false);
	}
	
	
	/**
	 * A null URL only shows an error toast. Otherwise a viewer launched by
	 * checkFileIsSupportCustomOpenMode ends the call. Failing that, the file lives at the document
	 * cache dir under MD5(url) plus the name's extension and is opened from there.
	 */
	public static void openDocument(final Context context,
			final String fileUrl, final String fileName, boolean isTeachingModule) {
		if (fileUrl == null) {
			App.Logger.t(context, R.string.open_document_error);
			return;
		}
		
		if (!checkFileIsSupportCustomOpenMode(context, fileUrl, fileName, isTeachingModule)) {
			String extension = "";
			// The extension is the text after the last dot: "a.tar.gz" gives "gz". A name with no
			// dot leaves it empty, so the cache name ends with a bare ".".
			int index = fileName.lastIndexOf(".");
			if (index != -1) {
				extension = fileName.substring(index + 1);
			}
			
			final File file = new File(
					StorageUtil.getDocumentCacheDir(),  
					MD5Util.MD5(fileUrl) + "." + extension);
			
			// Only an existing, non-empty regular file counts as cached; a zero-length file leads
			// to the download prompt again.
			if (file.exists() && file.isFile() && file.length() != 0) {
				NetworkFileUtil.browseFile(context, file);
			} else {
				// Downloading starts only after the user confirms. The download writes
				// asynchronously to the same cache path, so the next call for this URL finds the
				// file.
				PromptOkCancel prompt = new PromptOkCancel(context) {

					@Override
					protected void onOk() {
						try {
							HttpUtil.downloadAsync(
									new DownloadRequestForm(fileUrl, 
											file),
									new CommonDownloadCallback(context, true) {

										@Override
										protected void handleOnDownloadSuccess(
												String url, File file) {
											// The base callback runs first and gets fileUrl rather
											// than the url argument; the downloaded file is then
											// opened.
											super.handleOnDownloadSuccess(fileUrl, file);
											NetworkFileUtil.browseFile(context, file);
										}
									});
						} catch (Exception e) {
							// An exception while starting the async download only shows a toast;
							// the prompt is already closed.
							App.Logger.t(context, R.string.file_download_failure);
						}
					}
				};
				
				prompt.show(R.string.download, fileName);
			}
		}
	}
	
	private static boolean checkFileIsSupportCustomOpenMode(final Context context, 
			String fileUrl, String fileName, boolean isTeachingModule) {
		// Returns true when a viewer was launched, so openDocument skips caching and downloading.
		// An empty or null URL, or a name no branch matches, returns false. The three checks are
		// tried in order: online viewing, then playback, then image.
		boolean isSupport = false;
		if (!StringUtil.isEmpty(fileUrl)) {
			// 判断文件是否支持在线浏览
			if (FileUtil.isSupportOpenOnline(fileName)) {
				try {
					String openOnlineUrl = "";
					// PDF names go to OPEN_PDF_ONLINE_URL with the proxy URL and file URL joined,
					// then UTF-8 URL-encoded as one value. Other online types go to
					// OPEN_FILE_ONLINE_URL with https rewritten to http before encoding.
					if (fileName.contains(".pdf")) {
						openOnlineUrl = AppConfig.OPEN_PDF_ONLINE_URL + 
								URLEncoder.encode(AppConfig.OPEN_PDF_PROXY_SERVER_URL + fileUrl, "utf-8");
					} else {
						// When the server host is an IP this returns false at once, so
						// openDocument falls back to the download path.
						if (AppConfig.SERVER_HOST_IS_IP) {
							return isSupport;
						}
						openOnlineUrl = AppConfig.OPEN_FILE_ONLINE_URL +
								URLEncoder.encode(fileUrl.replace("https://", "http://"), "utf-8");
					}
					
					Intent i = new Intent(context, WebActivity.class);
					i.putExtra("url", openOnlineUrl);
					i.putExtra("title", context.getString(R.string.browse_online));
					i.putExtra("show_serving_detail", true);
					context.startActivity(i);
					
				} catch (UnsupportedEncodingException e) {
					App.Logger.e("ssss", "", e);
				}
				isSupport = true;
				
			} else if (FileUtil.isSupportPlay(fileName)) {
				Intent i = new Intent(context, PlayVideoActivity.class);
				i.putExtra("url", fileUrl);
				i.putExtra("title", fileName);
				i.putExtra("show_serving_detail", true);
				context.startActivity(i);
				isSupport = true;
				
			} else if (FileUtil.isSupportImage(fileName)) {
				Intent i = new Intent(context, ImageBrowserActivity.class);
				// The image browser gets the URL wrapped in an AttachPic under "pic".
				AttachPic friendlyAttach = new AttachPic(fileUrl);
				i.putExtra("pic", friendlyAttach);
				context.startActivity(i);
				isSupport = true;
			}
		}
		return isSupport;
	}
	
	/*********************************************************
	 ******************* 用户信息相关提醒 *******************
	 ***********************************************************/
	public static boolean checkNeedDisclaimer(User currentUser, Context context) {
		// Returns true when the disclaimer dialog was shown or the profile screen was started, and
		// false only when neither happened. Once the disclaimer is accepted, later calls reduce to
		// the profile check.
		boolean needDisclaimer = true;
		
		if (AppLocalCache.needDisclaimer()) {
			showDisclaimerDialog(context, currentUser);
		} else if (!checkNeedPromptFillInPersonalProfile(currentUser, context)) {
			needDisclaimer = false;
		}
		
		return needDisclaimer;
	}	
	
	private static void showDisclaimerDialog(final Context context, final User user) {
		// Shows the disclaimer in a custom-view dialog. Its outcome runs through listeners, so
		// this returns right after show().
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		
		View contenet = View.inflate(context, R.layout.disclaimer_prompt_view, null);
	   
		TextView tvUserAgreement = (TextView) contenet.findViewById(R.id.tv_user_agreement);
		tvUserAgreement.setText(context.getString(R.string.user_agreement_title));
		
		// Resource value 0 shows the agreement text with APP_NAME and CAMPUS_NAME replaced by
		// their strings; 1 shows the bundled HTML asset in the WebView. Any other value reveals
		// neither view.
		int userAgreementType = context.getResources().getInteger(R.integer.user_agreement_type);
		if (userAgreementType == 0) {
			TextView tvUserAgreementMsg = (TextView) contenet.findViewById(R.id.tv_user_agreement_msg);
			tvUserAgreementMsg.setVisibility(View.VISIBLE);
			tvUserAgreementMsg.setText(context.getString(R.string.user_agreement_msg)
					.replace("APP_NAME", context.getString(R.string.user_agreement_app_name))
					.replace("CAMPUS_NAME", context.getString(R.string.user_agreement_campus_name)));
			tvUserAgreementMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
		} else if (userAgreementType == 1) {
			WebView webView = (WebView) contenet.findViewById(R.id.webview);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl("file:///android_asset/user_agreement.html");
		}
		
		// The checkbox starts checked. The continue label's selected state tracks it through the
		// listener below, and tapping the label does nothing while it is unchecked.
		final CheckBox cbAgreement = (CheckBox) contenet.findViewById(R.id.cb_agreement);
		cbAgreement.setChecked(true);
		final TextView  tvAgreementContinue = (TextView) contenet.findViewById(R.id.tv_agreement_continue);
		tvAgreementContinue.setSelected(cbAgreement.isChecked());
		
		b.setView(contenet);
		
		final AlertDialog dialog = b.create();
		// Every dismissal finishes a hosting LoginActivity or WelcomeActivity, including the
		// dismiss after accepting. The starting screen therefore closes once MainActivity or the
		// profile screen has been launched.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
				if (context instanceof LoginActivity) {
					((LoginActivity) context).finish();
				} else if (context instanceof WelcomeActivity) {
					((WelcomeActivity) context).finish();
				}
			}
		});
		
		cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				tvAgreementContinue.setSelected(isChecked);
			}
		});
		
		tvAgreementContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (cbAgreement.isChecked()) {
					// The flag is saved first so checkNeedDisclaimer stops showing this dialog. If
					// the profile check starts FillInPersonalProfileActivity, only the dialog
					// closes; otherwise MainActivity is started as well.
					AppLocalCache.setNoLongerDisclaimer();
					if (!checkNeedPromptFillInPersonalProfile(user, context)) {
						dialog.dismiss();
						context.startActivity(new Intent(context, MainActivity.class));
					} else {
						dialog.dismiss();
					}
				}	
			}
		});
		
		
		dialog.show();
	}
	
	/**
	 * 是否要弹窗提醒绑定手机号
	 */
	public static boolean checkNeedPromptBindMobile(User currentUser, 
			Context context) {
		// Prompts only when the user has no phone number and NEED_PROMPT_BIND_MOBILE is on. In
		// forced mode it prompts every time; otherwise only until the local cache records "remind
		// no longer". Returns whether a dialog was shown.
		boolean needPromptBindMobile = false;
		
		// 没有绑定手机号，再检查是否要弹窗提醒绑定
		if (StringUtil.isEmpty(currentUser.getPhoneNumber())
				&& AppConfig.NEED_PROMPT_BIND_MOBILE) {
			if (AppConfig.IS_FORCIBLE_BIND_MOBILE) {
				showPromptBindMobileDialog(context, currentUser);
				needPromptBindMobile = true;
			} else if (AppLocalCache.needPromptBindMobile()) {
				showPromptBindMobileDialog(context, currentUser);
				needPromptBindMobile = true;
			}
		}
		
		return needPromptBindMobile;
	}
	
	private static void showPromptBindMobileDialog(final Context context, User currentUser) {
		// getCode must not return null here, since startsWith is called on it directly.
		String userCode = currentUser.getCode();
		int type = currentUser.getUserType();
		int bindMobileMsgRes;
		// Codes starting with "2017" and user type 2 or 7 get the new-student message; all others
		// get the general one.
		if (userCode.startsWith("2017") && (type == 2 || type == 7)) {
			bindMobileMsgRes = R.string.prompt_bind_mobile_message_new_student;
		} else {
			bindMobileMsgRes = R.string.prompt_bind_mobile_message;
		}
		
		if (AppConfig.IS_FORCIBLE_BIND_MOBILE) {
			// Forced mode shows a single-button dialog that can only lead to BindMobileActivity.
			// Its dismissal casts the context to Activity and finishes it.
			new PromptOk(context) {
				@Override
				protected void onOk() {
					Intent i = new Intent(context, BindMobileActivity.class);
					i.putExtra("key_boolean", true);
					context.startActivity(i);
				}
				protected void onDismiss() {
					super.onDismiss();
					((Activity) context).finish();
				};
			}.show(R.string.prompt_bind_mobile_title, 
					bindMobileMsgRes, R.string.bind);
		} else {
			// Optional mode offers bind or "remind no longer"; both paths end by finishing the
			// hosting Activity on dismissal.
			new PromptOkCancel(context) {
				
				@Override
				protected void onOk() {
					Intent i = new Intent(context, BindMobileActivity.class);
					i.putExtra("key_boolean", true);
					context.startActivity(i);
				}
				
				@Override
				protected void onCancel() {
					// Declining goes straight to MainActivity and persists the flag that stops
					// checkNeedPromptBindMobile from prompting in optional mode.
					context.startActivity(new Intent(context, MainActivity.class));
					AppLocalCache.setNoLongerPromptBindMobile();
				}
				
				@Override
				protected void onDismiss() {
					super.onDismiss();
					((Activity) context).finish();
				}
			}.show(R.string.prompt_bind_mobile_title, 
					bindMobileMsgRes, 
					R.string.bind, 
					R.string.remind_no_longer);
		}
	}
	
	/**
	 * 是否要弹窗提醒完善个人信息
	 */
	public static boolean checkNeedPromptFillInPersonalProfile(User currentUser, 
			Context context) {
		// PersonalProfilePerfectionUtil.initList builds the items for this user.
		// FillInPersonalProfileActivity starts, and true is returned, only when that list is
		// non-empty and the local cache still allows the prompt; an empty list returns false
		// without reading the cache.
		boolean needPrompt = false;
		List<PersonalProfilePerfectionItem> list = 
				PersonalProfilePerfectionUtil.initList(context, currentUser);
		
		if (list.size() != 0) {
			if (AppLocalCache.needPromptFillInPersonalProfile()) {
				context.startActivity(new Intent(context, FillInPersonalProfileActivity.class));
				needPrompt = true;
			}
		} 
		
		return needPrompt;
	}	
}
