/*
 * Hosts four tabs driven by a radio group, picks the opening tab from one-shot flags in Util, and
 * fills the song table when it is empty. When neither flag is set, it starts ScannerService and
 * checks the table through DBProvider. If the table is empty and the user confirms, it scans
 * /sdcard on a worker thread and turns each file ending in .mp3 into a row. myHandler then sets
 * Util.Scaner and shows tab 0, so the play list reloads.
 */
package com.velverel.yibaiting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.velverel.music.dao.DBProvider;
import com.velverel.music.util.Util;
import com.velverel.yibaiting.service.ScannerService;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * 主界面
 * 
 */
public final class MainActivity extends TabActivity
{
	private RadioGroup mainGroup;
	RadioButton rg0;
	RadioButton rg1;
	RadioButton rg3;
	ProgressDialog dialog;
	private TabHost mTabHost;
	private Uri uri;
	private ContentResolver cr;
	private ArrayList<File> listFile;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Error reporting and update checks come from MobclickAgent, and updates are allowed on
		// any network, not only Wi-Fi.
		MobclickAgent.onError(this);
		//自动更新
		MobclickAgent.update(this);
		MobclickAgent.setUpdateOnlyWifi(false);
		
		mainGroup = (RadioGroup) findViewById(R.id.main_radio);
		rg1 = (RadioButton) mainGroup.findViewById(R.id.radio_button1);
		rg0 = (RadioButton) mainGroup.findViewById(R.id.radio_button0);
		rg3 = (RadioButton) mainGroup.findViewById(R.id.radio_button3);
		// initTabHost adds the tabs that the setCurrentTab calls below select.
		mTabHost = getTabHost();
		initTabHost();
		
		mainGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// Both flags are cleared as soon as they are read, so each redirect applies to one launch
		// only; NetworkMusic sets NETDOEN before starting this activity so the download tab opens.
		if (Util.Nomusic) {
			Util.Nomusic = false;
			mTabHost.setCurrentTab(0);
			rg0.setChecked(true);
			
		}else if (Util.NETDOEN) {
			Util.NETDOEN = false;
			mTabHost.setCurrentTab(3);
			rg3.setChecked(true);
		}else {
			// Only this branch starts the scanner service and checks the table, so arriving with a
			// flag set skips both.
			startService(new Intent(MainActivity.this, ScannerService.class));
			mTabHost.setCurrentTab(1);
			rg1.setChecked(true);
			query();
		}
		
	}
	
	/**
	 * Radio ids map one to one onto the tab tags given in initTabHost, so renaming a tag on one
	 * side alone leaves a button that selects nothing.
	 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			switch (checkedId)
			{
			case R.id.radio_button0:
				mTabHost.setCurrentTabByTag("0");
				break;
			case R.id.radio_button1:
				mTabHost.setCurrentTabByTag("1");
				break;
			case R.id.radio_button2:
				mTabHost.setCurrentTabByTag("2");
				break;
			case R.id.radio_button3:
				mTabHost.setCurrentTabByTag("3");
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * Tags and indicators run "0" to "3" in the order added, so each tag also matches its index:
	 * play list, play rack, network search, downloads.
	 */
	private void initTabHost()
	{
		mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator("0")
				.setContent(new Intent(this, PlayListActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator("1")
				.setContent(new Intent(this, PlayRackActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator("2")
				.setContent(new Intent(this, NetworkMusic.class)));
		mTabHost.addTab(mTabHost.newTabSpec("3").setIndicator("3")
				.setContent(new Intent(this, DownLoadActivity.class)));
	}
	
	/**
	 * 查找数据库是否存在数据
	 */
	public void query() {
		cr = getContentResolver();
		uri = DBProvider.CONTENT_URI;
		String[] projection = { "filename", // 字段
				"path" };
		Cursor c = cr.query(uri, projection, null, null, null);
		// An empty table asks the user to scan; otherwise the rack tab is shown again.
		if (c.getCount() == 0) {
			c.close();
			showDialog("获取歌曲");
		}else {
			mTabHost.setCurrentTab(1);
			rg1.setChecked(true);
			c.close();
		}
	}
	
	/**
	 * 显示对话框
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("播放列表为空");
		builder
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								find();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * 
	 *搜索MP3并存储数据库中
	 */
	public void find(){
		//删除数据库中所有数据
		//删除播放列表所有音乐
		ContentResolver cr = getContentResolver();
		Uri uri = DBProvider.CONTENT_URI;
		// Every row is removed first, so a scan replaces the whole list instead of adding to it,
		// and rows from earlier scans cannot pile up.
		cr.delete(uri, null, null);
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在扫描...");
		dialog.setIndeterminate(false);
		/**
		 * false 为不可以回退键取消
		 */
		dialog.setCancelable(true);
		dialog.show();
		// Walking all of /sdcard happens off the UI thread. Completion goes through myHandler so
		// the UI work runs on the main thread. If inint() throws, message 1 closes the spinner and
		// tells the user.
		new Thread(new Runnable(){
			public void run(){
				try {
					inint();
					Message m = new Message();
					m.what = 0;
					myHandler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	/**
	 * 
	 * 存放所有MP3文件的ArrayList
	 */
	public void inint() {
		// listFile is rebuilt on each scan, and getAllFiles fills it before getMapData reads it.
		listFile = new ArrayList<File>();
		getAllFiles(new File("/sdcard"));
		getMapData(listFile);
	}

	/**
	 * 
	 *递归取出目录下的所有文件
	 * @param root
	 */
	private void getAllFiles(File root) {
		// listFiles gives null for a path that cannot be listed, which ends that branch quietly;
		// only non-directories are collected.
		File files[] = root.listFiles();// listFiles()返回的是目录下的所有文件
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					getAllFiles(f);
				} else {
					listFile.add(f);
				}
			}
		}
	}
	
	/**
	 * 过滤MP3并存储数据库
	 * @param list
	 */
	private void getMapData(ArrayList<File> list) {
		for (int i = 0; i < list.size(); i++) {
			// The file name must end in ".mp3", in any case: "/sdcard/A.MP3" matches, but
			// "/sdcard/a.mp3.bak" does not.
			if (list.get(i).getName().toLowerCase().endsWith(".mp3")) {
				insertMusic(list.get(i));
			}
		}
	}
	
	
	/**
	 * 
	 * 歌曲加入数据库
	 * 
	 * @param file
	 */
	private final void insertMusic(File file) {
		ContentResolver cr = getContentResolver();
		ContentValues values = new ContentValues();
		Uri uri = DBProvider.CONTENT_URI;
		// getName holds no separator, so lastIndexOf gives -1 and the substring starts at 0,
		// keeping the whole name. The stored name stops at the first dot: "Song.mp3" gives "Song",
		// and "a.b.mp3" gives "a".
		String name = file.getName().substring(
				file.getName().lastIndexOf("/") + 1,
				file.getName().length());
		String fileName = name.substring(0, name.indexOf("."));
		values.put("fileName", fileName);//不含扩展名的文件名
		values.put("path", file.getAbsolutePath());//绝对路径
		values.put("type", "Music");
		
		values.put("sortPId", "popular");
		cr.insert(uri, values);
	}
	/**
	 * Created on the main thread, so handleMessage runs there. what 0 means the scan is done, 1
	 * that it failed.
	 * Util.Scaner makes PlayListActivity reload when it resumes.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 0:
					// dialog is created in find before the thread starts, so it exists when either
					// message arrives.
					dialog.dismiss();
					Util.Scaner = true;
					mTabHost.setCurrentTab(0);
					rg0.setChecked(true);
					break;
				case 1:
					dialog.dismiss();
					Toast.makeText(MainActivity.this, "扫描失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
}
