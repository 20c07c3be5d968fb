package com.velverel.music.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.velverel.yibaiting.R;

import java.util.List;

/**
 * The playlist's rows: one file_row per song name.
 */
public class MusicAdapter extends ArrayAdapter<String> {

	public MusicAdapter(Context context, List<String> names) {
		super(context, R.layout.file_row, R.id.text, names);
	}
}
