/*
 * Builds the app under Robolectric through App.start, opens the current tab's activity with
 * App.openTab, and prints the tab tag, the activity's class, every visible view with an app id,
 * and any alert dialog still showing. The print walk recurses through view groups but stops at
 * adapter views, which report their row count instead of their children.
 */
package com.velverel.yibaiting;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts the app as the phone's launcher would and prints what the screen shows. Not part of the
 * test run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		MainActivity main = App.start();
		Activity tab = App.openTab(main);
		System.out.println("== tab " + main.getTabHost().getCurrentTabTag() + ": "
				+ tab.getClass().getSimpleName());
		print(tab.getWindow().getDecorView(), "  ");
		// The latest dialog may already have been dismissed, so only one that is still showing is
		// printed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			ShadowAlertDialog shadow = Shadow.extract(dialog);
			System.out.println("== dialog: " + shadow.getTitle() + " / " + shadow.getMessage());
		}
	}

	private static void print(View view, String indent) {
		// A view without an id has getId() of -1, and -1 >>> 24 is 255, not 0x7f, so it is skipped
		// and getResourceEntryName never sees it.
		if (view.getId() >>> 24 == 0x7f && view.getVisibility() == View.VISIBLE) {
			String name = view.getResources().getResourceEntryName(view.getId());
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			String rows = view instanceof AdapterView
					? " rows=" + ((AdapterView<?>) view).getCount() : "";
			System.out.println(indent + view.getClass().getSimpleName() + " " + name + text + rows);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			// Children keep the parent's indent, so the output is a flat list.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
