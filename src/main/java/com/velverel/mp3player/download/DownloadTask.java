/*
 * Downloads one song's file over HTTP as an AsyncTask, resuming from the byte count stored in its
 * DownloadJob. doInBackground runs init only while the job status is init: init reads the content
 * length, presizes the local file and records the downloading state in the database. It then runs
 * downloadFile, which requests the remaining byte range, writes each chunk at its offset, saves
 * progress after every chunk and checks the job's command between chunks. When the byte count
 * reaches the total, the file is renamed from .tmp to .mp3 and marked complete. Events are sent
 * through publishProgress as a kind code plus an optional reason, and onProgressUpdate turns them
 * into job notifications on the UI thread.
 */
package com.velverel.mp3player.download;

import android.os.AsyncTask;
import android.util.Log;

import com.velverel.mp3player.modle.Lyric;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 *  下载线程  
 */ 

public class DownloadTask extends AsyncTask<Void, Integer, Boolean> { 
	
    /**
     * Reason codes sent as the second value of a PUBLISH_STOP event; onProgressUpdate maps each
     * one to a user message, and any other value, such as the -1 sent on a user stop, gives an
     * empty message.
     */
    public static final int  MESSAGE_STOP_INITFAIL = 1; 						//初始化时失败;
    public static final int  MESSAGE_STOP_DOWNLOADINGFAIL = 2;					//下载中失败;
    
    /**
     * Event kinds sent as the first value of publishProgress and read as values[0] in
     * onProgressUpdate.
     */
    public static final int  PUBLISH_UPDATE = 0; 								//更新
    
    public static final int  PUBLISH_STOP= 1; 									//停止   
    
    public static final int  PUBLISH_DELETE= 2; 								//删除;
    
    
    /**
     * The one job this task works on: the background thread updates its sizes and status, and its
     * command is read between chunks, so other code can pause or delete the download.
     */
    private DownloadJob mJob;
    
    public DownloadTask(DownloadJob job){
    	 
    	this.mJob=job;   
        
    }
    
    
    @Override
	public void onPreExecute() {
    	// An init status means the job was never initialized, so the start notice is sent only on
    	// the first run.
    	if(mJob.getStatus() == DownLoadDBInterface.DOWNLOAD_STATUS_init){
    		mJob.notifyDownloadStarted();
    	}
    	
		super.onPreExecute();
	}


	/**
	 * Returns false both when init fails and when downloadFile stops early; those paths have
	 * already published a stop or delete event.
	 */
	@Override
	public Boolean doInBackground(Void... params) {
		//判断是否初始化完成
		if (mJob.getStatus() == DownLoadDBInterface.DOWNLOAD_STATUS_init) {
			// The init status also gates init here; a job that was already initialized resumes
			// directly.
			if (!init()) {
				System.out.println("初始化下载失败退出下载");
				return false;   ///若初始化下载失败,////也是返回  false
			}
		}
		return downloadFile();
	}

	@Override
	public void onPostExecute(Boolean result) {
		
		System.out.println("进入了 post方法");
		// Only a finished download gives true, so the end notice is never sent after a pause,
		// delete or error.
		if(result){							//////此处的  result  是返回值的意思 value
			 
			System.out.println("下载结束了");
			mJob.notifyDownloadEnded();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
		
		super.onProgressUpdate(values);
		//更新 
		if (values[0].intValue() == PUBLISH_UPDATE) {
			
			mJob.notifyDownloadProgressUpdate();
			
		// 暂停
		} else if (values[0].intValue() == PUBLISH_STOP) {
			
			// values[1] is read only for PUBLISH_STOP; every stop event in this class is published
			// with two values.
			if (values[1].intValue() == MESSAGE_STOP_INITFAIL) {
				mJob.notifyDownloadStop("初始化异常,可能改连接已失效");
				
			} else if (values[1].intValue() == MESSAGE_STOP_DOWNLOADINGFAIL) {
				mJob.notifyDownloadStop("下载异常停止了,请检查网络连接");
			} else {
				mJob.notifyDownloadStop("");
			}
		// 删除	
		} else if(values[0].intValue() == PUBLISH_DELETE){
			mJob.notifyDownloadCancle();
		}
	 
		
		
	}
	
  
	
	 /**
     * 
     *初始化下载 
     * 
     **/
    
 
	private boolean init() {
		// Stays true unless the outer catch runs; a failure to create the Lyric does not change
		// it.
		boolean result = true;
		System.out.println("下载初始化");
		DownLoadDB db = new DownLoadDB();   
		
		try {
			mJob.setCurrentStatus(DownloadJob.CURRENT_STATUS_DOWNLOADING);  
			
			URL url = new URL(mJob.getSong().getLink());
			System.out.println("|"+mJob.getSong().getLink()+"|");
			Log.d("Mp3Player","|"+mJob.getSong().getLink()+"|" );
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
			
			conn.setConnectTimeout(5000); 
			conn.setRequestMethod("GET");
			
			// Reading the content length opens the connection, so the GET request is sent here.
			int totalSize = conn.getContentLength();
			
			// Only a length of exactly 0 is rejected here; the thrown exception goes to the catch
			// below, which records the failure.
			if (totalSize == 0) {
				// 初始化失败 文件大小为0
				mJob.setCurrentStatus(DownloadJob.CURRENT_STATUS_STOP);
				throw new Exception("初始化失败 总的大小为0");  
			}
			
			mJob.setTotalSize(totalSize);
			
			File file = new File(mJob.getDestination());
			 
			//在本地创建一个相同大小的 空白的 文件
			RandomAccessFile f = new RandomAccessFile(file, "rwd");
			try {
				f.setLength(mJob.getTotalSize());
			} finally {
				f.close();  
				conn.disconnect();
			}
			
			System.out.println("在init中访问数据库开始");
			// The database gets the total size and downloading state before the in-memory status
			// changes, so a restart finds the job already initialized.
			db.changeToDownloading(mJob, mJob.getTotalSize());  
			mJob.setStatus(DownLoadDBInterface.DOWNLOAD_STATUS_downloading);
			
			
			System.out.println("在init中访问数据库结束");
			
			System.out.println("下载初始化成功");
			
			try {
				
				new Lyric(mJob.getSong());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			
			// On any init failure, store the current progress and mark the job failed before
			// reporting the stop.
			db.setStatus(mJob, DownLoadDBInterface.DOWNLOAD_STATUS_downloading, mJob.getDownloadedSize());
			mJob.setStatus(DownLoadDBInterface.DOWNLOAD_STATUS_FAILURE);
			mJob.setCurrentStatus(DownloadJob.CURRENT_STATUS_STOP);
			this.publishProgress(PUBLISH_STOP,MESSAGE_STOP_INITFAIL); 	 	
			
			System.out.println("初始化出现了异常"+e.getMessage());
			e.printStackTrace();
			result = false; 
			
		}finally{
			// The database handle is closed on success and on failure.
			db.close();
		}

		return result;
	}

	
	
	
	
	
    
  
    /**
     *     开始下载文件   
     *  
     */
    public boolean downloadFile() 
    {
    	DownLoadDB downLoadDB = new DownLoadDB();
    	System.out.println("开始下载");
    	System.out.println("下载点a");
        InputStream inputStream = null;
        RandomAccessFile seekableFile = null;
        HttpURLConnection httpConnection = null;
        // 8192 * 4 = 32768 bytes, the most that one read can return.
        int readSize = 8192*4 ;          //默认每次读取的大小   无论数据长度为多少   每次读取的数据不应该超过此大小	4个8192   32K  的大小
        
        // The resume point: bytes already written, as stored on the job.
        int downloadSize = mJob.getDownloadedSize();	 //已经下载了 多少 
        
        File downLoadingFile=new File(mJob.getDestination());
         
        // A missing local file cannot be resumed, so the job, its count and its database row are
        // reset to zero and init runs again.
        if(!downLoadingFile.exists()){    //若文件不存在 则重新开始下载
        	
        	mJob.setStatus(DownLoadDBInterface.DOWNLOAD_STATUS_init);  
        	mJob.setDownloadedSize(0);
        	downloadSize = 0;
        	downLoadDB.setStatus(mJob, DownLoadDBInterface.DOWNLOAD_STATUS_init, 0);
        	if (!init()) {
        		downLoadDB.close();
        		return false;
        	}
        	 
        }
        
        // Handles a file that was fully written before the completion was saved: for example a
        // path "song.tmp" is renamed to "song.mp3", and the job, song and database take the new
        // path.
        if (downloadSize == mJob.getTotalSize()) {   //已经下载完成 但数据库中没更新状态
        	
        	File file = new File(mJob.getDestination());
        	String fileNameAndPath = mJob.getDestination();
            String newNameAndPath = fileNameAndPath.replace(".tmp", ".mp3");		
            File newFile = new File(newNameAndPath);
            file.renameTo(newFile);
            
            mJob.setDestination(newFile.getAbsolutePath());
        	mJob.getSong().setLocalPath(newFile.getAbsolutePath());
        	mJob.setStatus(DownLoadDBInterface.DOWNLOAD_STATUS_COMPLETE);
        	downLoadDB.setStatus(mJob, DownLoadDBInterface.DOWNLOAD_STATUS_COMPLETE, downloadSize);    //更新任务状态为已完成
        	downLoadDB.changeDownLoadPath(mJob);
        	
        	// The delete acts only if something is still at the old path once the rename has run.
        	if (file.exists()) {
    			file.delete();
    		}         //刪除本地  临時文件	
        	
        	downLoadDB.close();
            return true;
        }
        
        
        
        try 
        {	
        	
        	seekableFile   = new RandomAccessFile(mJob.getDestination(), "rwd");
            URL url = new URL(mJob.getSong().getLink());
            System.out.println("下载点b");
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setConnectTimeout(5000);
            httpConnection.setRequestMethod("GET");
            // Asks only for the missing bytes, e.g. 1000 of 5000 done gives "bytes=1000-5000".
            httpConnection.setRequestProperty("Range", "bytes=" + mJob.getDownloadedSize() + "-" + mJob.getTotalSize());
        	System.out.println("下载点c");
            // Writes continue right after the bytes already saved, matching the range requested.
            seekableFile.seek(mJob.getDownloadedSize());
            
            inputStream = httpConnection.getInputStream();
            
            byte[] buffer = new byte[readSize];
            System.out.println("下载点d");
            
            mJob.setCurrentStatus(DownloadJob.CURRENT_STATUS_DOWNLOADING);
            this.publishProgress(PUBLISH_UPDATE);
            
            
            
            
            while (true) 
            {
                // read returns at most 32768 bytes, and -1 once the reply body has been fully
                // read.
                int length = inputStream.read(buffer);
                
                if (length == -1)
                    break;
               System.out.println("循环开始");
               
                seekableFile.write(buffer, 0, length);
               
                downloadSize += length;
               
                mJob.setDownloadedSize(downloadSize);
                
                System.out.println("下载点e");
               
                // Progress is saved after every chunk, so a later run resumes from the last chunk
                // written.
                downLoadDB.setStatus(mJob, DownLoadDBInterface.DOWNLOAD_STATUS_downloading, downloadSize); 
               
                System.out.println("下载点f");
      
                //检查当前工作是否需要暂停或停止工作
                if(mJob.getCommand() != mJob.COMMAND_DOWNLOADING  ){
                	 
                	 downLoadDB.setStatus(mJob, DownLoadDBInterface.DOWNLOAD_STATUS_downloading, downloadSize); 
                	 
                	 mJob.setCurrentStatus(DownloadJob.CURRENT_STATUS_STOP);
                	 
                	 if(mJob.getCommand() == mJob.COMMAND_STOP){
                		
                		 this.publishProgress(PUBLISH_STOP, -1);
                		
                	 }else if(mJob.getCommand() == mJob.COMMAND_DELETE){
                		 
                		 this.publishProgress(PUBLISH_DELETE);
                	 }
                	return false;
        
                }
              System.out.println("一次循环结束");
            }
            System.out.println("下载循环结束");
            
            // Sends a final progress update once the stream ends, before completion is checked.
            this.publishProgress(PUBLISH_UPDATE);
            
            //判断下载是否完成
            if (downloadSize == mJob.getTotalSize()) {     //下载完成  
            	
            	File file = new File(mJob.getDestination());
            	String fileNameAndPath = mJob.getDestination();
                String newNameAndPath = fileNameAndPath.replace(".tmp", ".mp3");		
                File newFile = new File(newNameAndPath);
                file.renameTo(newFile);
                 
                mJob.setDestination(newFile.getAbsolutePath());
            	mJob.getSong().setLocalPath(newFile.getAbsolutePath());
            	mJob.setStatus(DownLoadDBInterface.DOWNLOAD_STATUS_COMPLETE);
            	downLoadDB.setStatus(mJob, DownLoadDBInterface.DOWNLOAD_STATUS_COMPLETE, downloadSize);    //更新任务状态为已完成
            	downLoadDB.changeDownLoadPath(mJob);
            	
            	
            	// The file is closed before the rename's leftovers are deleted; the finally block
            	// closes it again.
            	seekableFile.close();
            	
            	if (file.exists()) {
        			file.delete();
        		}         //刪除本地  临時文件
            	
                // The finally block still runs after this return, closing the database, stream and
                // connection.
                return true;
            }
            // The reply ended before the total size: stop the job as a failed download.
            mJob.setCurrentStatus(DownloadJob.CURRENT_STATUS_STOP);
            this.publishProgress(PUBLISH_STOP,MESSAGE_STOP_DOWNLOADINGFAIL);
            
            
        } catch (Exception e) {
        	
        	
        	
        	System.out.println("在download file 中捕获了一个异常");
			 // Saves the bytes written so far, so the next run resumes from that point.
			 downLoadDB.setStatus(mJob, DownLoadDBInterface.DOWNLOAD_STATUS_downloading, downloadSize); 
	         mJob.setCurrentStatus(DownloadJob.CURRENT_STATUS_STOP);
	         // A delete command is reported as a delete even after an error; everything else is reported
	         // as a download failure.
	         if(mJob.getCommand() == mJob.COMMAND_DELETE){
	        		
	              
	        		 this.publishProgress(PUBLISH_DELETE);
	        		
	        	}else{
	        		System.out.println("通知了下载 出错");
	        		 this.publishProgress(PUBLISH_STOP,MESSAGE_STOP_DOWNLOADINGFAIL);
	        	}
	        	
			e.printStackTrace();
		}finally 
        {
			
        	
        	// Any error while closing is caught and printed here, so it does not escape the task.
        	try{
        		
        		downLoadDB.close(); 
        		
        		if (inputStream != null)
        			inputStream.close();
        		seekableFile.close();
        		httpConnection.disconnect();
        		
        	}catch(Exception e){
        		System.out.println("抛出了一个异常 ？？？？？？？？？？？？？？");
        		e.printStackTrace();
        		
        	}
        }
        
        // Reached after an early stream end or a caught error; both have already published a stop
        // or delete event.
        return false;
    }
    
    
    
    
   
   
    
    
    


}
