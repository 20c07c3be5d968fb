/*
 * Represents one song download, holding its target file, sizes, progress and two separate status
 * values, and drives a DownloadTask while reporting events to an optional DownloadJobListener.
 * start() stores the job through DownLoadDB and launches a task; pause, resume and cancel mostly
 * set the command field, exposed through getCommand. status holds DownLoadDBInterface codes that
 * mirror the database row, while currentStatus holds the CURRENT_STATUS_* runtime codes. The two
 * sets share numbers (3 means complete in one and init in the other), so they must not be compared
 * with each other.
 */
package com.velverel.mp3player.download;

import com.velverel.mp3player.modle.Song;

import java.io.File;
import java.net.ConnectException;
import java.text.DecimalFormat;

public class DownloadJob {
	/**
	 * DownloadHelper.getFileName compares against these values to pick the extension.
	 */
	public static final String ENCODING_MP3 = "mp31";
	public static final String ENCODING_OGG = "ogg2";
	public static final String EN_CODING_TMP = "tmp";
	public static final int CURRENT_STATUS_DOWNLOADING = 1;
	public static final int CURRENT_STATUS_STOP = 2;
	public static final int CURRENT_STATUS_init = 3;//未下载
	//jobid
	private int jobId;
	private Song song;
	private String mDestination;
	private String mFormat;
	private int mProgress;
	private int status = 0;
	/**
	 * Starting as CURRENT_STATUS_STOP means resume() on a fresh job launches a task and cancel()
	 * deletes it at once.
	 */
	private int currentStatus = CURRENT_STATUS_STOP;// 默认 : 暂停
	private DownloadTask mDownloadTask;
	private DownloadJobListener mListener;
	private int mTotalSize;
	private int mDownloadedSize;
	private int mStartId;
	/**
	 * "#####.00" always prints two decimals and no leading zero, so 0.5 becomes ".50".
	 */
	private DecimalFormat nf = new DecimalFormat("#####.00");

	public final int COMMAND_STOP = 1; 
	public final int COMMAND_DOWNLOADING = 2;
	public final int COMMAND_DELETE = 3;
	private int command;
	
	
	/**
	 * Each job owns its own helper; DownLoadDB serializes writes across instances with a class
	 * lock.
	 */
	DownLoadDB downLoadDb = new DownLoadDB();
	
	/**
	 * Picks a destination under DOWNLOAD_ROOTPATH that does not exist yet: tries "song -
	 * artist.tmp", then "song - artist1.tmp", "song - artist2.tmp" and so on until a free name is
	 * found. The loop checks only the file system, not the database.
	 */
	public DownloadJob(Song song, int status) {
		this.song = song;
		this.mDestination = DownloadHelper.DOWNLOAD_ROOTPATH + DownloadHelper.getFileName(song, EN_CODING_TMP);
		int i = 0;
		this.mProgress=0;
		this.status=status;
		while(true){ 
			File file = new File(mDestination);
			if(!file.exists()){
				break;
			}
			i++;
			this.mDestination = DownloadHelper.DOWNLOAD_ROOTPATH + DownloadHelper.getFileName(song,EN_CODING_TMP,i);
		}
	}

	/**
	 * Rebuilds a job from a stored row; status stays 0 until the caller sets it.
	 */
	public DownloadJob(Song song,String absolutPatch,int jobId,String format) {
		this.song = song;
		this.mDestination = absolutPatch;
		this.jobId=jobId;
		this.mFormat=format;
		this.mProgress=0;
	}
	
	/**
	 * jobId stays 0 and the format null with this constructor.
	 */
	public DownloadJob(Song song,int status,String absolutPatch) {
		this.song = song;
		this.mDestination = absolutPatch;
		this.mProgress=0;
		this.status=status;
	}
	
	public int getCommand() {
		return command;
	}

	public String getDestination() {
		return mDestination;
	}

	public void setDestination(String destination) {
		mDestination = destination;
	}

	public void start() throws ConnectException {
		// A missing link is rejected before anything is stored, since the link is the database
		// key.
		if(song.getLink()==null){
			 throw new ConnectException("下载地址不存在"); 
		}
		// addNewJob returns true when the URL is already stored, which aborts without starting a
		// task; otherwise the row has just been inserted with init status.
		if(downLoadDb.addNewJob(this)){
			throw new ConnectException("任务已存在");
		}
		
		command=COMMAND_DOWNLOADING;
		mDownloadTask = new DownloadTask(this);
		mDownloadTask.execute();

	}

	public void pause() {
		command=COMMAND_STOP;
	}

	public void resume() {
		System.out.println("hws:139");
		// Launches a new task only while the job is stopped; in any other current status the call
		// does nothing.
		if(currentStatus==CURRENT_STATUS_STOP){
			System.out.println("hws:139");
			command=COMMAND_DOWNLOADING;
			mDownloadTask = new DownloadTask(this);
			mDownloadTask.execute();
		}
		
	}
	public void cancel() {
		// Completed jobs are never cancelled. A stopped job is removed at once; otherwise only
		// COMMAND_DELETE is recorded and nothing is deleted here.
		if (status!=DownLoadDBInterface.DOWNLOAD_STATUS_COMPLETE){
			if(currentStatus==CURRENT_STATUS_STOP){
				notifyDownloadCancle();
			}else{
				command=COMMAND_DELETE;
			}
			
		}
	}

	public void setListener(DownloadJobListener listener) {
		mListener = listener;
	}

	public void removeListener() {
		mListener = null;
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		this.mProgress = progress;
	}

	public void setTotalSize(int size) {
		mTotalSize = size;
	}

	public int getTotalSize() {
		return mTotalSize;
	}

	public void setDownloadedSize(int size) {
		if(this.status!=DownLoadDBInterface.DOWNLOAD_STATUS_init&&this.status!=DownLoadDBInterface.DOWNLOAD_STATUS_FAILURE){
		this.mDownloadedSize = size;
		// The long multiply keeps large sizes from overflowing: 30,000,000 of 60,000,000 bytes
		// gives 3,000,000,000 / 60,000,000 = 50. mTotalSize must be nonzero here, or the division
		// throws ArithmeticException.
		mProgress = (int) ((mDownloadedSize * 100L) / mTotalSize);
		}
	}

	public int getDownloadedSize() {
		return mDownloadedSize;
	}

	public void notifyDownloadCancle(){
	
				System.out.println("提醒取消下载");
				// The stopped check is repeated, so a direct call on a running job does nothing.
				// Deletes the partial file and the database row by link, closes the temporary
				// helper, then tells the listener.
				if(currentStatus==CURRENT_STATUS_STOP){
					DownLoadDB DB=new DownLoadDB();
									File f= new File(mDestination);
									if (f.exists()) {
										f.delete();
									}
									DB.removeDownloadJob(this.song.getLink());
									DB.close();
						
									
					if (mListener != null) {
						mListener.downloadCancle(this);
					}
				}
	}
	public void notifyDownloadStarted() {
		if (mListener != null) {
			mListener.downloadStarted();
		}
		// The listener runs before progress is reset, so it still sees the previous value.
		mProgress = 0;
	}
	
	public void notifyDownloadInitSuccess() {
		if (mListener != null) {
			mListener.downLoadInitSuccess(this);
		}
	}
	
	public void notifyDownloadProgressUpdate() {
		if (mListener != null) {
			System.out.println("通知更新");
			mListener.downProgressUpdate(this);
		}
	}

	public void notifyDownloadStop(String message) {
		if (mListener != null) {
			System.out.println("通知暂停");
			mListener.downloadPause(this,message);
		}
	}

	public void notifyDownloadEnded() {
		if (mListener != null) {
			mListener.downloadEnded(this);
		}
		// Same order: the listener sees progress before it becomes 100.
		mProgress = 100;
	}

	

	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public void setFormat(String mFormat) {
		this.mFormat = mFormat;
	}
	
	public String getFormat() {
		return mFormat;
	}

	public Song getSong() {
		return song;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getmStartId() {
		return mStartId;
	}

	public void setmStartId(int mStartId) {
		this.mStartId = mStartId;
	}

	public int getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}

	public String getStringProcess(){
		StringBuilder  stringBuilder=new StringBuilder();
		// Returns an empty string for init and failure jobs, matching setDownloadedSize, which
		// ignores sizes in those states.
		if(this.status!=DownLoadDBInterface.DOWNLOAD_STATUS_init&&this.status!=DownLoadDBInterface.DOWNLOAD_STATUS_FAILURE){
			stringBuilder.append(changStrbyte(this.mDownloadedSize)).append("/")
					.append(changStrbyte(this.mTotalSize));
		}
		return stringBuilder.toString();
	}
	
	private String changStrbyte(int byt) {
		// Bytes become KB; 1000 KB or more is shown in MB. Example: 512,000 bytes gives "500.00K";
		// 2,097,152 bytes is 2048 KB, so "2.00M". Between 1000 and 1024 KB the result is below
		// one, e.g. ".98M".
		float s=byt/1024f;
		String text="";
		if(s<1000){
			text=nf.format(s);
			text+="K";
		}else{
			//大于1m
			s=s/1024f;
			text=nf.format(s);
			text+="M";
		}
		return text;
	}
	
}
