/*
 * Builds download file names of the form "song - artist" plus an extension chosen from the format
 * constant, and holds the root directory they are saved under.
 */
package com.velverel.mp3player.download;

import com.velverel.mp3player.Mp3PlayerApplication;
import com.velverel.mp3player.modle.Song;

public class DownloadHelper {

	public static String DOWNLOAD_ROOTPATH = "";
	
	static{
		// Set once when the class loads, so it reflects Mp3PlayerApplication.rootPath at that
		// moment.
		DOWNLOAD_ROOTPATH =  Mp3PlayerApplication.rootPath + "/music/";
	}
	
	public static String getFileName(Song song, String downloadFormat){
		String pattern = "%s - %s";
		// Any other format, EN_CODING_TMP included, gets ".tmp". Example: song "Hi", artist "A/B"
		// and ENCODING_MP3 give "Hi - A_B.mp3".
		if (downloadFormat.equals(DownloadJob.ENCODING_MP3)) {
			pattern += ".mp3";
		} else if (downloadFormat.equals(DownloadJob.ENCODING_OGG)) {
			pattern += ".ogg";
		} else {
			pattern += ".tmp";
		}
		
		String artist = song.getArtist() == null ? "" : song.getArtist().getName();
		return String.format(pattern, toFileNamePart(song.getSongName()), toFileNamePart(artist) );
		
	}
	public static String getFileName(Song song, String downloadFormat, int number){
		String pattern = "%s - %s";
		if (downloadFormat.equals(DownloadJob.ENCODING_MP3)) {
			pattern += ".mp3";
		} else if (downloadFormat.equals(DownloadJob.ENCODING_OGG)) {
			pattern += ".ogg";
		} else {
			pattern += ".tmp";
		}
		
		// The number is appended to the artist part: "Hi", artist "A", number 2 gives "Hi -
		// A2.tmp"; with no artist it gives "Hi - 2.tmp".
		String artist = song.getArtist() == null ? ""+number : song.getArtist().getName() + number;
		return String.format(pattern, toFileNamePart(song.getSongName()), toFileNamePart(artist) );
		
	}

	private static String toFileNamePart(String value) {
		if (value == null) {
			return null;
		}
		// Slashes and backslashes would create subdirectories, so both become underscores; null
		// passes through, and String.format then prints "null".
		return value.replace('/', '_').replace('\\', '_');
	}
	public static String getAbsolutePath(Song song, String destination){
	
		// The name is appended directly, so destination must end with a separator, as
		// DOWNLOAD_ROOTPATH does.
		return destination + getFileName(song, DownloadJob.ENCODING_MP3);
	}
}
