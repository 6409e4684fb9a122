/*
 * Drives the news tab of MainActivity under Robolectric with a tall screen qualifier, so that
 * enough rows and channel items are laid out for the tests to see and touch them. One test scrolls
 * a channel's list to make it fetch a second page. The other edits the channels in the
 * DragFlowLayout editor using synthetic touch gestures, then checks that a newly opened
 * MainActivity shows the same order. The helpers read titles from either widget, find a channel
 * item, build touch events, and search the view tree for a channel's list.
 */
package com.talnetec.immc.newsfeed;

import static com.talnetec.immc.newsfeed.News.clickable;
import static com.talnetec.immc.newsfeed.News.find;
import static com.talnetec.immc.newsfeed.News.tabs;
import static com.talnetec.immc.newsfeed.News.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.heaven7.android.dragflowlayout.DragFlowLayout;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.newsfeed.NewsfeedListView;
import com.talnetec.immc.ui.newsfeed.model.Newsfeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Jobs: a channel's list pages on (通知 has 22 articles, 20 a page); in the channel editor a
 * channel is added, dragged to another place and one removed, and the tabs keep that order after a
 * restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NewsChannelsTest {

	@Test
	public void aChannelsListPagesOn() throws Exception {
		News.signIn();
		MainActivity main = News.openNewsTab(3);
		((TabLayout) main.findViewById(R.id.tablayout_newsfeed)).getTabAt(1).select();
		AppHost.settle();
		// The list sits somewhere below the window's decor view, so the search starts there and
		// matches on the channel's title rather than on a view id.
		NewsfeedListView lv = list(main.getWindow().getDecorView(), "通知");
		assertNotNull("the list of 通知", lv);
		// Articles load asynchronously, so the test polls until the first page of at least twenty
		// has arrived.
		waitFor(() -> titles(lv).size() >= 20, "the first page of 通知");
		assertEquals("关于选课的通知", titles(lv).get(0));

		// Selecting the last article rather than the footer is what brings the end of the list
		// into view and triggers the next page.
		lv.setSelection(lastArticle(lv)); // scrolled to the end
		// Twenty plus the second page's two makes 22; the check is for exactly 22, so a page
		// appended twice would fail here.
		waitFor(() -> titles(lv).size() == 22, "the second page of 通知");
		assertEquals("第21周教学安排", titles(lv).get(21));
		// Scrolling to the new end and settling shows that the 22nd article's row is actually laid
		// out, not only present in the adapter.
		lv.setSelection(lastArticle(lv));
		AppHost.settle();
		assertNotNull(find(lv, "第21周教学安排"));
	}

	@Test
	public void addedDraggedAndRemovedChannelsKeepTheirOrderAfterARestart() throws Exception {
		News.signIn();
		MainActivity main = News.openNewsTab(3);
		main.findViewById(R.id.iv_edit_channel).performClick();
		AppHost.settle();
		View editor = main.findViewById(R.id.edit_channel);
		DragFlowLayout added = editor.findViewById(R.id.drag_flowLayout);

		// 体育 is found among the channels still to add, in ll_container; tapping it appends it to
		// the end of the added channels.
		clickable(find(editor.findViewById(R.id.ll_container), "体育")).performClick(); // add
		AppHost.settle();
		assertEquals(Arrays.asList("要闻", "通知", "学术", "体育"), titles(added));

		// long press 体育 and drag it onto 通知
		View pe = item(added, "体育"), notice = item(added, "通知");
		// One down time is shared by DOWN, MOVE and UP, so the layout reads them as a single
		// gesture.
		long down = SystemClock.uptimeMillis();
		// getLeft and getTop are relative to the parent, which is added, so this is the item's
		// centre in the coordinates that dispatchTouchEvent expects.
		touch(added, down, MotionEvent.ACTION_DOWN, pe.getLeft() + pe.getWidth() / 2f, pe.getTop() + pe.getHeight() / 2f);
		// Holding for a second of main-looper time lets the long-press timeout run out, which
		// starts the drag.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Dropping on 通知's centre puts 体育 at index 1, pushing 通知 and 学术 one place right: 要闻, 体育,
		// 通知, 学术.
		float x = notice.getLeft() + notice.getWidth() / 2f, y = notice.getTop() + notice.getHeight() / 2f;
		touch(added, down, MotionEvent.ACTION_MOVE, x, y);
		touch(added, down, MotionEvent.ACTION_UP, x, y);
		AppHost.settle();
		assertEquals(Arrays.asList("要闻", "体育", "通知", "学术"), titles(added));

		// while dragging, the delete mark removes 学术: it goes back to the channels to add
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View academic = item(added, "学术");
		View del = academic.findViewById(R.id.iv_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		// The delete mark's left and top are relative to its item, so the item's own offset is
		// added to get coordinates in added.
		float dx = academic.getLeft() + del.getLeft() + del.getWidth() / 2f, dy = academic.getTop() + del.getTop() + del.getHeight() / 2f;
		// A fresh down time starts a separate tap rather than continuing the earlier gesture.
		down = SystemClock.uptimeMillis();
		touch(added, down, MotionEvent.ACTION_DOWN, dx, dy);
		touch(added, down, MotionEvent.ACTION_UP, dx, dy);
		AppHost.settle();
		assertEquals(Arrays.asList("要闻", "体育", "通知"), titles(added));
		assertNotNull(find(editor.findViewById(R.id.ll_container), "学术"));

		// Closing the editor is what applies the edited order to the tab bar.
		editor.findViewById(R.id.iv_close).performClick();
		AppHost.settle();
		assertEquals(Arrays.asList("要闻", "体育", "通知"), tabs(main));

		// A new MainActivity must show the same order, so that order cannot come from the first
		// activity's views.
		MainActivity again = News.openNewsTab(3);
		assertEquals(Arrays.asList("要闻", "体育", "通知"), tabs(again));
		assertEquals(Arrays.asList("要闻", "体育", "通知"), titles((DragFlowLayout) again.findViewById(R.id.drag_flowLayout)));
	}

	/**
	 * Builds an event with the given down time, the current time as event time and no meta state.
	 * It dispatches the event to v, so x and y are in v's coordinates, then returns it to the
	 * pool.
	 */
	private static void touch(View v, long downTime, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Reads the tv_name text of each child in layout order; a child without tv_name would throw a
	 * NullPointerException.
	 */
	private static List<String> titles(DragFlowLayout df) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < df.getChildCount(); i++)
			out.add(String.valueOf(((TextView) df.getChildAt(i).findViewById(R.id.tv_name)).getText()));
		return out;
	}

	/**
	 * Fails with the channel's name instead of returning null, so a missing item is reported
	 * clearly rather than as a later NullPointerException.
	 */
	private static View item(DragFlowLayout df, String title) {
		for (int i = 0; i < df.getChildCount(); i++)
			if (find(df.getChildAt(i), title) != null)
				return df.getChildAt(i);
		throw new AssertionError("no channel " + title);
	}

	/** the list's articles, in the order shown (the headline block left out) */
	private static List<String> titles(NewsfeedListView lv) {
		List<String> out = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		// A list with no adapter yet yields an empty list, so waitFor keeps polling instead of
		// failing.
		if (a == null)
			return out;
		// Only Newsfeed items with a title count, so other adapter items such as the headline
		// block never shift the indexes that are asserted.
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof Newsfeed && ((Newsfeed) a.getItem(i)).getTitle() != null)
				out.add(((Newsfeed) a.getItem(i)).getTitle());
		return out;
	}

	private static int lastArticle(NewsfeedListView lv) {
		// getCount includes header and footer views. With h headers, n articles and f footers, the
		// last article's position is h+n-1 = getCount()-1-f; for example, 1 header, 20 articles
		// and 1 footer give 22-1-1 = 20.
		return lv.getCount() - 1 - lv.getFooterViewsCount();
	}

	/**
	 * Depth-first search in which the first match wins; a list whose channel is still null is
	 * skipped.
	 */
	private static NewsfeedListView list(View v, String channel) {
		if (v instanceof NewsfeedListView && ((NewsfeedListView) v).getChannel() != null
				&& channel.equals(((NewsfeedListView) v).getChannel().getTitle()))
			return (NewsfeedListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				NewsfeedListView f = list(((ViewGroup) v).getChildAt(i), channel);
				if (f != null)
					return f;
			}
		return null;
	}
}
