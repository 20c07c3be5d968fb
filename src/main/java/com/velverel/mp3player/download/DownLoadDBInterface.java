/*
 * Declares the operations a download store offers (add, update, delete and list jobs) and the
 * status codes kept in its status column; DownLoadDB is the SQLite implementation.
 */
package com.velverel.mp3player.download;

import java.util.ArrayList;

public interface DownLoadDBInterface {
	
	int DOWNLOAD_STATUS_init = 0;//初始状态
	int DOWNLOAD_STATUS_downloading = 1;//下载中
	/**
	 * No code 2 is defined; the completed and uncompleted queries split on 3 alone.
	 */
	int DOWNLOAD_STATUS_COMPLETE = 3;//下载完成
	int DOWNLOAD_STATUS_FAILURE = 4;//失败
	
	
	/** 增加 **/
	public boolean addNewJob(DownloadJob downloadJob);
	/*************/
	
	/** 修改 **/
	public void setStatus(DownloadJob downloadJob, int status, int downloadSize);
	public void changeToDownloading(DownloadJob downloadJobId, int totalSize);
	public void changeDownLoadPath(DownloadJob downloadJob);
	/*************/

	/** 删除 **/
	public boolean removeDownloadJob(String url);

	public void removeAllCommplete();

	public void removeAll();

	/*************/

	/** 查询 **/
	public ArrayList<DownloadJob> readAllCompleteList();

	public ArrayList<DownloadJob> readAllUNCompleteList();
	/***************/

}
