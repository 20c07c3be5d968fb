/*
 * Runs song downloads as a started service: each intent action adds, resumes, pauses or deletes a
 * DownloadJob, and every started or resumed job gets an ongoing notification that tracks its
 * progress. For an add request, a worker thread resolves the song's link and posts the song back
 * to the handler, which queues the job or reports the missing link. A polling thread started in
 * onCreate asks each job with a notification for progress every three seconds until onDestroy
 * stops it. The listener callbacks update, cancel or drop notifications and move jobs between the
 * application's incomplete and complete lists.
 */
package com.velverel.yibaiting.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.velverel.mp3player.Mp3PlayerApplication;
import com.velverel.mp3player.download.DownLoadDBInterface;
import com.velverel.mp3player.download.DownloadHelper;
import com.velverel.mp3player.download.DownloadJob;
import com.velverel.mp3player.download.DownloadJobListener;
import com.velverel.mp3player.modle.Song;
import com.velverel.yibaiting.DownLoadActivity;
import com.velverel.yibaiting.R;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 下载服务
 */
public class DownloadService extends Service {
	public static final String ACTION_ADD_TO_DOWNLOAD = "add_to_download";

	public static final String ACTION_RESTART_DOWNLOAD = "restart_download";

	public static final String ACTION_STOP_DOWNLOAD = "STOP_download";

	public static final String ACTION_DELETE_DOWNLOAD = "delete_download";

	public static final String ACTION_DELETE_DONOTHING = "donNOTHING";
	
	/**
	 * Static, so jobs can be queued through newDeleteJob without a service reference; they are
	 * cancelled together when the do-nothing delete action arrives.
	 */
	private static ArrayList<DownloadJob> deleteJobs = new ArrayList<DownloadJob>();

	public static final String EXTRA_PLAYLIST_ENTRY = "playlist_entry";

	public static final String GET_SONG_FROM_INTENT = "song";

	private static final int DOWNLOAD_NOTIFY_ID = 667669;

	/**
	 * The next notification id handed to a job; it starts at 6000 in onCreate and grows by one for
	 * each job started or resumed.
	 */
	private int startCount;

	/**
	 * Holds the notification shown for each job; the progress poll walks these keys, so only jobs
	 * with a notification are polled.
	 */
	private HashMap<DownloadJob, Notification> notificationMap;

	private NotificationManager mNotificationManager = null;

	/**
	 * Built without a Looper argument, so it handles messages on the thread that constructs the
	 * service, where the toasts and queueing then happen.
	 */
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADDTODOWNLOAD_WHAT:
				Song song = (Song) msg.obj;
				// A song whose link lookup left the link null cannot be downloaded.
				if (checkLink(song)) {
					showMessage("准备下载", Toast.LENGTH_SHORT);
					addToDownloadQueue(song);
				} else {
					showMessage("没有找到歌曲下载地址下载失败",
							Toast.LENGTH_LONG);
				}
				break;
			case UPDATEPROGRESS_WHAT:
				Set<Map.Entry<DownloadJob, Notification>> set = notificationMap
						.entrySet();
				// Asks every tracked job to report its progress.
				for (Map.Entry<DownloadJob, Notification> entry : set) {
					DownloadJob job = entry.getKey();
					job.notifyDownloadProgressUpdate();
				}
				break;
			}
		}

		private boolean checkLink(Song song) {
			return song.getLink() != null;
		}

	};

	/**
	 * One listener shared by every started or resumed job; each callback keeps notificationMap and
	 * the application's job lists in step with the job's state.
	 */
	private DownloadJobListener mDownloadJobListener = new DownloadJobListener() {

		@Override
		public void downloadEnded(DownloadJob job) {
			showMessage("下载成功了!!!!", Toast.LENGTH_SHORT);
			// The job's start id doubles as its notification id, the same one used when the
			// notification was shown.
			mNotificationManager.cancel(job.getmStartId());
			notificationMap.remove(job);
			Mp3PlayerApplication.getInstance().getUnCompleteJobs()
					.remove(job);
			Mp3PlayerApplication.getInstance().getCompleteJobs()
					.add(job);
			job.removeListener();
		}

		@Override
		public void downloadStarted() {
			showMessage("开始下载", Toast.LENGTH_SHORT);
		}

		@Override
		public void downLoadInitSuccess(DownloadJob job) {
		}

		@Override
		public void downProgressUpdate(DownloadJob job) {
			Notification notify = notificationMap.get(job);
			// A job with no entry, such as one whose notification was removed on pause, gets a
			// fresh notification built like bindNotify's but without ticker text.
			if (notify == null) {
				notify = new Notification();
				notify.icon = R.drawable.download_pic;
				notify.flags |= Notification.FLAG_ONGOING_EVENT;
				notify.contentView = new RemoteViews(getPackageName(),
						R.layout.download_notification);
				Intent notificationIntent = new Intent(DownloadService.this,
						DownLoadActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(
						DownloadService.this, 0, notificationIntent, 0);
				notify.contentIntent = contentIntent;
				notify.contentView.setTextViewText(
						R.id.notification_download_title, DownloadHelper
								.getFileName(job.getSong(), DownloadJob.ENCODING_MP3));
				notificationMap.put(job, notify);
				notify.contentView.setTextViewText(R.id.dspeed, "");
			}

			// Progress is a percentage, hence the maximum of 100.
			notify.contentView.setProgressBar(R.id.notification_progressbar,
					100, job.getProgress(), false);
			notify.contentView.setTextViewText(R.id.notification_str_progress,
					job.getProgress() + "%");
			notify.contentView.setTextViewText(R.id.dprogress, job
					.getStringProcess());
			showNotification(job.getmStartId(), notify);

		}

		@Override
		public void downloadPause(DownloadJob job, String message) {
			// An empty message pauses silently; a non-empty one is shown after the file name.
			if (!message.equals("")) {
				Toast.makeText(
						DownloadService.this,
						DownloadHelper.getFileName(job.getSong(), DownloadJob.ENCODING_MP3)
								+ message, Toast.LENGTH_SHORT).show();
			}
			mNotificationManager.cancel(job.getmStartId());
			notificationMap.remove(job);
			// The listener is detached here and set again when ACTION_RESTART_DOWNLOAD resumes the
			// job.
			job.removeListener();
		}

		@Override
		public void downloadCancle(DownloadJob job) {
			
			// Unlike downloadEnded and downloadPause, this callback leaves the listener attached.
			try {
				mNotificationManager.cancel(job.getmStartId());
				notificationMap.remove(job);
				Mp3PlayerApplication.getInstance().getUnCompleteJobs().remove(job);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Synchronized on the class, so any thread can queue a job for the next
	 * ACTION_DELETE_DONOTHING intent.
	 */
	public static final synchronized void newDeleteJob(DownloadJob job) {
		deleteJobs.add(job);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isrun = true;
		Log.i("Mp3Player", "DownloadService.onCreate");
		startCount = 6000;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationMap = new HashMap<DownloadJob, Notification>();
		Thread td = new Thread() {

			@Override
			public void run() {
				// The loop ends after its current sleep once onDestroy sets the volatile flag.
				while (!isThreadStop) {
					mhandler.sendEmptyMessage(UPDATEPROGRESS_WHAT);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		};
		td.start();
		
	}

	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent, as delivered when the system restarts the service, is ignored.
		if (intent != null) {
			String action = intent.getAction();
			Log.i("Mp3Player", "DownloadService.onStart - "
					+ action);
			if (action.equals(ACTION_ADD_TO_DOWNLOAD)) {
				Song song = (Song) intent.getSerializableExtra(GET_SONG_FROM_INTENT);
				// The link lookup runs off the handler's thread; the result returns through
				// mhandler as ADDTODOWNLOAD_WHAT.
				new RetriveveLink(song).start();

			} else if (action.equals(ACTION_RESTART_DOWNLOAD)) {
				System.out.println("ACTION_RESTART_DOWNLOAD");
				// The id selects a job in the application's incomplete-job collection, with -1
				// when the extra is absent.
				int id = intent.getIntExtra("id", -1);
				DownloadJob job = Mp3PlayerApplication.getInstance()
						.getUnCompleteJobs().get(id);
				System.out.println(id + ":" + job);
				// Resumes only a stopped job that is not complete. A new start id keeps the new
				// notification apart from the one cancelled on pause.
				if (job != null&&job.getStatus()!=DownLoadDBInterface.DOWNLOAD_STATUS_COMPLETE&&
						job.getCurrentStatus()==DownloadJob.CURRENT_STATUS_STOP) {
					job.setmStartId(startCount++);
					job.resume();

					job.setListener(mDownloadJobListener);
				}

			} else if (action.equals(ACTION_STOP_DOWNLOAD)) {
				int id = intent.getIntExtra("id", -1);
				DownloadJob job = Mp3PlayerApplication.getInstance()
						.getUnCompleteJobs().get(id);
				// Only a job that is currently downloading can be paused.
				if (job != null&&job.getCurrentStatus()==DownloadJob.CURRENT_STATUS_DOWNLOADING) {
					job.pause();
				}

			} else if (action.equals(ACTION_DELETE_DOWNLOAD)) {
				int id = intent.getIntExtra("id", -1);
				int groupPos = intent.getIntExtra("groupPos", -1);
				// Only group position 0 is handled, and it looks jobs up among the incomplete
				// ones.
				if (groupPos == 0) {
					DownloadJob job = Mp3PlayerApplication.getInstance()
							.getUnCompleteJobs().get(id);
					if (job != null) {
						// A stopped job's entry is removed by position. A downloading job is
						// cancelled instead.
						if(job.getCurrentStatus()==DownloadJob.CURRENT_STATUS_STOP){
							try {
								Mp3PlayerApplication.getInstance()
								.getUnCompleteJobs().remove(id);
								} catch (Exception e) {
									e.printStackTrace();
								}
						}else if(job.getCurrentStatus()==DownloadJob.CURRENT_STATUS_DOWNLOADING){
							 job.cancel();
						}
						
					} else {
						Toast.makeText(this, "任务不存在", Toast.LENGTH_LONG).show();
					}
				}

			}else if(action.equals(ACTION_DELETE_DONOTHING)){
				// Drains the static queue from the front, cancelling each job in turn.
				while(deleteJobs.size()!=0){
					DownloadJob job = deleteJobs.remove(0);
					job.cancel();
				}
				
			}
		}
	}

	
	private void showMessage(String message, int lengeth) {
		Toast.makeText(DownloadService.this, message, lengeth).show();
	}

	public boolean isrun;

	private volatile boolean isThreadStop = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		isThreadStop = true;
		Log.i("Mp3Player", "DownloadService.onDestroy");
	}

	public void addToDownloadQueue(Song song) {
		// The 0 is passed as the job's second constructor argument. A ConnectException from start
		// aborts before the id, notification, listener or list entry is set up.
		DownloadJob job = new DownloadJob(song, 0);
		try {
			job.start();
			// The start id is assigned only after start succeeds, so ids are consumed only by jobs
			// that started.
			job.setmStartId(startCount++);
			bindNotify(job);
			job.setListener(mDownloadJobListener);
			Mp3PlayerApplication.getInstance()
					.getUnCompleteJobs().add(job);
		} catch (ConnectException e) {
			String message = "下载失败" + song.getSongName() + " 原因是:"
					+ e.getMessage();
			showMessage(message, Toast.LENGTH_LONG);
			e.printStackTrace();
			Log.d("Mp3Player", message);
		}

	}

	/**
	 * Shows the first notification at the job's current progress, with empty progress and speed
	 * text, and registers it in notificationMap so the poll picks the job up.
	 */
	private void bindNotify(DownloadJob job) {
		Notification notification = new Notification();
		notification.icon = R.drawable.download_pic;
		notification.tickerText = job.getSong().getSongName() + "开始下载了";
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification);
		notification.contentView.setProgressBar(R.id.notification_progressbar,
				100, job.getProgress(), false);
		notification.contentView.setTextViewText(
				R.id.notification_download_title, DownloadHelper.getFileName(
						job.getSong(), DownloadJob.ENCODING_MP3));
		notification.contentView.setTextViewText(R.id.dprogress, "");
		notification.contentView.setTextViewText(R.id.dspeed, "");
		Intent notificationIntent = new Intent(this, DownLoadActivity.class);
		// Tapping any download notification opens DownLoadActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.contentIntent = contentIntent;
		notificationMap.put(job, notification);
		showNotification(job.getmStartId(), notification);
	}

	public void showNotification(int notify_id, Notification notification) {
		mNotificationManager.notify(notify_id, notification);
	}

	/**
	 * Resolves the song's link away from the handler's thread, then posts the same song object to
	 * mhandler.
	 */
	class RetriveveLink extends Thread {

		private Song song;

		RetriveveLink(Song song) {
			this.song = song;
		}

		@Override
		public void run() {
			song.retriveveLink();
			Message message = mhandler.obtainMessage(ADDTODOWNLOAD_WHAT, song);
			mhandler.sendMessage(message);
		}
	}

	/**
	 * Message codes for mhandler.
	 */
	public static final int ADDTODOWNLOAD_WHAT = 0;
	public static final int UPDATEPROGRESS_WHAT = 1;
	public static final int CANCENOTIFY_WHAT = 2;

}
