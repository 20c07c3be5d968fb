/*
 * Creates files and directories under the external storage root, which is read once when the
 * object is built. write2SDFromInput makes the directory, creates the file and copies the stream
 * into it in 4 KB chunks.
 */
package com.velverel.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private String SDCardRoot;

	public FileUtils() {
		// 得到当前外部存储设备的目录
		SDCardRoot = Environment.getExternalStorageDirectory() + "/";
	}
	
	public String getSDPATH()
	{
		return SDCardRoot;
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public File creatSDFile(String fileName) throws IOException {
		File file = new File(SDCardRoot + fileName);
		// createNewFile returns false without error when the file already exists, and that
		// existing file is still returned.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上指定目录中创建文件
	 * 
	 * @throws IOException
	 */
	public File createFileInSDCard(String fileName, String dir) throws IOException {
		File file = new File(SDCardRoot + dir + File.separator + fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File creatSDDir(String dirName) {
		File dir = new File(SDCardRoot + dirName + File.separator);
		System.out.println(dir.mkdirs());
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 */
	public boolean isFileExist(String fileName, String path) {
		File file = new File(SDCardRoot + path + File.separator + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			creatSDDir(path);
			// path and fileName are joined with no separator, so path needs a trailing slash:
			// "music/" and "a.mp3" give the root plus "music/a.mp3".
			file = creatSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];

			int temp;
			while ((temp = input.read(buffer)) != -1) {

				output.write(buffer, 0, temp);
			}

			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A write that broke off gives no file.
			file = null;
		} finally {
			try {
				// output is still null if creating the file failed; the exception that close then
				// throws is caught and printed here.
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

}
