package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.soltara.galaxirstar.game.State;

import org.junit.Test;

/**
 * J9: a release in the top-right corner of the main menu's demo opens the dev corner.
 */
public class DevCornerTest extends GalaxIRTestCase {

	/** A finger put down and lifted at (x, y) of the screen. */
	private void tap(float x, float y) {
		View screen = galaxIR.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		screen.dispatchTouchEvent(down);
		screen.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		idle();
	}

	@Test
	public void releaseInTopRightCornerOpensThePosts() {
		tap(model().getScreenWidth() - 10, 10);

		assertEquals(State.IN_DEV_CORNER, state());
		assertEquals(4, ((ListView) view(R.id.lvDevPost)).getCount());
	}

	@Test
	public void releaseBesideTheCornerStaysOnTheMenu() {
		tap(model().getScreenWidth() - 10, 70);
		tap(model().getScreenWidth() - 70, 10);

		assertEquals(State.IN_MAIN_MENU, state());
	}
}
