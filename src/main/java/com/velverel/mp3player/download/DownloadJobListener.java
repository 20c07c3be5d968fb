package com.velverel.mp3player.download;

/**
 * Callbacks a DownloadJob fires on start, initialization, progress, pause, completion and
 * cancellation; each is skipped while no listener is set.
 */
public interface DownloadJobListener {

	
	public void downloadStarted();

	public void downLoadInitSuccess(DownloadJob downloadJob);	
	
	public void downProgressUpdate(DownloadJob downloadJob);	
	
	public void downloadPause(DownloadJob downloadJob,String message);
	
	public void downloadEnded(DownloadJob downloadJob);
	
	//取消
	public void downloadCancle(DownloadJob downloadJob);
}
