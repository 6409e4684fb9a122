/*
 * Subclasses the header base with every hook left empty, and genContentView returns null, so no
 * content view is supplied and pulling or changing state does nothing here.
 */
package cn.ixvaren.android.view.listview.pulltorefresh.headerview.impl.character_animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.ixvaren.android.view.listview.pulltorefresh.headerview.AbsHeaderView;

public class CharacterAnimationHeaderView extends AbsHeaderView {

	public CharacterAnimationHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CharacterAnimationHeaderView(Context context) {
		super(context);
	}

	@Override
	public void onPull(float vscrollY) {
	}

	@Override
	protected View genContentView() {
		return null;
	}

	@Override
	protected void onStateNormal() {
	}

	@Override
	protected void onStateReady() {
	}

	@Override
	protected void onStateRefreshing() {
	}

}
