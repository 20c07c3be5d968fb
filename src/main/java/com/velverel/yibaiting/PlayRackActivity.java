/*
 * Runs the music player screen: it restores the last shown track, the selected track and the
 * playlist from the "MUSIC" preferences, plays songs on a MediaPlayer and Handler obtained from
 * MusicHelp, and saves that state again in onPause. The name shown in currently_Music is the key
 * for next, previous and play-mode moves through music_List, and "无" marks that no track is shown.
 * A self-reposting Runnable advances the seek bar and the lyric line once a second. Song file
 * paths are looked up by name through DBProvider, and a completion listener picks the next song
 * according to the play mode.
 */
package com.velverel.yibaiting;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.velverel.music.dao.DBProvider;
import com.velverel.music.dao.SystemProvider;
import com.velverel.music.util.LrcShow;
import com.velverel.music.util.MusicHelp;
import com.velverel.music.util.StringHelper;
import com.velverel.music.util.Util;
import com.velverel.yibaiting.service.DownloadService;
import com.velverel.yibaiting.service.ScannerService;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PlayRackActivity extends Activity {

	SystemProvider systemProvider;
	Cursor cursor;
	private Context mContext;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private ImageButton moden_bt, play_bt, move_Up, move_Down;
	private TextView currently_Music;
	private SeekBar seekBar;
	private String playingName, selectName;
	private MediaPlayer mplayer;
	private boolean is_stopping = false;
	/**
	 * Holds one of "is_Sigle", "is_Order", "is_Random" or "is_list"; any other value matches no
	 * branch, so completion plays nothing and the mode button keeps its image.
	 */
	private String play_Mode = Util.PlayModen;// 播放类型
	/**
	 * Lyrics are loaded only when this equals "is_Show".
	 */
	private String lrc_Show = Util.LrcShow;// 歌词显示设置
	/**
	 * Song file names in play order; lookups match by equality, so with duplicates the first
	 * occurrence decides the position.
	 */
	private List<String> music_List = new ArrayList<String>();
	/**
	 * Shared handler, which is why each postDelayed of thread_One is normally preceded by
	 * removeCallbacks, so that only one tick chain runs.
	 */
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_rack);

		systemProvider = new SystemProvider(this);
		cursor = systemProvider.allSongs();
		if (cursor != null) {
			cursor.close();
		}

		// 取出上一次保存暂停的音乐数据
		SharedPreferences sp = getSharedPreferences("MUSIC",
				MODE_PRIVATE);
		if (sp != null) {
			playingName = sp.getString("PLAYINGNAME", null);
			selectName = sp.getString("SELECTNAME", null);
			String s = sp.getString("MUSIC_LIST", null);
			if (s != null) {
				// Rebuilds the list from the single string that onPause writes with
				// StringHelper.toStringAll.
				music_List = StringHelper.spiltString(s);
			}
		}

		// Must run before any widget or mplayer access below, since it binds the views, fetches
		// the shared player and handler, and sets the label to "无".
		init_Play_Rack();// 对播放器进行相关设置
		play_bt.setBackgroundResource(R.drawable.play_1);

		// 如果上次有选择播放的歌曲，则显示选择的歌曲
		if (playingName != null) {
			currently_Music.setText(playingName);
			seekBar.setMax(mplayer.getDuration());
			seekBar.setProgress(mplayer.getCurrentPosition());
			handler.removeCallbacks(thread_One);
			handler.postDelayed(thread_One, 1000);
			// Fresh lists are set before showLrc, so lines from the previous song cannot match
			// when no lyrics are saved for this one.
			lrc_time = new ArrayList<String>();
			lrc_word = new ArrayList<String>();
			showLrc(playingName);// 显示歌词
		}
		// 播放已选择的歌曲
		if (selectName != null) {
			currently_Music.setText(selectName);
			play_bt.setBackgroundResource(R.drawable.pause);
			play_Music();
			lrc_time = new ArrayList<String>();
			lrc_word = new ArrayList<String>();
			showLrc(selectName);// 显示歌词
		}
		// 有当前歌曲时才启用进度条和上下曲按钮
		if (!currently_Music.getText().toString().equals("无")) {
			seekBar.setOnSeekBarChangeListener(seekBarListener);
			move_Down.setOnClickListener(downListener);
			move_Up.setOnClickListener(upListener);
		}
		play_bt.setOnClickListener(playListener);
		moden_bt.setOnClickListener(modenListener);
		// Set on the shared player, so it replaces any completion listener set there earlier.
		mplayer.setOnCompletionListener(playerListener);
	}

	OnCompletionListener playerListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			play_Mode();
			lrc_time = new ArrayList<String>();
			lrc_word = new ArrayList<String>();
			// selectName is read after play_Mode has run, so it already names the song that the
			// mode moved to.
			showLrc(selectName);// 歌曲停止播放时，显示歌词
		}
	};

	OnClickListener modenListener = new OnClickListener() {
		public void onClick(View v) {
			// Cycles Sigle → Order → Random → list → Sigle and writes the result to
			// Util.PlayModen, where onResume and setmoden read it back.
			if ("is_Sigle".equals(play_Mode)) {
				play_Mode = "is_Order";
				Util.PlayModen = play_Mode;
				moden_bt.setBackgroundResource(R.drawable.xxmoden);
			} else if ("is_Order".equals(play_Mode)) {
				play_Mode = "is_Random";
				Util.PlayModen = play_Mode;
				moden_bt.setBackgroundResource(R.drawable.rommoden);
			} else if ("is_Random".equals(play_Mode)) {
				play_Mode = "is_list";
				Util.PlayModen = play_Mode;
				moden_bt.setBackgroundResource(R.drawable.listmoden);
			} else if ("is_list".equals(play_Mode)) {
				play_Mode = "is_Sigle";
				Util.PlayModen = play_Mode;
				moden_bt.setBackgroundResource(R.drawable.moden_1);
			}

		}
	};

	private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only drags by the user seek the player; the one-second tick also calls setProgress,
			// and without this check it would seek every second.
			if (fromUser) {
				mplayer.seekTo(progress);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	private OnClickListener playListener = new OnClickListener() {
		public void onClick(View v) {
			if (mplayer.isPlaying()) {
				mplayer.pause();
				play_bt.setBackgroundResource(R.drawable.play_1);
				// Stops the tick so the seek bar does not advance while paused.
				handler.removeCallbacks(thread_One);
			} else {
				// is_stopping is set by move_List after mplayer.stop(); a stopped MediaPlayer must
				// be prepared again, so play_Music reloads the song instead of calling start.
				if (is_stopping) {
					play_Music();
					is_stopping = false;
					play_bt.setBackgroundResource(R.drawable.pause);
				} else {
					mplayer.start();
					handler.postDelayed(thread_One, 1000);
					play_bt.setBackgroundResource(R.drawable.pause);
				}
			}
			// On the first press while Util.START is set, the screen hands over to MainActivity,
			// sets Util.Nomusic and finishes itself.
			if (Util.START) {
				Intent intent = new Intent(PlayRackActivity.this,
						MainActivity.class);
				Util.Nomusic = true;
				Util.START = false;
				startActivity(intent);
				PlayRackActivity.this.finish();
			}
		}
	};

	OnClickListener downListener = new OnClickListener() {
		public void onClick(View v) {
			// The shown name gives the position in the list; if it is not in the list, nothing
			// plays, but the lyrics are still reloaded.
			move_Down(currently_Music.getText().toString());
			lrc_time = new ArrayList<String>();
			lrc_word = new ArrayList<String>();
			showLrc(currently_Music.getText().toString());// 歌曲下移时，显示歌词
		}
	};

	OnClickListener downloadListener = new OnClickListener() {
		public void onClick(View v) {
			Toast.makeText(PlayRackActivity.this, "下载歌曲", Toast.LENGTH_SHORT)
					.show();
		}
	};

	OnClickListener upListener = new OnClickListener() {
		public void onClick(View v) {
			move_Up(currently_Music.getText().toString());
			lrc_time = new ArrayList<String>();
			lrc_word = new ArrayList<String>();
			showLrc(currently_Music.getText().toString());// 显示歌词
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// 保存暂停的音乐数据
		SharedPreferences sp = getSharedPreferences("MUSIC",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The label is saved only when it names a track, so a "无" label leaves the previously
		// saved PLAYINGNAME in place.
		playingName = currently_Music.getText().toString();
		if (!playingName.equals("无")) {
			editor.putString("PLAYINGNAME", playingName);
		}
		editor.putString("SELECTNAME", selectName);
		editor.putString("MUSIC_LIST", StringHelper.toStringAll(music_List));
		editor.commit();
		// The tick stops while the screen is hidden; onResume restarts it only if the player is
		// playing.
		handler.removeCallbacks(thread_One);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		setmoden();

		// 来电话停止播放
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The listener of an earlier resume goes before a new one is registered.
		if (mPhoneStateListener != null) {
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		mPhoneStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				// Any non-idle call state, ringing or off-hook, pauses playback; nothing resumes
				// it when the call ends.
				if (state != TelephonyManager.CALL_STATE_IDLE && mplayer != null) {
					mplayer.pause();
					play_bt.setBackgroundResource(R.drawable.play_1);
				}
			}
		};
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		systemProvider = new SystemProvider(this);
		cursor = systemProvider.allSongs();
		if (!cursor.isClosed()) {
			cursor.close();
		}

		// 取出上一次保存暂停的音乐数据
		SharedPreferences sp = getSharedPreferences("MUSIC",
				MODE_PRIVATE);
		if (sp != null) {
			playingName = sp.getString("PLAYINGNAME", null);
			selectName = sp.getString("SELECTNAME", null);
			String s = sp.getString("MUSIC_LIST", null);
			if (s != null) {
				music_List = StringHelper.spiltString(s);
			}
		}
		SharedPreferences sp2 = getSharedPreferences("SET_MSG",
				MODE_PRIVATE);
		if (sp2 != null) {
			// Mode and lyric setting come from Util's static fields; nothing is read from SET_MSG
			// itself.
			play_Mode = Util.PlayModen;
			lrc_Show = Util.LrcShow;
			Log.i("info", "play_Mode=" + play_Mode);
			Log.i("info", "lrc_Show=" + lrc_Show);
		}

		if (playingName != null) {
			currently_Music.setText(playingName);
			seekBar.setMax(mplayer.getDuration());
			seekBar.setProgress(mplayer.getCurrentPosition());
			handler.removeCallbacks(thread_One);
			handler.postDelayed(thread_One, 1000);
			lrc_time = new ArrayList<String>();
			lrc_word = new ArrayList<String>();
			showLrc(playingName);
		}
		if (selectName != null) {
			// Util.Notice lets the selected song restart from the beginning on only one resume;
			// later resumes keep the current position.
			if (!Util.Notice) {
				Util.Notice = true;
				play_Music();
			}
			lrc_time = new ArrayList<String>();
			lrc_word = new ArrayList<String>();
			showLrc(selectName);
		}
		// The button image and the tick end up following the player's real state, overriding any
		// tick posted earlier in this method.
		if (mplayer.isPlaying()) {
			play_bt.setBackgroundResource(R.drawable.pause);
			handler.removeCallbacks(thread_One);
			handler.postDelayed(thread_One, 1000);
		} else {
			handler.removeCallbacks(thread_One);
		}
	}

	/**
	 * Shows the image for the current mode, using the same mapping as modenListener, without
	 * changing the mode.
	 */
	private void setmoden() {
		if ("is_Sigle".equals(play_Mode)) {
			moden_bt.setBackgroundResource(R.drawable.moden_1);
		} else if ("is_Order".equals(play_Mode)) {
			moden_bt.setBackgroundResource(R.drawable.xxmoden);
		} else if ("is_Random".equals(play_Mode)) {
			moden_bt.setBackgroundResource(R.drawable.rommoden);
		} else if ("is_list".equals(play_Mode)) {
			moden_bt.setBackgroundResource(R.drawable.listmoden);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the call listener that onResume registered.
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		Log.i("info", "onDestroy");
		// Removes the MUSIC and SET_MSG preference files at these fixed paths when the activity is
		// destroyed.
		File file = new File(
				"/data/data/com.velverel.music.activity/shared_prefs/MUSIC.xml");
		file.delete();
		File file2 = new File(
				"/data/data/com.velverel.music.activity/shared_prefs/SET_MSG.xml");
		file2.delete();
	}

	private void init_Play_Rack() {
		moden_bt = (ImageButton) findViewById(R.id.moden_bt);
		play_bt = (ImageButton) findViewById(R.id.play_bt);
		move_Up = (ImageButton) findViewById(R.id.last_bt);
		move_Down = (ImageButton) findViewById(R.id.down_bt);
		currently_Music = (TextView) findViewById(R.id.current_music);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// The player and handler come from MusicHelp rather than from this activity, so playback
		// can outlast the activity.
		mplayer = MusicHelp.getMediaPlayer();
		handler = MusicHelp.getHandler();
		currently_Music.setText("无");

		lrcTime = (TextView) findViewById(R.id.lrcText);
		mContext = this;
		// A single Notification object is reused; play_Music rewrites its text and reposts it
		// under id 0, replacing the earlier one.
		mNotification = new Notification(R.drawable.heart_1, "ticktune",
				System.currentTimeMillis());
		mNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		SharedPreferences sp2 = getSharedPreferences("SET_MSG",
				MODE_PRIVATE);
		if (sp2 != null) {
			play_Mode = Util.PlayModen;
			lrc_Show = Util.LrcShow;
			Log.i("info", "play_Mode=" + play_Mode);
			Log.i("info", "lrc_Show=" + lrc_Show);
		}
	}

	/**
	 * List mode plays through once: for [a, b, c] with c shown, i=2 and i+1=3 is not < 3, so
	 * playback stops, the label becomes "无", and is_stopping makes the next play press reload the
	 * song.
	 */
	private void move_List(String musicName) {
		for (int i = 0; i < music_List.size(); i++) {
			if (musicName.equals(music_List.get(i))) {
				if (i + 1 < music_List.size()) {
					selectName = music_List.get(i + 1);
					play_Music();
				} else {
					mplayer.stop();
					currently_Music.setText("无");
					play_bt.setBackgroundResource(R.drawable.play_1);
					handler.removeCallbacks(thread_One);
					seekBar.setProgress(1);
					is_stopping = true;
					lrcTime.setText("歌词文件不存在");
				}
				break;
			}
		}
	}

	/**
	 * Wraps to the start: with [a, b, c] and c shown, selectName becomes a. An empty list runs no
	 * iteration and leaves is_stopping unchanged.
	 */
	private void move_Down(String musicName) {
		for (int i = 0; i < music_List.size(); i++) {
			is_stopping = false;
			if (musicName.equals(music_List.get(i))) {
				if (i + 1 < music_List.size()) {
					selectName = music_List.get(i + 1);
					play_Music();
				} else {
					selectName = music_List.get(0);
					play_Music();
				}
				break;
			}
		}
	}

	/**
	 * Wraps to the end: with [a, b, c] and a shown, i-1 is -1, so selectName becomes c at index
	 * size-1.
	 */
	private void move_Up(String musicName) {
		for (int i = 0; i < music_List.size(); i++) {
			if (musicName.equals(music_List.get(i))) {
				if (i - 1 >= 0) {
					selectName = music_List.get(i - 1);
					play_Music();
				} else {
					selectName = music_List.get(music_List.size() - 1);
					play_Music();
				}
				break;
			}
		}
	}

	/**
	 * Each branch is a separate if, but mode has a single value, so at most one runs; single mode
	 * replays selectName, and random mode may pick the same song again.
	 */
	private void play_Mode() {
		if ("is_Sigle".equals(play_Mode)) {
			play_Music();
		}
		if ("is_Order".equals(play_Mode)) {
			move_Down(currently_Music.getText().toString());
		}
		if ("is_Random".equals(play_Mode)) {
			Random r = new Random();
			int idx = r.nextInt(music_List.size());
			selectName = music_List.get(idx);
			play_Music();
		}
		if ("is_list".equals(play_Mode)) {
			move_List(currently_Music.getText().toString());
		}
	}

	/**
	 * Loads and starts selectName synchronously; if query, setDataSource or prepare throws, the
	 * exception is printed and the label, Util.PlayingName, notification and seek bar keep their
	 * old values.
	 */
	private void play_Music() {
		try {
			mplayer.reset();
			mplayer.setDataSource(this.query());
			mplayer.prepare();
			mplayer.start();
			currently_Music.setText(selectName);
			Util.PlayingName = selectName;

			Intent mIntent = new Intent(mContext, MainActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent mContentIntent = PendingIntent.getActivity(mContext,
					0, mIntent, 0);
			mNotification.setLatestEventInfo(mContext, "一百听", "正在播放歌曲："
					+ currently_Music.getText().toString(), mContentIntent);
			// The ongoing flag keeps the notification until it is cancelled, as onBackPressed does
			// with cancelAll.
			mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			mNotificationManager.notify(0, mNotification);

			seekBar.setMax(mplayer.getDuration());
			// Progress restarts at 1 ms, and each tick then adds 1000.
			seekBar.setProgress(1);
			handler.removeCallbacks(thread_One);
			handler.postDelayed(thread_One, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the path column of the first row whose fileName equals selectName, or null when no
	 * row matches; the cursor is closed in both branches.
	 */
	public String query() {
		ContentResolver cr = getContentResolver();
		Uri uri = DBProvider.CONTENT_URI;
		String[] projection = new String[] { "path" };
		String selection = "fileName=?";
		String[] selectionArgs = new String[] { selectName };

		Cursor c = cr.query(uri, projection, selection, selectionArgs, null);
		String path = null;
		if (c.moveToFirst()) {
			path = c.getString(0);
			c.close();
		} else {
			if (!c.isClosed()) {
				c.close();
			}
		}
		return path;
	}

	private TextView lrcTime;// 时间歌词控件
	List<String> lrc_time = new ArrayList<String>();
	List<String> lrc_word = new ArrayList<String>();
	private PhoneStateListener mPhoneStateListener;
	private TelephonyManager mTelephonyManager;

	/**
	 * Advances progress by a fixed 1000 rather than reading the player position, so 1 becomes
	 * 1001, then 2001; it reposts itself until removeCallbacks is called.
	 */
	private Runnable thread_One = new Runnable() {
		public void run() {
			int currently_Progress = seekBar.getProgress() + 1000;
			seekBar.setProgress(currently_Progress);
			showLrcTwo(lrc_time, lrc_word);
			handler.postDelayed(thread_One, 1000);
		}
	};

	// 格式化时间
	private String getFileTime(int time) {
		// Example: 125000 ms gives 125 s, formatted as "02:05"; 3725000 ms gives "1:02:05". Lyrics
		// therefore match at one-second resolution.
		int totalSeconds = time / 1000;
		StringBuilder mFormatBuilder = new StringBuilder();
		Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : mFormatter.format("%02d:%02d", minutes,
				seconds).toString();

	}

	/**
	 * LrcShow.showLrc runs only while playing; the saved lines replace the lists only when
	 * LRC_SHOW's title equals musicName, otherwise the lists the caller emptied stay empty.
	 */
	private void showLrc(String musicName) {
		if ("is_Show".equals(lrc_Show)) {
			if (mplayer.isPlaying()) {
				LrcShow.showLrc(musicName, this);
			}
			SharedPreferences sp2 = getSharedPreferences("LRC_SHOW",
					MODE_PRIVATE);
			if (sp2 != null) {
				String strTime = sp2.getString("LRC_TIME", null);
				String strWord = sp2.getString("LRC_WORD", null);
				String musicTitle = sp2.getString("MUSIC_TITLE", null);
				if ((strTime != null) && (strWord != null)
						&& musicTitle.equals(musicName)) {
					Log.i("info", musicTitle + "......." + musicName);
					lrc_time = StringHelper.spiltString(strTime);
					lrc_word = StringHelper.spiltString(strWord);
				}
			}
		}
	}

	/**
	 * Field used as the loop index of showLrcTwo.
	 */
	int i;

	/**
	 * Each time entry that contains the current "mm:ss" shows the word at the same index; later
	 * matches overwrite earlier ones, and empty lists clear the text.
	 */
	private void showLrcTwo(List<String> time, List<String> word) {
		if (time.size() > 0 && word.size() > 0) {
			for (i = 0; i < time.size(); i++) {
				if (time.get(i).indexOf(
						getFileTime(mplayer.getCurrentPosition())) != -1) {
					lrcTime.setText(word.get(i));
				}
			}
		} else {
			lrcTime.setText("");
		}
	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation before exiting; "返回" closes the dialog and does nothing else.
		new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage("确定要退出程序？")
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming clears notifications, stops both services, restarts the
						// package, kills background processes of the named package and ends the
						// process with System.exit(0), which also stops playback.
						mNotificationManager.cancelAll();
						ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						stopService(new Intent(PlayRackActivity.this,
								DownloadService.class));
						stopService(new Intent(PlayRackActivity.this,
								ScannerService.class));
						manager.restartPackage(getPackageName());
						ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						am.killBackgroundProcesses("com.velverel.music.activity");
						System.exit(0);
					}
				}).show();
	}
}
