/*
 * Describes one entry of the profile menu by a name string resource, an icon resource and a tag,
 * and turns a click on it into starting the matching screen. onClickItem switches on the tag,
 * builds an Intent for the target Activity, adds the extras some screens need and starts it on the
 * given context. The clickable flag is only stored here; the constructor sets it to true.
 */
package com.talnetec.immc.ui.my.model;

import android.content.Context;
import android.content.Intent;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.ui.home.app.cloud_disk.MyCloudFileActivity;
import com.talnetec.immc.ui.home.app.group.GroupListActivity;
import com.talnetec.immc.ui.message.classroom.ClassroomListActivity;
import com.talnetec.immc.ui.message.serving.ServingListActivity;
import com.talnetec.immc.ui.my.ContactActivity;
import com.talnetec.immc.ui.my.MyDetailInfoActivity;
import com.talnetec.immc.ui.my.WeiboDraftActivity;
import com.talnetec.immc.ui.my.notification.AtMeActivity;
import com.talnetec.immc.ui.my.notification.CommentActivity;
import com.talnetec.immc.ui.my.notification.LikeActivity;
import com.talnetec.immc.ui.my.notification.NotificationActivity;
import com.talnetec.immc.ui.my.wallet.UnlockActivity;
import com.talnetec.immc.ui.my.wallet.WalletActivity;

public class ProfileItem {

    private int nameRes;
    private int iconRes;
    /**
     * Holds the id of an R.integer resource, not that resource's value, because onClickItem
     * compares it against those ids.
     */
    private int tag;
    private boolean clickable;

    public ProfileItem(int nameRes, int iconRes, int tag) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.tag = tag;
        // New items start as clickable; setClickable can change that later.
        this.clickable = true;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getNameRes() {
        return nameRes;
    }

    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * A tag that matches no case does nothing.
     */
    public void onClickItem(Context context) {
        Intent intent;
        switch (tag) {
        // 个人信息
            case R.integer.profile_item_tag_personal_profile: {
                intent = new Intent(context, MyDetailInfoActivity.class);
                // Passes the current user, so the detail screen opens on the signed-in user's own
                // information.
                intent.putExtra("key_user_instance", App.getCurrentUser());
                context.startActivity(intent);
                break;
            }
            // 个人通讯录
            case R.integer.profile_item_tag_contact: {
                intent = new Intent(context, ContactActivity.class);
                context.startActivity(intent);
                break;
            }

            // 钱包
            case R.integer.profile_item_tag_wallet: {
                // With the gesture lock off, the wallet opens directly; with it on, the wallet
                // opens only within five minutes of the time stored by AppLocalCache.
                boolean isEnterPwd = AppLocalCache.isGestureInput();
                if (!isEnterPwd) {
                    intent = new Intent(context, WalletActivity.class);
                } else {
                    long timeOut = AppLocalCache.getGesturePasswordTimeOut();
                    long now = System.currentTimeMillis();
                    // The limit is 1000 * 60 * 5 = 300000 ms; for example, an entry 4 minutes ago
                    // opens WalletActivity, while 6 minutes ago, or a stored 0, opens
                    // UnlockActivity.
                    if (timeOut == 0 || now - timeOut > 1000 * 60 * 5) { // 如果从未输入密码或当前时间距离上一次输入的时间有超过5分钟
                        intent = new Intent(context, UnlockActivity.class);
                    } else {
                        intent = new Intent(context, WalletActivity.class);
                    }
                }
                context.startActivity(intent);

                break;
            }

            // 与我相关 提到我的
            case R.integer.profile_item_tag_atme: {
                intent = new Intent(context, AtMeActivity.class);
                context.startActivity(intent);
                break;
            }
            // 与我相关 评论我的
            case R.integer.profile_item_tag_comment: {
                intent = new Intent(context, CommentActivity.class);
                context.startActivity(intent);
                break;
            }
            // 与我相关 我的赞
            case R.integer.profile_item_tag_like: {
                intent = new Intent(context, LikeActivity.class);
                context.startActivity(intent);
                break;
            }
            // 与我相关 通知
            case R.integer.profile_item_tag_notification: {
                intent = new Intent(context, NotificationActivity.class);
                context.startActivity(intent);
                break;
            }

            // 课程、服务、圈子
            case R.integer.profile_item_tag_classroom:
            case R.integer.profile_item_tag_serving:
            case R.integer.profile_item_tag_group: {
                Class cls = null;
                switch (tag) {
                    case R.integer.profile_item_tag_classroom: {
                        cls = ClassroomListActivity.class;
                        break;
                    }
                    case R.integer.profile_item_tag_serving: {
                        cls = ServingListActivity.class;
                        break;
                    }
                    case R.integer.profile_item_tag_group: {
                        cls = GroupListActivity.class;
                        break;
                    }
                }
                intent = new Intent(context, cls);
                // Each of the three list screens receives key_boolean set to false.
                intent.putExtra("key_boolean", false);
                context.startActivity(intent);
                break;
            }

            case R.integer.profile_item_tag_draft: {
                intent = new Intent(context, WeiboDraftActivity.class);
                context.startActivity(intent);
                break;
            }

            // Matched by the profile_item_tab_cloud_disk id, so a caller must use exactly that id
            // as the item's tag.
            case R.integer.profile_item_tab_cloud_disk: {
                intent = new Intent(context, MyCloudFileActivity.class);
                context.startActivity(intent);
                break;
            }
        }
    }

}
