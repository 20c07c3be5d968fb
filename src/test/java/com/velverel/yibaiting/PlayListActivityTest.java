/*
 * Tests PlayListActivity over a song table of two rows, a and b, whose files are empty temporary
 * files. One test picks a row and checks what is left for MainActivity in the MUSIC preferences.
 * The other tests drive the context menu through App.menuItem, confirm its dialogs with App.press,
 * and read the table back through DBProvider's content URI.
 */
package com.velverel.yibaiting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velverel.music.dao.DBProvider;
import com.velverel.music.util.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayListActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File a;
	private File b;

	@Before
	public void setUp() throws Exception {
		App.resetFlags();
		a = folder.newFile("a.mp3");
		b = folder.newFile("b.mp3");
		// The list shows rows in the order they were added, so a is at position 0 and b at
		// position 1.
		App.addSong("a", a.getPath());
		App.addSong("b", b.getPath());
	}

	@Test
	public void clickSavesTheChoiceAndTheListThenReopensMain() {
		ActivityController<PlayListActivity> controller = Robolectric.buildActivity(PlayListActivity.class).setup();
		PlayListActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.show_play_list);
		assertEquals(2, list.getCount());
		assertEquals("a", list.getItemAtPosition(0).toString());

		shadowOf(list).performItemClick(1);
		// The choice reaches the preferences on pause, so the controller must pause the activity
		// before they are read.
		controller.pause();

		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences sp = activity.getSharedPreferences("MUSIC", 0);
		assertEquals("b", sp.getString("SELECTNAME", null));
		// MUSIC_LIST holds every name in the list, in order, joined by semicolons.
		assertEquals("a;b", sp.getString("MUSIC_LIST", null));
		assertFalse(Util.Notice);
	}

	@Test
	public void deleteOneRemovesTheRowAndOnlyWhenTickedTheFile() {
		PlayListActivity activity = Robolectric.buildActivity(PlayListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.show_play_list);

		// Deleting row 0 twice removes a, then b, which has moved up to position 0. Only the
		// second delete has the box ticked, so only b's file goes.
		delete(activity, 0, false);
		assertTrue(a.exists());
		assertEquals(1, list.getCount());
		assertEquals("b", list.getItemAtPosition(0).toString());

		delete(activity, 0, true);
		assertFalse(b.exists());
		assertEquals(0, list.getCount());
		assertEquals(0, rowCount(activity));
	}

	@Test
	public void clearAllEmptiesTheTableAndMainOffersARescan() {
		PlayListActivity activity = Robolectric.buildActivity(PlayListActivity.class).setup().get();
		// Clearing acts on the whole table, as the row count of 0 shows; position 0 only fills in
		// the menu info.
		activity.onContextItemSelected(menuItem(PlayListActivity.CLEAR_LIST, 0));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		App.press(confirm, DialogInterface.BUTTON_POSITIVE);

		assertEquals(0, rowCount(activity));
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// With the table empty, a new start raises the empty-playlist dialog again.
		App.start();
		assertEquals("播放列表为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	private void delete(PlayListActivity activity, int position, boolean withFile) {
		activity.onContextItemSelected(menuItem(PlayListActivity.DELETE_SONG, position));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.is_delete_file)).setChecked(withFile);
		// The box is set first because its state is read when this button is pressed.
		App.press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private static MenuItem menuItem(int id, int position) {
		// The position is passed as the row id as well.
		return App.menuItem(id, new AdapterView.AdapterContextMenuInfo(null, position, position));
	}

	private static int rowCount(PlayListActivity activity) {
		// A null projection and selection count every row in the table.
		Cursor c = activity.getContentResolver().query(DBProvider.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
