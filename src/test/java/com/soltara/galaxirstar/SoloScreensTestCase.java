package com.soltara.galaxirstar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the solo-menu, settings and credits tests share. GalaxIRTestCase waits for the first
 * bitmap load of the JVM only; each later GalaxIR reloads them on its own thread, so the tests
 * wait for that thread too before they touch ships or colours.
 */
public abstract class SoloScreensTestCase extends GalaxIRTestCase {

	@Before
	public void waitForBitmapReload() throws InterruptedException {
		for (int i = 0; i < 200 && bitmapsLoading(); i++) {
			Thread.sleep(50);
		}
	}

	@After
	public void stopGalaxIR() {
		// onStop stops the match timers.
		controller.pause().stop().destroy();
	}

	private static boolean bitmapsLoading() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getMethodName().equals("initBitmap")) {
					return true;
				}
			}
		}
		return false;
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(galaxIR);
	}

	protected String text(int resId) {
		return galaxIR.getString(resId);
	}

	protected String latestToast() {
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected AlertDialog latestAlertDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The first button under root whose label is text, or null. */
	protected static Button findButton(View root, String text) {
		if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
			return (Button) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				Button b = findButton(group.getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
