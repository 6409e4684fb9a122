/*
 * A full-screen panel for choosing and ordering teaching spaces. setup puts the already-added
 * spaces in a draggable top layout, and sorts the remaining spaces by category into one section
 * each; taps move spaces between the two areas. A drag state other than 1 switches the top layout
 * into delete mode, where a delete click sends a space back to its category section. Closing the
 * panel or tapping an added space calls dismiss, which reads the on-screen order back into the
 * caller's list, tells the listener, and saves the list in the background when it changed. setup
 * must run first, because the click handlers use the lists and caches it fills.
 */
package com.talnetec.immc.ui.teaching.view;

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
import com.talnetec.immc.local.data.TSpaceDao;
import com.talnetec.immc.ui.teaching.model.TSpace1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TeachingSpaceEditView extends LinearLayout implements
		View.OnClickListener {
	private LinearLayout llContainer;
	private List<TSpace1> addedSpaceList, allSpaceList;
	/**
	 * Maps a category name to the spaces of that category that are not in the added list;
	 * initUnAddedChannelCache builds it.
	 */
	private HashMap<String, List<TSpace1>> spaceCacheByType = new HashMap<String, List<TSpace1>>();
	private DragFlowLayout dfAddedSpace;
	/**
	 * Maps a category name to the flow layout of that category's section. It is used to take a
	 * space out when it is added, and to put it back when it is deleted from the top layout.
	 */
	private HashMap<String, DragFlowLayout> itemViewCacheByType = new HashMap<String, DragFlowLayout>();
	private TextView tvPrompt;
	private TextView tvDone;
	private OnDismissListener onDismissListener;
	private Context context;
	private boolean hasSetuped;

	public TeachingSpaceEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		setOnClickListener(this);
		setBackgroundColor(0xf2ffffff);
		init();
	}

	/**
	 * Inflates the panel layout and routes clicks on done and close to this view's onClick.
	 */
	private void init() {
		View view = View.inflate(context, R.layout.newsfeed_channel_edit, null);
		addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		dfAddedSpace = (DragFlowLayout) view.findViewById(R.id.drag_flowLayout);
		llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
		tvPrompt = (TextView) view.findViewById(R.id.tv_prompt);
		tvDone = (TextView) view.findViewById(R.id.tv_done);
		tvDone.setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
	}

	/**
	 * The lists are kept by reference, not copied, so dismiss later rewrites the caller's added
	 * list in place. The category cache must be filled before the section views are built from it.
	 */
	public void setup(List<TSpace1> addedChannelList,
					  List<TSpace1> allChannelList) {
		this.addedSpaceList = addedChannelList;
		this.allSpaceList = allChannelList;
		initAddedChannelView();
		initUnAddedChannelCache();
		initUnAddedChannelView();
		hasSetuped = true;
	}

	public boolean hasSetuped() {
		return hasSetuped;
	}

    /**
     * Clears the top layout and both caches, and removes every container child after the first
     * two, so the category sections from the last setup go and the first two children stay. Then
     * setup runs again on the new lists.
     */
    public void reset(List<TSpace1> addedChannelList,
                      List<TSpace1> allChannelList) {
        dfAddedSpace.removeAllViews();
        spaceCacheByType = new HashMap<String, List<TSpace1>>();
        itemViewCacheByType = new HashMap<String, DragFlowLayout>();
        llContainer.removeViews(2, llContainer.getChildCount() - 2);
        setup(addedChannelList, allChannelList);
    }

	/**
	 * Fills the top layout in list order. The drag state listener swaps the item click handler, so
	 * a tap opens the space in normal state and deletes it in edit state.
	 */
	private void initAddedChannelView() {
		dfAddedSpace.setDragAdapter(new ChannelDragAdapter());
		DragFlowLayout.DragItemManager manager = dfAddedSpace
				.getDragItemManager();
		for (TSpace1 channel : addedSpaceList) {
			manager.addItem(channel);
		}
		dfAddedSpace.setOnItemClickListener(onAddedChannelItemClickLis);
		dfAddedSpace
				.setOnDragStateChangeListener(new DragFlowLayout.OnDragStateChangeListener() {
					@Override
					public void onDragStateChange(DragFlowLayout dfl,
												  int dragState) {
						// Any state other than 1 is edit mode: done is shown, taps delete, and the
						// second prompt is shown. State 1 restores the open-on-tap handler and the
						// first prompt.
						if (dragState != 1) {
							tvDone.setVisibility(View.VISIBLE);
							dfAddedSpace.setOnItemClickListener(onAddedChannelItemDeleteClickLis);
                            tvPrompt.setText(R.string.edit_channel_prompt_2);
						} else {
							tvDone.setVisibility(View.GONE);
							dfAddedSpace.setOnItemClickListener(onAddedChannelItemClickLis);
                            tvPrompt.setText(R.string.edit_channel_prompt_1);
						}
					}
				});
	}

	/**
	 * Every category gets an entry, even one whose spaces are all added, so its section and flow
	 * layout exist later for spaces deleted from the top. Example: spaces A (math), B (math) and C
	 * (art) with A added give math → [B] and art → [C].
	 */
	private void initUnAddedChannelCache() {
		for (TSpace1 channel : allSpaceList) {
			String category = channel.getCategoryName();
			List<TSpace1> channelList;
			if (spaceCacheByType.containsKey(category)) {
				channelList = spaceCacheByType.get(category);
			} else {
				channelList = new ArrayList<TSpace1>();
				spaceCacheByType.put(category, channelList);
			}
			// indexOf compares with equals, so a space counts as added when an equal object is in
			// the added list.
			if (addedSpaceList.indexOf(channel) == -1)
				channelList.add(channel);
		}
	}

	private void initUnAddedChannelView() {
		Iterator<Map.Entry<String, List<TSpace1>>> it = spaceCacheByType
				.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<TSpace1>> entry = it.next();
			String category = entry.getKey();
			List<TSpace1> channelList = entry.getValue();
			llContainer.addView(
                    genOneCategoryUnAddedChannelView(category, channelList),
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Builds one category section. Its flow layout is cached before it is filled and cannot be
	 * dragged. An empty category is created hidden rather than skipped.
	 */
	private View genOneCategoryUnAddedChannelView(String category,
												  List<TSpace1> channelList) {
		View item = View.inflate(context,
				R.layout.one_category_unadded_channel_view_item, null);
		TextView tvCategoryName = (TextView) item
				.findViewById(R.id.tv_category_name);
		tvCategoryName.setText(category);
		DragFlowLayout df = (DragFlowLayout) item
				.findViewById(R.id.drag_flowLayout);
		itemViewCacheByType.put(category, df);
		df.setDragAdapter(new ChannelDragAdapter());
		df.setDraggable(false);

		if (channelList.size() == 0) {
			item.setVisibility(View.GONE);
		} else {
			item.setVisibility(View.VISIBLE);
			for (int i = 0; i < channelList.size(); i++) {
				View v = df.getDragItemManager().addItem(channelList.get(i));
				// Section items use a plain click listener, not the flow layout's item listener,
				// so a tap moves the space to the top.
				v.setOnClickListener(onClickUnAddedItemListener);
			}
		}
		return item;
	}

	/**
	 * Also ends any drag and puts the prompt and done back in their normal state, so the next show
	 * starts outside edit mode.
	 */
	public void hide() {
		startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out_300));
		TeachingSpaceEditView.this.setVisibility(View.GONE);
		dfAddedSpace.finishDrag();
		tvPrompt.setText(R.string.edit_channel_prompt_1);
		tvDone.setVisibility(View.INVISIBLE);
	}

	public void show() {
		startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_300));
		TeachingSpaceEditView.this.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				dfAddedSpace.finishDrag();
				// A null space tells the listener that no space was picked.
				dismiss(null);
				hide();
				break;
			case R.id.tv_done:
				dfAddedSpace.finishDrag();
				// Done only leaves edit mode; the panel stays open.
				tvDone.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Rebuilds the list from the tags of the first count children of the top layout, which
	 * onBindData sets. Example: added [A,B,C] with the screen showing [A,C,B] has matching sizes,
	 * but index 1 differs, so the list becomes [A,C,B] and hasChanged is true. An unchanged
	 * [A,B,C] leaves both the list and the database alone.
	 */
	private void dismiss(TSpace1 channel) {
		int count = dfAddedSpace.getDragItemManager().getItemCount();
		List<TSpace1> newChannelList = new ArrayList<TSpace1>();
		for (int i = 0; i < count; i++) {
			View itemView = dfAddedSpace.getChildAt(i);
			newChannelList.add((TSpace1) itemView.getTag());
		}

		boolean hasChanged = false;
		if (count == addedSpaceList.size()) {
			// 相同大小时：
			for (int i = 0; i < addedSpaceList.size(); i++) {
				// 对应位置频道不等，就更新整个list。
				if (!addedSpaceList.get(i).equals(newChannelList.get(i))) {
					hasChanged = true;
					// clear and addAll keep the same list object that the caller passed to setup.
					addedSpaceList.clear();
					addedSpaceList.addAll(newChannelList);
					break;
				}
			}
		} else {
			// 大小不同，就更新整个list。不管频道是否相同。
			addedSpaceList.clear();
			addedSpaceList.addAll(newChannelList);
			hasChanged = true;
		}

		for (TSpace1 space : addedSpaceList) {
			space.setHasAdded(true);
		}

		// The listener runs before the database task starts, and it sees the list already updated.
		onDismissListener.onDismiss(hasChanged, channel);
		if (hasChanged) {
			new EasyLocalTask<Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// 更新SQLite数据库
					TSpaceDao tSpaceDao = TSpaceDao.getInstance();
					tSpaceDao.clearAllAddedtspaces();
					tSpaceDao.insertOrUpdatetspaces(addedSpaceList);
					return null;
				}
			}.execute();
		}
	}

	/**
	 * Moves a tapped space from its category section to the end of the top layout, and hides the
	 * section once it has no items left.
	 */
	private View.OnClickListener onClickUnAddedItemListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TSpace1 channel = (TSpace1) v.getTag();
			DragFlowLayout df = itemViewCacheByType.get(channel
					.getCategoryName());
			df.getDragItemManager().removeItem(v);
			if (df.getDragItemManager().getItemCount() == 0) {
				((View) df.getParent()).setVisibility(View.GONE);
			} else {
				((View) df.getParent()).setVisibility(View.VISIBLE);
			}
			dfAddedSpace.getDragItemManager().addItem(channel);
		}
	};

	/**
	 * A tap in normal mode closes the panel and passes that space to the listener through dismiss.
	 */
	private DragFlowLayout.OnItemClickListener onAddedChannelItemClickLis = new DragFlowLayout.OnItemClickListener() {
		@Override
		public boolean performClick(DragFlowLayout dragFlowLayout, View child,
									MotionEvent event, int dragState) {
            dfAddedSpace.finishDrag();
            dismiss((TSpace1) child.getTag());
			hide();
			return true;
		}
	};

	/**
	 * The edit-mode handler, built with the iv_del id. Once a delete succeeds, it puts the space
	 * back at the end of its category section with the move-to-top click listener, and shows that
	 * section again.
	 */
	private DragFlowLayout.OnItemClickListener onAddedChannelItemDeleteClickLis = new ClickToDeleteItemListenerImpl(
			R.id.iv_del) {
		@Override
		protected void onDeleteSuccess(DragFlowLayout dfl, View child,
									   Object data) {
			TSpace1 channel = (TSpace1) data;
			DragFlowLayout df = itemViewCacheByType.get(channel
					.getCategoryName());
			View v = df.getDragItemManager().addItem(channel);
			v.setOnClickListener(onClickUnAddedItemListener);
			((ViewGroup) df.getParent()).setVisibility(View.VISIBLE);
		};
	};

	public interface OnDismissListener {
		void onDismiss(boolean dataChanged, TSpace1 channel);
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	private class ChannelDragAdapter extends DragAdapter<TSpace1> {
		@Override
		public int getItemLayoutId() {
			return R.layout.item_teaching_space;
		}

		@Override
		public void onBindData(View itemView, int dragState, TSpace1 data) {
			// The tag lets getData and dismiss map a view back to its space.
			itemView.setTag(data);
			TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
			tvName.setText(data.getName());
			ImageView ivDel = (ImageView) itemView.findViewById(R.id.iv_del);
			// A locked space shows its name in the selected state.
			if (data.isLocked()) {
				tvName.setSelected(true);
			}else{
				tvName.setSelected(false);
			}

			// The delete icon shows only in drag states other than 1, and only for draggable
			// spaces.
			ivDel.setVisibility(
					dragState == 1
							|| !data.isDraggable() ? View.INVISIBLE : View.VISIBLE);
		}

		@SuppressWarnings("unchecked")
		@Override
		public TSpace1 getData(View itemView) {
			return (TSpace1) itemView.getTag();
		}

		@Override

		public LinearLayout.LayoutParams getItemLayoutParams() {
			// Fits three items per row in the screen width minus 23 dp. Example: on a 1080 px
			// screen where 23 dp comes to 69 px, the width is (1080 - 69) / 3 = 337 px. The height
			// is the item height plus twice the vertical margin, e.g. 40 + 2 × 8 = 56 px.
			int itemWidth = (App.getScreenWidth() - DensityUtil.dip2px(context, 23)) / 3;
			int channelItemHeight = context.getResources().getDimensionPixelSize(R.dimen.newsfeed_channel_item_height);
			int channelItemVerticalMargin = context.getResources().getDimensionPixelSize(R.dimen.newsfeed_channel_item_vertical_margin);
			int bottomMargin = channelItemVerticalMargin * 2 + channelItemHeight;
			return new LinearLayout.LayoutParams(itemWidth, bottomMargin);
		}
	}
}
