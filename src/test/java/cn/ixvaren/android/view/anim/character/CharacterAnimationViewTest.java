/*
 * Checks that CharacterAnimationView splits its text into one TextView per character, in a row
 * styled from the text attributes. The fade animation must reach the characters one after another,
 * and after stopAnimation every character must be back at full colour, alpha and scale.
 */
package cn.ixvaren.android.view.anim.character;

import static cn.ixvaren.android.view.ViewHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.immc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class CharacterAnimationViewTest {
	/**
	 * Opaque blue as an ARGB int, the same colour as the #ff0000ff attribute, so it can be
	 * compared with getCurrentTextColor directly.
	 */
	private static final int BLUE = 0xff0000ff;

	@Test
	public void animatesOneCharacterAfterTheOtherAndComesBackToRest() {
		Activity a = activity();
		CharacterAnimationView cav = show(a, new CharacterAnimationView(a, attrs().addAttribute(R.attr.text, "Load")
				.addAttribute(R.attr.textSize, "30px").addAttribute(R.attr.textColor, "#ff0000ff")
				.addAttribute(R.attr.textAnimation, "fade").addAttribute(R.attr.animationSpeed, "fast").build()), 300, 200);
		cav.initView();
		ViewGroup row = (ViewGroup) cav.getChildAt(0);
		assertEquals(4, row.getChildCount());
		TextView first = (TextView) row.getChildAt(0), second = (TextView) row.getChildAt(1);
		assertEquals("L", first.getText().toString());
		assertEquals(30f, first.getTextSize(), 0.01f);
		assertEquals(BLUE, first.getCurrentTextColor());

		// the first character fades in, in a colour of its own, then the second one
		// (frames come only as the clock goes on, so an animation can be seen half way)
		ShadowChoreographer.setPaused(true);
		cav.startAnimation();
		idle(100);
		assertNotEquals(BLUE, first.getCurrentTextColor());
		assertTrue(first.getAlpha() < 1f);
		assertEquals(BLUE, second.getCurrentTextColor());
		// Steps 20 ms at a time until the first character is blue again, giving up after 50 steps.
		// The checks after it then show the second character started only once the first had
		// finished.
		for (int t = 0; t < 1000 && first.getCurrentTextColor() != BLUE; t += 20) idle(20);
		assertEquals(1f, first.getAlpha(), 0f);
		assertNotEquals(BLUE, second.getCurrentTextColor());

		cav.stopAnimation();
		// The long idle lets whatever stopAnimation leaves running come to an end before all four
		// characters are checked.
		idle(5000);
		for (int i = 0; i < 4; i++) {
			TextView c = (TextView) row.getChildAt(i);
			assertEquals(BLUE, c.getCurrentTextColor());
			assertEquals(1f, c.getAlpha(), 0f);
			assertEquals(1f, c.getScaleX(), 0f);
		}
	}
}
