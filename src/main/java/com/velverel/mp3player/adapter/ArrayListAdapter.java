/*
 * Adapts an ArrayList to BaseAdapter: setList swaps the backing list and notifies observers, and
 * the count and item lookups treat a null list as empty, while subclasses build the rows.
 */
package com.velverel.mp3player.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over an ArrayList; subclasses give the row views.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter
{
	protected Activity mContext;
	protected ArrayList<T> mList;

	public ArrayListAdapter(Activity context)
	{
		this.mContext = context;
	}

	public void setList(ArrayList<T> list)
	{
		this.mList = list;
		notifyDataSetChanged();
	}

	public ArrayList<T> getList()
	{
		return mList;
	}

	@Override
	public int getCount()
	{
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so ids shift whenever the list changes.
		return position;
	}
}
