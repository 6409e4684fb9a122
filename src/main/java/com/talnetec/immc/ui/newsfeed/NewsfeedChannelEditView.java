/*
 * Lets the user edit which newsfeed channels are added. An upper drag-and-flow area holds the
 * added channels in their order, and below it one flow area per category holds the channels not
 * yet added. setup must run first: it fills the upper area, groups the remaining channels by
 * category, and builds one section per category, recording each section's flow area so that clicks
 * can move items between the areas. Closing the view or tapping an added channel calls dismiss,
 * which compares the new order with addedChannelList, updates that list in place, notifies the
 * listener and, when something changed, rewrites the stored channels on a background task.
 */
package com.talnetec.immc.ui.newsfeed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

import com.heaven7.android.dragflowlayout.ClickToDeleteItemListenerImpl;
import com.heaven7.android.dragflowlayout.DragAdapter;
import com.heaven7.android.dragflowlayout.DragFlowLayout;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.local.data.NewsfeedChannelDao;
import com.talnetec.immc.ui.newsfeed.model.NewsfeedChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Setting itself as the click listener makes the whole view clickable, so taps on the backdrop are
 * consumed here and do not reach views behind it; those taps match no case in onClick.
 */
public class NewsfeedChannelEditView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * addedChannelList is the caller's own list, kept by reference; dismiss clears and refills
	 * this same instance, so the caller sees the new order without a return value.
	 */
	private List<NewsfeedChannel> addedChannelList, allChannelList;
	private DragFlowLayout dfAddedChannel;
	/**
	 * Maps a category name to that category's channels that were not added when setup ran;
	 * initUnAddedChannelCache fills it and initUnAddedChannelView reads it.
	 */
	private HashMap<String, List<NewsfeedChannel>> channelCacheByCategory = new HashMap<String, List<NewsfeedChannel>>();
	/**
	 * Maps a category name to the flow area of that category's section, so a channel can be sent
	 * back to its own section using its getCategory value.
	 */
	private HashMap<String, DragFlowLayout> itemViewCacheByCategory = new HashMap<String, DragFlowLayout>();
	private LinearLayout llContainer;
	private TextView tvPrompt, tvDone;
	private Context context;
	/**
	 * Becomes true only at the end of setup; until then the flow areas and caches are empty.
	 */
	private boolean hasSetuped;

	public NewsfeedChannelEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		setOnClickListener(this);
		// ARGB color: white with alpha 0xf2, so the view is nearly opaque.
		setBackgroundColor(0xf2ffffff);
		init();
	}

	private void init() {
		// With a null root the inflated layout's own layout params are dropped, which is why
		// explicit MATCH_PARENT params are passed to addView.
		View view = View.inflate(context, R.layout.newsfeed_channel_edit, null);
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		dfAddedChannel = (DragFlowLayout) view
				.findViewById(R.id.drag_flowLayout);
		llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
		tvPrompt = (TextView) view.findViewById(R.id.tv_prompt);
		tvDone = (TextView) view.findViewById(R.id.tv_done);
		tvDone.setOnClickListener(this);

		// This search runs on this view, and it finds the close icon because the inflated layout
		// was already added as a child.
		findViewById(R.id.iv_close).setOnClickListener(this);
	}

	/**
	 * Order matters: the unadded cache is computed against addedChannelList, and the sections are
	 * built from that cache.
	 */
	public void setup(List<NewsfeedChannel> addedChannelList,
			List<NewsfeedChannel> allChannelList) {
		this.addedChannelList = addedChannelList;
		this.allChannelList = allChannelList;

		initAddedChannelView();
		initUnAddedChannelCache();
		initUnAddedChannelView();

		hasSetuped = true;
	}

	public boolean hasSetuped() {
		return hasSetuped;
	}

	/**
	 * Items are added in list order, so the upper area shows the saved order. Taps open a channel
	 * until the drag state leaves idle; then the delete-click listener is swapped in and the done
	 * button and second prompt are shown.
	 */
	private void initAddedChannelView() {
		dfAddedChannel.setDragAdapter(new ChannelDragAdapter());
		DragFlowLayout.DragItemManager manager = dfAddedChannel.getDragItemManager();
		for (NewsfeedChannel channel : addedChannelList) {
			manager.addItem(channel);
		}

		dfAddedChannel.setOnItemClickListener(onAddedChannelItemClickLis);

		dfAddedChannel
				.setOnDragStateChangeListener(new DragFlowLayout.OnDragStateChangeListener() {
					@Override
					public void onDragStateChange(DragFlowLayout dfl,
							int dragState) {
						// 1 is the idle (not dragging) state
						if (dragState != 1) {
							tvDone.setVisibility(VISIBLE);
							dfAddedChannel
									.setOnItemClickListener(onAddedChannelItemDeleteClickLis);
							tvPrompt.setText(R.string.edit_channel_prompt_2);
						} else {
							tvDone.setVisibility(GONE);
							dfAddedChannel
									.setOnItemClickListener(onAddedChannelItemClickLis);
							tvPrompt.setText(R.string.edit_channel_prompt_1);
						}
					}
				});
	}

	/**
	 * Every category in allChannelList gets an entry, even if all of its channels are already
	 * added, so that category's section is still built (hidden) and can take channels deleted
	 * later. Membership uses indexOf, which depends on NewsfeedChannel.equals. Example: all =
	 * [A(news), B(news), C(tech)] and added = [B] give news → [A] and tech → [C].
	 */
	private void initUnAddedChannelCache() {
		for (NewsfeedChannel channel : allChannelList) {
			String category = channel.getCategory();
			List<NewsfeedChannel> channelList;
			if (channelCacheByCategory.containsKey(category)) {
				channelList = channelCacheByCategory.get(category);
			} else {
				channelList = new ArrayList<NewsfeedChannel>();
				channelCacheByCategory.put(category, channelList);
			}

			if (addedChannelList.indexOf(channel) == -1) {
				channelList.add(channel);
			}
		}
	}

	/**
	 * The order of HashMap iteration decides the order of the sections on screen, not the order of
	 * allChannelList.
	 */
	private void initUnAddedChannelView() {
		for (Iterator<Map.Entry<String, List<NewsfeedChannel>>> it = channelCacheByCategory
				.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, List<NewsfeedChannel>> entry = it.next();
			String category = entry.getKey();
			List<NewsfeedChannel> channelList = entry.getValue();
			llContainer.addView(
					genOneCategoryUnAddedChannelView(category, channelList),
					new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * An empty category is still inflated and registered in itemViewCacheByCategory but left GONE,
	 * so onDeleteSuccess can later add an item to it and reveal it. Dragging is turned off, so
	 * items here respond only to taps.
	 */
	private View genOneCategoryUnAddedChannelView(String category,
			List<NewsfeedChannel> channelList) {
		View item = View.inflate(context,
				R.layout.one_category_unadded_channel_view_item, null);
		TextView tvCategoryName = (TextView) item
				.findViewById(R.id.tv_category_name);
		tvCategoryName.setText(category);
		DragFlowLayout df = (DragFlowLayout) item
				.findViewById(R.id.drag_flowLayout);
		itemViewCacheByCategory.put(category, df);
		df.setDragAdapter(new ChannelDragAdapter());
		df.setDraggable(false);
		if (channelList.size() == 0) {
			item.setVisibility(GONE);
		} else {
			item.setVisibility(VISIBLE);
			View v;
			for (int i = 0; i < channelList.size(); i++) {
				v = df.getDragItemManager().addItem(channelList.get(i));
				v.setOnClickListener(onClickUnAddedItemListener);
			}
		}
		return item;
	}

	/**
	 * The tag set by ChannelDragAdapter.onBindData gives the channel, and its category picks the
	 * section to remove the tapped view from. The channel is then appended to the end of the added
	 * area.
	 */
	private View.OnClickListener onClickUnAddedItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NewsfeedChannel channel = (NewsfeedChannel) v.getTag();
			DragFlowLayout df = itemViewCacheByCategory.get(channel
					.getCategory());
			df.getDragItemManager().removeItem(v);
			// 如果该分类移除一项后，已经没有可添加的了，就设置为隐藏状态
			if (df.getDragItemManager().getItemCount() == 0) {
				((View) df.getParent()).setVisibility(View.GONE);
			} else {
				((View) df.getParent()).setVisibility(View.VISIBLE);
			}
			// 再加入到已添加的栏目区域
			dfAddedChannel.getDragItemManager().addItem(channel);
		}
	};

	/**
	 * Besides fading out, this ends any drag and resets the prompt and done button, so the next
	 * show starts in normal mode.
	 */
	public void hide() {
		this.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.fade_out_300));
		setVisibility(View.GONE);
		dfAddedChannel.finishDrag();
		tvPrompt.setText(R.string.edit_channel_prompt_1);
		tvDone.setVisibility(INVISIBLE);
	}

	public void show() {
		this.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.fade_in_300));
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dfAddedChannel.finishDrag();
			dismiss(null);
			hide();
			break;
		case R.id.tv_done:
			dfAddedChannel.finishDrag();
			tvDone.setVisibility(GONE);
			break;
		}
	}

	/**
	 * In normal mode, tapping an added channel saves any changes through dismiss, passes that
	 * channel to the listener and closes the editor.
	 */
	private DragFlowLayout.OnItemClickListener onAddedChannelItemClickLis = new DragFlowLayout.OnItemClickListener() {
		@Override
		public boolean performClick(DragFlowLayout dragFlowLayout, View child,
				MotionEvent event, int dragState) {
			dfAddedChannel.finishDrag();
			dismiss((NewsfeedChannel) child.getTag());
			hide();
			return true;
		}
	};

	/**
	 * Used while dragging. After an item is deleted from the added area through its iv_del view,
	 * the channel goes back into its category section with the tap-to-add listener, and the
	 * section is made visible in case it was hidden.
	 */
	private DragFlowLayout.OnItemClickListener onAddedChannelItemDeleteClickLis = new ClickToDeleteItemListenerImpl(
			R.id.iv_del) {
		@Override
		protected void onDeleteSuccess(DragFlowLayout dfl, View child,
				Object data) {
			NewsfeedChannel channel = (NewsfeedChannel) data;
			DragFlowLayout df = itemViewCacheByCategory.get(channel
					.getCategory());
			View v = df.getDragItemManager().addItem(channel);
			v.setOnClickListener(onClickUnAddedItemListener);
			((ViewGroup) df.getParent()).setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Reads the added area's children in view order through their tags, then compares them with
	 * addedChannelList position by position. Example: old [A,B,C] and new [A,C,B] differ at index
	 * 1, so the list is replaced; old [A,B] and new [A,B,C] differ in size, so the list is
	 * replaced without comparing. Either way, every remaining channel is marked as added.
	 */
	private void dismiss(NewsfeedChannel channel) {
		int count = dfAddedChannel.getDragItemManager().getItemCount();
		List<NewsfeedChannel> newChannelList = new ArrayList<NewsfeedChannel>();
		int i;
		for (i = 0; i < count; i++) {
			newChannelList.add((NewsfeedChannel) dfAddedChannel.getChildAt(i)
					.getTag());
		}

		boolean hasChanged = false;

		if (count == addedChannelList.size()) {
			for (i = 0; i < addedChannelList.size(); i++) {
				if (!addedChannelList.get(i).equals(newChannelList.get(i))) {
					hasChanged = true;
					addedChannelList.clear();
					addedChannelList.addAll(newChannelList);
					break;
				}
			}
		} else {
			addedChannelList.clear();
			addedChannelList.addAll(newChannelList);
			hasChanged = true;
		}
		for (NewsfeedChannel addedChannel : addedChannelList) {
			addedChannel.setHasAdded(true);
		}
		// The listener is called before the save task starts, and saving happens only when
		// something changed.
		onDismissListener.onDismiss(hasChanged, channel);
		if (hasChanged) {
			// On a background thread: clears the stored added flags, then deletes and reinserts
			// the channels of addedChannelList, which now carry hasAdded = true.
			new EasyLocalTask<Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					NewsfeedChannelDao newsfeedChannelDao = NewsfeedChannelDao
							.getInstance();
					newsfeedChannelDao.clearAllAddedChannels();
					newsfeedChannelDao.deleteChannels(addedChannelList);
					newsfeedChannelDao
							.insertOrUpdateChannels(addedChannelList);
					return null;
				}
			}.execute();
		}
	}

	/**
	 * dismiss calls this without a null check, so it must be set before the view can be closed.
	 */
	private OnDismissListener onDismissListener;

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	/**
	 * Shared by the added area and every category section. The tag set in onBindData is how each
	 * listener in this class gets the channel back from a view.
	 */
	private class ChannelDragAdapter extends DragAdapter<NewsfeedChannel> {

		@Override
		public int getItemLayoutId() {
			return R.layout.item_newsfeed_channel;
		}

		@Override
		public void onBindData(View itemView, int dragState, NewsfeedChannel data) {
			itemView.setTag(data);
			TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
			tvName.setText(data.getTitle());
			ImageView ivDel = (ImageView) itemView.findViewById(R.id.iv_del);

			// Locked channels are shown through the selected state of the name view, which the
			// layout's styling uses.
			if (data.isLocked()) {
				tvName.setSelected(true);
			} else {
				tvName.setSelected(false);
			}

			// The delete icon shows only outside the idle state (1) and only for draggable
			// channels, so it stays hidden on non-draggable channels even in drag mode.
			ivDel.setVisibility(dragState != 1
					&& data.isDraggable() ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public NewsfeedChannel getData(View view) {
			return (NewsfeedChannel) view.getTag();
		}

		@Override
		public LayoutParams getItemLayoutParams() {
			// Fits four items per row: screen width minus 5 × 4.6 dp of spacing, divided by 4.
			// Example: 1080 px at 3× density gives (1080 − 69) / 4 = 252 px. The height is the
			// item height plus the vertical margin on both sides.
			int width = (App.getScreenWidth() - DensityUtil
					.dip2px(context, 5 * 4.6f)) / 4;
			int height = (int) (context.getResources().getDimensionPixelSize(
					R.dimen.newsfeed_channel_item_height) + 2 * context
					.getResources().getDimensionPixelSize(
							R.dimen.newsfeed_channel_item_vertical_margin));
			return new LayoutParams(width, height);
		}

	};

	/**
	 * channelChange is true when dismiss found that the set or order of added channels changed.
	 */
	public interface OnDismissListener {
		/**
		 * 
		 * @param channelChange
		 * @param clickedChannel
		 *            可能为空
		 */
		void onDismiss(boolean channelChange, NewsfeedChannel clickedChannel);
	}

}
