/*
 * Reads a stream to its end into one byte array, copying through a 1 KB buffer; the caller's
 * stream is not closed.
 */
package com.velverel.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取输入流工具类
 * 
 */
public final class StreamTool {
    /**
     * 从输入流读取数据
     * @param inputStream 输入流
     * @return 数据
     * @throws IOException
     */
    public static byte[] readDataFromStream(InputStream inputStream)
	    throws IOException {
	byte[] buffer = new byte[1024];
	int len = 0;//循环数据大小
	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	while (true) {
	    
	    len = inputStream.read(buffer);
	    // -1 marks the end of the stream; any other count is appended exactly as read.
	    if (-1 == len)
		break;
	    outputStream.write(buffer, 0, len);
	}
	byte[] data = outputStream.toByteArray();
	// 关闭流是一个好习惯，也是必须的
	outputStream.flush();
	outputStream.close();
	
	return data;
    }

}
