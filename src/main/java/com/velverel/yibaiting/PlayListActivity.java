/*
 * Lists the song names stored through DBProvider and lets the user pick, remove or clear them.
 * query fills both the ListView and the list field, and onPause joins that list with StringHelper
 * and saves it with the picked name to the "MUSIC" preferences and to Util. Picking a song sets
 * Util flags and restarts MainActivity. Removing a song deletes its rows, and also the files on
 * storage when the box is ticked. Clearing deletes every row and restarts MainActivity, which then
 * offers a new scan.
 */
package com.velverel.yibaiting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.velverel.music.dao.DBProvider;
import com.velverel.music.util.MusicAdapter;
import com.velverel.music.util.StringHelper;
import com.velverel.music.util.Util;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 音乐列表
 * 
 */
public class PlayListActivity extends Activity{
	private ListView playlist;
	private String selectName;
	/**
	 * Holds the shown names in table order and is passed to MusicAdapter; removals from it are
	 * followed by notifyDataSetChanged.
	 */
	private List<String> list = new ArrayList<String>();
	public MusicAdapter musicAdapter;
	private ContentResolver cr;// 操作对象
	private Uri uri;// 存入路径
	public static final int DELETE_SONG = 1;
	public static final int CLEAR_LIST = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_list);
		playlist = (ListView) findViewById(R.id.show_play_list);
		query();
		playlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The picked name is kept in selectName for onPause, which runs as this activity
				// finishes; Util.isPlayList tells onPause to save this name and list rather than
				// the Util values.
				selectName = playlist.getItemAtPosition(position).toString();
				Intent intent_play = new Intent(PlayListActivity.this, MainActivity.class);
				Util.isPlayList = true;
				Util.Notice = false;
				Util.START = false;
				
				startActivity(intent_play);
				PlayListActivity.this.finish();
			}
		});
		
		registerForContextMenu(playlist);
	}
	
	/**
	 * 创建上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("选项");
		menu.add(0, DELETE_SONG, 0, "删除歌曲");
		menu.add(0, CLEAR_LIST, 0, "清空列表");
		menu.add(0, 3, 0, "详细");
	}

	/**
	 * 弹出菜单事件的处理
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int id = menuInfo.position;
		switch (item.getItemId())
		{
			case DELETE_SONG:
				// Both menu actions read the name at the long-pressed position, but CLEAR_LIST
				// clears everything whichever row was pressed.
				selectName = playlist.getItemAtPosition(id).toString();
				showisDeleteDelog(selectName);
				break;
			case CLEAR_LIST:
				selectName = playlist.getItemAtPosition(id).toString();
				// The empty string makes showDialog ask to remove all and connects the yes button
				// to del_All.
				showDialog("");
				break;
			case 3:
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// With isPlayList set, this screen's selectName and joined list become the saved state and
		// are copied into Util; otherwise the Util values are written back unchanged.
		if (Util.isPlayList) {
			Util.isPlayList = true;
			SharedPreferences sp = getSharedPreferences("MUSIC", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("SELECTNAME", selectName);
			Util.Selectname = selectName;
			String str = StringHelper.toStringAll(list);
			Util.ListString = str;
			editor.putString("MUSIC_LIST", str);
			editor.commit();
		}else {
			SharedPreferences sp = getSharedPreferences("MUSIC", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("SELECTNAME", Util.Selectname);
			editor.putString("MUSIC_LIST", Util.ListString);
			editor.commit();
		}
	}

	/**
	 * 
	 *从数据库查询歌曲并显示到列表
	 */
	public String[] query() {
		cr = getContentResolver();
		uri = DBProvider.CONTENT_URI;
		String[] projection = { "filename", // 字段
				"path" };
		Cursor c = cr.query(uri, projection, null, null, null);
		Util.Find = false;
		// A reload after a scan starts from the table alone, not from the names shown before.
		list.clear();

		// The array and list are filled in cursor order, so music[i] and list.get(i) name the same
		// row.
		String[] music = new String[c.getCount()];
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				String filename = c.getString(0);
				music[i] = filename;
				list.add(filename);
			}
			c.close();
		}
		c.close();
		// The adapter is replaced only when at least one row exists; an empty table leaves the
		// earlier adapter on the ListView.
		if (music.length > 0) {
			musicAdapter = new MusicAdapter(this, list);
			playlist.setAdapter(musicAdapter);
		}
		return music;
	}

	protected void onResume() {
		MobclickAgent.onResume(this);

		// MainActivity sets Util.Scaner after a scan, and clearing it here means one reload per
		// scan.
		if (Util.Scaner) {
			query();
			Util.Scaner = false;
		}
		super.onResume();
	}

	/**
	 * 显示对话框
	 */
	private void showDialog(final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (msg.equals("")) {
			builder.setMessage("全部移除?");
		}else {
			builder.setMessage("是否移除?");
		}
		builder
		.setCancelable(false)
		.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		if (msg.equals("")) {
			del_All();
		}
		}
	}).setNegativeButton("否",
			new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
				}}
	);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 
	 *移除播放MP3
	 * @param filename
	 */
	private void del_One(String filename) {
		ContentResolver cr = getContentResolver();
		Uri uri = DBProvider.CONTENT_URI;
		// Every row with that exact name is removed, so separate files that share a name go
		// together.
		String where = "fileName=?";
		String[] selectionArgs = { filename };
		cr.delete(uri, where, selectionArgs);
	}

	/**
	 * 
	 *删除所有歌曲
	 */
	private void del_All(){
		ContentResolver cr = getContentResolver();
		Uri uri = DBProvider.CONTENT_URI;
		// Back in MainActivity, the query finds the table empty and offers to scan again.
		cr.delete(uri, null, null);
		
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * 建立删除文件对话框 selectName1 MP3名称
	 */
	private void showisDeleteDelog(final String selectName1) {
		final String musicName = selectName1;
		AlertDialog.Builder isDeleteBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater.inflate(R.layout.dailog_view1, null);
		isDeleteBuilder.setView(dialogView).setTitle("删除文件")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						CheckBox checkBox = (CheckBox) dialogView
								.findViewById(R.id.is_delete_file);
						if (checkBox.isChecked())
						{
							Toast.makeText(PlayListActivity.this, "确认删除文件", Toast.LENGTH_LONG)
									.show();
							cr = getContentResolver();
							uri = DBProvider.CONTENT_URI;
							String[] projection = { "filename", // 字段
									"path" };
							Cursor c = cr.query(uri, projection, null, null,
									null);
							// Every row is checked, and each one whose name equals musicName has
							// its file deleted, so two files sharing a name are both removed.
							if (c.moveToFirst())
							{
								for (int i = 0; i < c.getCount(); i++)
								{
									c.moveToPosition(i);
									String filename = c.getString(0);
									if (filename.equals(musicName))
									{
										String path = c.getString(1);
										File file = new File(path);
										try
										{
											if (file.exists())
											{
												file.delete();
											}
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
								}
								c.close();
							}
						}
						// The rows are removed whether or not the box was ticked; only deleting
						// the files on storage depends on it.
						del_One(musicName);
						// Clearing isPlayList makes the next onPause save the Util values instead
						// of this screen's list.
						Util.isPlayList = false;
						// List.remove takes out only the first matching name.
						list.remove(selectName);
						musicAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).show();
	}
}
