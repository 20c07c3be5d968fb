/*
 * Searches two web music providers at once for the typed text and merges their replies into one
 * list, from which a song can be sent to DownloadService. Each search takes a new id. Two
 * SearchThread objects query the providers off the UI thread and post their results to handler
 * under that id. The handler counts the replies, adds non-empty results and closes the spinner.
 * Choosing a song also sets Util.NETDOEN and restarts MainActivity on its download tab.
 */
package com.velverel.yibaiting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velverel.mp3player.adapter.WebSearchResultAdapter;
import com.velverel.mp3player.modle.Song;
import com.velverel.mp3player.webmusic.WebMusicProvider;
import com.velverel.mp3player.webmusic.impl.SoSoProvider;
import com.velverel.mp3player.webmusic.impl.SogouProvider;
import com.velverel.mp3player.webmusic.impl.YoudaoProvider;
import com.velverel.music.util.Util;
import com.velverel.yibaiting.service.DownloadService;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Random;

public class NetworkMusic extends Activity {

	private WebSearchResultAdapter madapter;
	private ListView mlistView;
	private TextView txInfo;
	private EditText edSearch; // 搜索文本框
	private ImageButton btnSearch; // 搜索按钮

	
	private ProgressDialog prd;
	private View searchBox;
	WebMusicProvider youdaoProvider = new YoudaoProvider();
	WebMusicProvider sougouProivder = new SogouProvider();
	
	WebMusicProvider soSoProivder = new SoSoProvider();
	
	SearchThread youdaoSearchThread;
	SearchThread sougouSearchThread;
	/**
	 * A new id is taken for each search. The handler accepts only messages with the current id,
	 * so replies from an earlier search are dropped.
	 */
	int MESSAGE_SEARCHMUSIC;
	/**
	 * Counts the replies for the current search; the second reply decides whether a no-result or
	 * error message is shown.
	 */
	int count=0;
	Random ran = new Random();
	
	public static final int SEARCH_MUSIC = 1000;
	
	public static final int PLAY_NOW = 1;
	public static final int DOWN_LOAD_NOW = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_music);
		initMemberWidget();

		Util.Notice = true;
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initMemberWidget() {
		
		mlistView = (ListView) findViewById(R.id.web_song_list);
		searchBox = findViewById(R.id.my_search_box);
		edSearch = (EditText) searchBox.findViewById(R.id.ed_search);
		// Util.Query keeps the last search text across instances, so a recreated screen shows it
		// again.
		if (Util.Query != null) {
			edSearch.setText(Util.Query);
		}
		
		edSearch.setOnKeyListener(onKey);
		btnSearch = (ImageButton) searchBox.findViewById(R.id.btn_search);

		txInfo = (TextView) findViewById(R.id.info);
		
		btnSearch.setOnClickListener(mOnClickListener);
		madapter = new WebSearchResultAdapter(this);
		mlistView.setAdapter(madapter);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				// The position indexes the adapter's list directly, so it follows the order in
				// which addData appended the results.
				final Song song = madapter.getList().get(position);
				
				AlertDialog.Builder infoBuilder = new AlertDialog.Builder(NetworkMusic.this);
				infoBuilder.setTitle("信息");
				infoBuilder.setMessage("是否下载歌曲")
				   .setPositiveButton("确定", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						purSongToDownLoad(song);
						// NETDOEN is set before MainActivity starts because its onCreate reads and
						// clears it to open the download tab.
						Util.NETDOEN = true;
						Intent intent = new Intent(NetworkMusic.this, MainActivity.class);
						startActivity(intent);
						NetworkMusic.this.finish();
					}
					   })
					   .setNegativeButton("取消", null);
				infoBuilder.show();
			}
			
		});
		
		registerForContextMenu(mlistView);
	}
	
	/**
	 * 
	 *  创建列表上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("选项");
		menu.add(0, DOWN_LOAD_NOW, 0, "下载歌曲");
	}
	
	/**
	 * 弹出菜单事件的处理
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The context-menu position indexes the same adapter list as the click handler does.
		int id = menuInfo.position;
		
		Song song = madapter.getList().get(id);
		
		switch (item.getItemId()) {
		case DOWN_LOAD_NOW:
			purSongToDownLoad(song);
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * 添加歌曲到下载列表
	 * @param song
	 */
	private void purSongToDownLoad(Song song){
		// DownloadService fetches the link off the UI thread. Passing song as an extra requires
		// Song to be Serializable or Parcelable.
		Toast.makeText(NetworkMusic.this, "准备下载歌曲",Toast.LENGTH_SHORT).show();
		
		Intent it = new Intent(NetworkMusic.this, DownloadService.class);
		it.setAction(DownloadService.ACTION_ADD_TO_DOWNLOAD);
		it.putExtra(DownloadService.GET_SONG_FROM_INTENT, song);
		startService(it);
	}
	
	
	/**
	 * 点击查询后进行歌曲查找
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			String query = edSearch.getText().toString();

			// Blank or whitespace-only text starts no search and leaves the earlier results in
			// place.
			if (query.trim().length() > 0) {
				
				Util.Query = query;
				InputMethodManager imm = (InputMethodManager) NetworkMusic.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
				
				//帮助隐藏输入法
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				//弹出旋转进度条
				showPrd();
				
				//清空数据
				count=0;
				// The id is raised before the threads start, so a reply still arriving from the
				// previous search carries the old id and is ignored; the first search uses 1,
				// because the field starts at 0.
				MESSAGE_SEARCHMUSIC++;
				
				txInfo.setText("");
				// The adapter is emptied before the threads start, so both providers append to a
				// fresh list.
				madapter.resetData();
				
				
				handler.removeMessages(SEARCH_MUSIC);
				youdaoSearchThread = new SearchThread(youdaoProvider, query,MESSAGE_SEARCHMUSIC);
				sougouSearchThread = new SearchThread(sougouProivder, query,MESSAGE_SEARCHMUSIC);
				
				youdaoSearchThread.start();
				sougouSearchThread.start();
			}
		}
	};
	
	View.OnKeyListener onKey = new View.OnKeyListener() {
		
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// 回车键被消费，不做其他处理
			return keyCode == KeyEvent.KEYCODE_ENTER;
		}
	};
	
	
	
	/**
	 * 线程查找歌曲
	 */
	class SearchThread extends Thread {
		private WebMusicProvider provider;
		private String searchQuery;
		private int id;

		public SearchThread(WebMusicProvider provider, String query, int id) {
			this.provider = provider;
			this.searchQuery = query;
			this.id = id;
		}

		public void run() {
			Log.d("Mp3Player", "开始查找：" + searchQuery);
			
			// The provider call blocks on the network, which is why it runs here; a null result is
			// passed on unchanged and counts as an error if it is the second reply.
			ArrayList<Song> st = provider.searchMusic(searchQuery);
			// The message's what is the search id rather than SEARCH_MUSIC, which lets handler
			// tell searches apart.
			Message msg = handler.obtainMessage(id);
			msg.obj = st;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 处理函数
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Example: one provider replies first with 5 songs and the other replies second with
			// null. The first reply adds 5 rows and closes the spinner; the second, at count 2,
			// sets the error text and adds an empty list. If both replies are empty, only the
			// second closes the spinner.
			if (msg.what == MESSAGE_SEARCHMUSIC) {
				
				count++;
				ArrayList<Song> retSt = (ArrayList<Song>) msg.obj;
				if (count==2) {
					if (retSt == null) {
						txInfo.setText("出现错误");
						madapter.addData(new ArrayList<Song>());
					} else if (retSt.size() == 0) {
						txInfo.setText("抱歉！没有找到结果");
						madapter.addData(retSt);
					}
				}

				if (retSt == null || retSt.size() == 0) {
					if(count==2){ //只有第二次为空时才dismissPrd();
						dismissPrd();
					}
				} else {
					madapter.addData(retSt);
					dismissPrd();
				}
			}
		}
	};

	private void showPrd() {
		// prd is replaced on each search, so dismissPrd closes the dialog from the latest showPrd.
		prd = ProgressDialog.show(this, null, "searching.....");
	}

	private void dismissPrd() {
		prd.dismiss();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// PlayListActivity writes these same keys; here the values come only from the Util fields.
		SharedPreferences sp = getSharedPreferences("MUSIC", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("SELECTNAME", Util.Selectname);
		editor.putString("MUSIC_LIST", Util.ListString);
		editor.commit();
	}

	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		Util.Notice = true;
		
	}
	
}
