/*
 * Lists the application's unfinished and finished download jobs as group 0 and group 1 of an
 * expandable list, redrawn every 500 ms by a timer that posts to a handler while the activity is
 * resumed. Group 0 always resolves positions in the unfinished list and group 1 in the finished
 * list. A tap on an unfinished job sends DownloadService a stop or restart action; a tap on a
 * finished one goes through playSong, which registers the file in the app's provider when needed
 * and opens MainActivity. The context menu adds delete and info actions, and onPause saves the
 * chosen names into the MUSIC preferences.
 */
package com.velverel.yibaiting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.velverel.mp3player.Mp3PlayerApplication;
import com.velverel.mp3player.adapter.DownLoadExpandableListAdapter;
import com.velverel.mp3player.download.DownLoadDB;
import com.velverel.mp3player.download.DownLoadDBInterface;
import com.velverel.mp3player.download.DownloadJob;
import com.velverel.mp3player.modle.Song;
import com.velverel.music.dao.DBProvider;
import com.velverel.music.util.FileColumn;
import com.velverel.music.util.Util;
import com.velverel.yibaiting.service.DownloadService;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 归档的下载管理页面
 * 
 * 
 */
public class DownLoadActivity extends Activity {

	private ExpandableListView mExListView; 
	private DownLoadExpandableListAdapter madapter;
	/**
	 * Any message redraws the whole list; the handler belongs to the thread that built the
	 * activity, so timer posts land there.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			madapter.notifyDataSetChanged();
		}
	};
	private ArrayList<DownloadJob> completeJob;
	private ArrayList<DownloadJob> unCompleteJob;
	private Timer timer; // 定时器
	/**
	 * Holds "song-artist" once playSong finds the file on disk; onPause then saves it as the
	 * playing and selected name.
	 */
	private String selectName;

	public final int MENU_CHANGE_DOWNLOADSTATE = 0;
	public final int MENU_DELETE_DOWNING_JOB = 1;
	public final int MENU_LOOK_DOWNING_INFO = 2;
	public final int MENU_PLAYDOWNED_SONG = 3;
	public final int MENU_ADD_DOWNLOAD_SONG = 4;
	public final int MENU_DELETE_DOWNLOAD_JOB = 5;
	public final int MENU_LOOK_DOWNLOAD_INFO = 6;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadmgr);
		Util.Notice = true;	//通知信息
		completeJob = Mp3PlayerApplication.getInstance().getCompleteJobs();
		unCompleteJob = Mp3PlayerApplication.getInstance().getUnCompleteJobs();
		mExListView = (ExpandableListView) findViewById(R.id.downloadmgr_list);
		madapter = new DownLoadExpandableListAdapter(this);
		mExListView.setAdapter(madapter);
		mExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// 播放歌曲
				if (groupPosition == 0) {// 点击位置是未下载完毕的
					changeDownLoadState(childPosition);
				} else if (groupPosition == 1) {// 点击位置是已下载完毕的。可以播放
					DownloadJob job = completeJob.get(childPosition);
					// ArrayList.get throws on an out-of-range position instead of returning null,
					// so this only catches null entries in the list.
					if (job == null) {
						Toast.makeText(DownLoadActivity.this, "该任务不存在", Toast.LENGTH_SHORT)
								.show();
						return false;
					}
					playSong(job);
				}
				return false;
			}

		});
		registerForContextMenu(mExListView); // 注册上下文菜单

	}

	/**
	 * The match key is the song name, a dash, then the artist name, with an empty artist when none
	 * is set; for example, "Yesterday" without an artist gives "Yesterday-". If the provider
	 * already has a row with that filename, MainActivity opens at once; otherwise a Music row with
	 * the local path is inserted first. Both paths finish this activity, which runs onPause and
	 * saves selectName.
	 */
	protected void playSong(DownloadJob job) {
		Song song = job.getSong();
		String songName = song.getSongName();
		String artistName;
		if (song.getArtist() == null)
			artistName = "";
		else {
			artistName = song.getArtist().getName();
		}
		Uri uri = DBProvider.CONTENT_URI;
		String localPath = job.getDestination();
		if (localPath != null) {
			Log.e("velverelDown", localPath + "123456");
			File file = new File(localPath);
			if (file.exists()) {
				Util.Query = null;
				selectName = songName + "-" + artistName;
				ContentValues values;
				values = new ContentValues(); // 创建一个ContentValues对象
				Cursor c;
				ContentResolver cr = getContentResolver();
				// Index 0 in the loop below is filename.
				String []columns = {"filename","path"};
				c = cr.query(uri, columns, null, null, null);
				Util.Notice = false; //i只是为了避免刷新MainActivity里面的通知
				// The first exact match closes the cursor and leaves without inserting.
				while (c.moveToNext())
				{
					if (c.getString(0).equals(songName+"-"+artistName)) {
						c.close();
						
						  Intent intent = new Intent(DownLoadActivity.this,
						  MainActivity.class); startActivity(intent); finish();
						 
						return;
					}
				}
				c.close();
				
				values.put(FileColumn.NAME, songName+"-"+artistName);
				values.put(FileColumn.PATH,   localPath);
				// 插入一条记录
				values.put(FileColumn.TYPE, "Music");
				values.put(FileColumn.SORT, "popular");
				cr.insert(uri, values);
				Intent intent = new Intent(DownLoadActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
				return;
			} else {
				Toast.makeText(DownLoadActivity.this, "该歌曲已被删除", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(DownLoadActivity.this, "该歌曲路径不正确", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * childPosition indexes the unfinished list and is sent unchanged as the service's "id" extra,
	 * so the service gets a list position.
	 */
	private void changeDownLoadState(int childPosition) {

		Intent it = new Intent(this, DownloadService.class);
		// A completed job is left unchanged. Otherwise a downloading job is stopped, and anything
		// else is restarted.
		if (Mp3PlayerApplication.getInstance().getUnCompleteJobs()
				.get(childPosition).getStatus() == DownLoadDBInterface.DOWNLOAD_STATUS_COMPLETE) {
			return;
		}
		// Two fields are checked: getStatus against the stored complete state, then
		// getCurrentStatus against the live downloading state.
		int status = Mp3PlayerApplication.getInstance().getUnCompleteJobs()
				.get(childPosition).getCurrentStatus();
		if (status == DownloadJob.CURRENT_STATUS_DOWNLOADING) {
			Toast.makeText(this, "暂停下载任务", Toast.LENGTH_LONG).show();
			it.setAction(DownloadService.ACTION_STOP_DOWNLOAD);

		}
		else {
			it.setAction(DownloadService.ACTION_RESTART_DOWNLOAD);
			Toast.makeText(this, "开始下载任务", Toast.LENGTH_LONG).show();

		}
		it.putExtra("id", childPosition);
		startService(it);


	}

	/**
	 * Removes the job from the unfinished list and redraws before queueing it with newDeleteJob;
	 * the service is started with the do-nothing delete action even when job is null.
	 */
	private void deleteJobs(DownloadJob downloadJob) {
		if (downloadJob != null) {
			Mp3PlayerApplication.getInstance().getUnCompleteJobs()
					.remove(downloadJob);
			madapter.notifyDataSetChanged();
			// 启动service去删除数据库、释放进程
			DownloadService.newDeleteJob(downloadJob);
		}
		Intent it = new Intent(this, DownloadService.class);
		it.setAction(DownloadService.ACTION_DELETE_DONOTHING);
		startService(it);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Util.Notice = true;
		timer = new Timer();
		timer.schedule(new notifyUpdateTask(), 100, 500);
	}

	/**
	 * Runs on the timer's own thread, so it only posts an empty message and leaves the adapter to
	 * the handler.
	 */
	class notifyUpdateTask extends TimerTask {

		@Override
		public void run() {// 定时刷新下载列表
			Message msg = mhandler.obtainMessage();
			mhandler.sendMessage(msg);
		}
	};

	/**
	 * Only child rows get items; a group header gets none. Unfinished jobs get a pause or start
	 * label chosen by current status, plus delete and info, and a null entry gets nothing;
	 * finished jobs get play, delete and info.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("选项");
		menu.clear();
		ExpandableListView.ExpandableListContextMenuInfo mMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		int type = ExpandableListView.getPackedPositionType(mMenuInfo.packedPosition);
		if (ExpandableListView.PACKED_POSITION_TYPE_CHILD == type) {
			int groupPos = ExpandableListView
					.getPackedPositionGroup(mMenuInfo.packedPosition);
			if (groupPos == 0) {
				int childPos = ExpandableListView
						.getPackedPositionChild(mMenuInfo.packedPosition);

				DownloadJob job = Mp3PlayerApplication.getInstance()
						.getUnCompleteJobs().get(childPos);

				if (job == null) {
					return ;
				}

				int status = job.getCurrentStatus();
				if (status == DownloadJob.CURRENT_STATUS_DOWNLOADING) {
					menu.add(groupPos, MENU_CHANGE_DOWNLOADSTATE, 0, "暂停下载");
				} else {
					menu.add(groupPos, MENU_CHANGE_DOWNLOADSTATE, 0, "开始下载");
				}

				menu.add(groupPos, MENU_DELETE_DOWNING_JOB, 0, "删除任务");
				menu.add(groupPos, MENU_LOOK_DOWNING_INFO, 0, "查看任务信息");
			} else {
				menu.add(groupPos, MENU_PLAYDOWNED_SONG, 0, "播放");
				menu.add(groupPos, MENU_DELETE_DOWNLOAD_JOB, 0, "删除");
				menu.add(groupPos, MENU_LOOK_DOWNLOAD_INFO, 0, "查看歌曲信息");
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The job is looked up in the list named by the group before dispatch, so each action sees
		// the long-pressed row's job; the state change action still passes the position.
		ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) item
				.getMenuInfo();
		int type = ExpandableListView.getPackedPositionType(menuInfo.packedPosition);
		if (ExpandableListView.PACKED_POSITION_TYPE_CHILD == type) {
			int groupPos = ExpandableListView
					.getPackedPositionGroup(menuInfo.packedPosition);
			int childPos = ExpandableListView
					.getPackedPositionChild(menuInfo.packedPosition);
			DownloadJob job;
			if (groupPos == 0) {
				job = Mp3PlayerApplication.getInstance().getUnCompleteJobs()
						.get(childPos);
			} else {
				job = Mp3PlayerApplication.getInstance().getCompleteJobs()
						.get(childPos);
			}
			switch (item.getItemId()) {
			case MENU_CHANGE_DOWNLOADSTATE:
				changeDownLoadState(childPos);
				break;
			case MENU_DELETE_DOWNING_JOB:
				Toast.makeText(this, "删除正在下载任务", Toast.LENGTH_SHORT).show();
				deleteJobs(job);
				break;
			case MENU_LOOK_DOWNING_INFO:
				Toast.makeText(this, "查看正在下载任务信息", Toast.LENGTH_SHORT).show();
				showDialog(job);
				break;
			case MENU_PLAYDOWNED_SONG:
				if (job != null) {
					playSong(job);
				}
				break;
			case MENU_ADD_DOWNLOAD_SONG:
				Toast.makeText(this, "把已下载歌曲添加到播放列表", Toast.LENGTH_SHORT).show();
				break;
			case MENU_DELETE_DOWNLOAD_JOB:
				showisDeleteDelog(job);
				break;
			case MENU_LOOK_DOWNLOAD_INFO:
				Toast.makeText(this, "MENU_LOOK_DOWNLOAD_INFO", Toast.LENGTH_SHORT).show();
				showDialog(job);
				break;
			default:
				break;
			}
			// Returning false lets the framework carry on with its normal handling of the item.
			return false;
		}
		return false;
	}

	/**
	 * A null artist or album prints as an empty value after its label, so the four labeled lines
	 * always appear.
	 */
	private void showDialog(DownloadJob job) {
		AlertDialog.Builder infoBuilder = new AlertDialog.Builder(this);
		infoBuilder.setTitle("信息");
		StringBuilder builder = new StringBuilder();
		builder.append("标题:").append(job.getSong().getSongName()).append("\n")
				.append("歌手:")
				.append(job.getSong().getArtist() == null ? "" : job.getSong()
						.getArtist().getName()).append("\n")
				.append("专辑:")
				.append(job.getSong().getAlbum() == null ? "" : job.getSong()
						.getAlbum().getName()).append("\n").append("下载地址:")
				.append(job.getSong().getLink());
		infoBuilder.setMessage(builder.toString()).setPositiveButton("确定",
				null);
		infoBuilder.show();
	}

	/**
	 * Confirming always drops the job from the finished list and deletes its database row, keyed
	 * by the song link; the file on disk is removed only when the dialog checkbox is ticked.
	 */
	private void showisDeleteDelog(DownloadJob job) {
		AlertDialog.Builder isDeleteBuilder = new AlertDialog.Builder(this);
		final DownloadJob mJob = job;
		// Kept final so the confirm handler reads the checkbox state at click time.
		final View dialogView = LayoutInflater.from(this).inflate(
				R.layout.dailog_view1, null);
		isDeleteBuilder.setView(dialogView).setTitle("删除任务")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CheckBox checkBox = (CheckBox) dialogView
								.findViewById(R.id.is_delete_file);
						Mp3PlayerApplication.getInstance().getCompleteJobs()
								.remove(mJob);
						DownLoadDB db = new DownLoadDB();
						db.removeDownloadJob(mJob.getSong().getLink());
						db.close();
						if (checkBox.isChecked()) {
							Toast.makeText(DownLoadActivity.this, "确认删除文件", Toast.LENGTH_LONG)
									.show();
							File file = new File(mJob.getDestination());
							try {
								if (file.exists()) {
									file.delete();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		timer.cancel();
		if (selectName != null) {
			SharedPreferences sp = getSharedPreferences("MUSIC",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor;
			editor = sp.edit();
			editor.putString("PLAYINGNAME", selectName);
			editor.putString("SELECTNAME", selectName);
			if (Util.Selectname != null) {
				editor.putString("MUSIC_LIST", selectName + ";"
						+ Util.Selectname);
			} else {
				editor.putString("MUSIC_LIST", selectName);
			}
			editor.commit();
		} else {
			SharedPreferences sp = getSharedPreferences("MUSIC",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor;
			editor = sp.edit();
			editor.putString("SELECTNAME", Util.Selectname);
			editor.putString("MUSIC_LIST", Util.ListString);
			editor.commit();
		}
	}

}
