package com.velverel.music.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velverel.mp3player.Mp3PlayerApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads "<name>.lrc" from the Lyrics folder and stores its time tags and words, paired by index,
 * with the title in the "LRC_SHOW" preferences, where PlayRackActivity.showLrc reads them.
 */
public final class LrcShow {
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+:\\d+(?:\\.\\d+)?)\\]");

	public static void showLrc(String name, Context context) {
		File file = new File(Mp3PlayerApplication.lrcRootPath, name + ".lrc");
		if (!file.exists()) {
			return;
		}
		List<String> times = new ArrayList<String>();
		List<String> words = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// A line may carry several tags for one text: "[00:10.00][01:20.00]word".
					Matcher matcher = TIME_TAG.matcher(line);
					int end = 0;
					List<String> tags = new ArrayList<String>();
					while (matcher.find() && matcher.start() == end) {
						tags.add(matcher.group(1));
						end = matcher.end();
					}
					for (String tag : tags) {
						times.add(tag);
						words.add(line.substring(end).trim());
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("LRC_SHOW",
				Context.MODE_PRIVATE).edit();
		editor.putString("LRC_TIME", StringHelper.toStringAll(times));
		editor.putString("LRC_WORD", StringHelper.toStringAll(words));
		editor.putString("MUSIC_TITLE", name);
		editor.commit();
	}
}
