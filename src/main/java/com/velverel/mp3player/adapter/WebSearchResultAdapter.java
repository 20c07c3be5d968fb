/*
 * List adapter that renders Song search results, using the mList and mContext fields inherited
 * from ArrayListAdapter. Rows are reused through a ViewHolder stored in each view's tag. addData
 * either installs the first batch of results or appends to the list that is already held, and
 * resetData empties that list in place.
 */
package com.velverel.mp3player.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velverel.mp3player.modle.Song;
import com.velverel.yibaiting.R;

import java.util.ArrayList;

public class WebSearchResultAdapter extends ArrayListAdapter<Song>
{

	public WebSearchResultAdapter(Activity context)
	{
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; a recycled view is assumed to
		// carry a ViewHolder in its tag.
		if (view == null)
		{
			view = mContext.getLayoutInflater().inflate(R.layout.music_search_result_item, null);
			holder = new ViewHolder();
			holder.num = (TextView) view.findViewById(R.id.tv_num);
			holder.songName = (TextView) view.findViewById(R.id.tv_song_name);
			holder.albumName = (TextView) view.findViewById(R.id.tv_album_name);
			holder.artistName = (TextView) view.findViewById(R.id.tv_artist_name);
			holder.size = (TextView) view.findViewById(R.id.tv_size);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		// Row numbers are 1-based: position 0 is shown as "1".
		holder.num.setText(String.valueOf(position + 1));
		Song song = mList.get(position);
		holder.songName.setText(song.getSongName());
		if (song.getArtist() != null)
		{
			holder.artistName.setText(song.getArtist().getName());
		}
		else
		{
			holder.artistName.setText("");
		}
		if (song.getAlbum() != null)
		{
			holder.albumName.setText(song.getAlbum().getName());
		}
		else
		{
			holder.albumName.setText("");
		}
		// The size field is never filled; INVISIBLE hides it but keeps its space in the layout.
		holder.size.setVisibility(View.INVISIBLE);
		return view;
	}

	public void addData(ArrayList<Song> list)
	{
		// The first batch goes through setList; later batches are appended to the existing list,
		// followed by an explicit refresh.
		if (mList == null)
		{
			super.setList(list);
		}
		else
		{
			mList.addAll(list);
			this.notifyDataSetChanged();
		}
	}

	public void resetData()
	{
		// The list is cleared in place rather than set to null, so the next addData appends to it
		// instead of calling setList again.
		if (mList != null)
		{
			mList.clear();
			this.notifyDataSetChanged();
		}
	}

	static class ViewHolder
	{
		TextView songName;
		TextView artistName;
		TextView albumName;
		TextView size;
		TextView num;
	}
}
