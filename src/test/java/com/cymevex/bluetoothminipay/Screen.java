/*
 * Acts on a Robolectric activity as a user would. Views are found by id name through MResource,
 * each click runs the pending main-looper tasks so that its result is on screen at once, and
 * results are read as the texts of the children of scrollView1.
 */
package com.cymevex.bluetoothminipay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a user does on a screen: tap a view by its id name, type, read the result list. */
public final class Screen {
	private Screen() {
	}

	public static View view(Activity activity, String id) {
		return activity.findViewById(MResource.getIdByName(activity, "id", id));
	}

	public static void click(Activity activity, String id) {
		View button = view(activity, id);
		if (button == null) {
			throw new IllegalArgumentException("no view " + id);
		}
		button.performClick();
		idle();
	}

	public static void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	/**
	 * Assumes that scrollView1 is a LinearLayout whose children are all TextViews; any other child
	 * throws ClassCastException.
	 */
	public static List<String> lines(Activity activity) {
		LinearLayout list = (LinearLayout) view(activity, "scrollView1");
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			lines.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return lines;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, as a user does, until the line is shown, for at most 2 s: a connection is made on its own thread. */
	public static boolean waitFor(Activity activity, String line) {
		// Up to 200 rounds of a 10 ms sleep plus a looper idle, so that posts from the connecting
		// thread get run; the result says whether the line appeared.
		for (int i = 0; i < 200 && !lines(activity).contains(line); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			idle();
		}
		return lines(activity).contains(line);
	}
}
