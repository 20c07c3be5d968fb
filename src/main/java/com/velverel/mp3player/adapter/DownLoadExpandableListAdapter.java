/*
 * Expandable list adapter for the download manager, with two groups: group 0 holds the unfinished
 * jobs and group 1 the finished ones. Both lists are the Application's own list objects, taken at
 * construction, so changes made to them appear after notifyDataSetChanged. The group index chooses
 * both the list and the row layout. Recycled child rows can come from either group, so
 * getChildView checks for the progress bar view to decide whether a row can be reused or must be
 * inflated again.
 */
package com.velverel.mp3player.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velverel.mp3player.Mp3PlayerApplication;
import com.velverel.mp3player.download.DownLoadDBInterface;
import com.velverel.mp3player.download.DownloadHelper;
import com.velverel.mp3player.download.DownloadJob;
import com.velverel.yibaiting.R;

import java.util.ArrayList;

public class DownLoadExpandableListAdapter extends BaseExpandableListAdapter
{

	/**
	 * Caches the four text views of a finished-download row, so a reused row skips findViewById.
	 */
	static class DownloadedViewHold
	{
		public TextView txIndext;
		public TextView txSongName;
		public TextView txArtist;
		public TextView txAlbum;
	}

	/**
	 * Caches the views of an in-progress row; the progress bar also marks a row as this layout
	 * type.
	 */
	static class DownloadingViewHold
	{
		public TextView downloadTitle;
		public ImageView downloadState;
		public TextView downloadProgress;
		public ProgressBar progressBar;
		public TextView dpProgress;
		public TextView downLoadSpeed;
	}

	/**
	 * Label order must match the jobs indexes: index 0 is the downloading group and index 1 the
	 * completed group.
	 */
	private String[] groups =
	{ "正在下载", "下载完成" };
	private ArrayList<DownloadJob>[] jobs;
	private Activity mContext;

	public DownLoadExpandableListAdapter(Activity context)
	{
		super();
		this.mContext = context;
		// Java forbids creating arrays of a generic type, so a raw array is allocated here with an
		// unchecked assignment.
		jobs = new ArrayList[2];
		jobs[0] = Mp3PlayerApplication.getInstance().getUnCompleteJobs();
		jobs[1] = Mp3PlayerApplication.getInstance().getCompleteJobs();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return jobs[groupPosition].get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// The id is only the child's position, so children at the same position in the two groups
		// get the same id.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return jobs[groupPosition].size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		LayoutInflater inflater = mContext.getLayoutInflater();
		DownloadJob job = null;
		try
		{
			// If the lookup fails, for example because the list shrank and the index is past its
			// end, the error is printed, a refresh is requested, and convertView is returned
			// unchanged; that value may be null.
			job = (DownloadJob) getChild(groupPosition, childPosition);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			notifyDataSetChanged();
			return convertView;
		}

		if (groupPosition == 0)
		{
			DownloadingViewHold ingHolder;
			// A recycled row without the progress bar came from the completed layout, so a fresh
			// downloading row is inflated instead of reading the wrong holder type from its tag.
			if (convertView == null || convertView.findViewById(R.id.list_row_downloading_progressbar) == null)
			{
				convertView = inflater.inflate(R.layout.downloadmgr_children, null);
				ingHolder = new DownloadingViewHold();
				ingHolder.downloadTitle = (TextView) convertView.findViewById(R.id.list_row_downloading_title);
				ingHolder.downloadState = (ImageView) convertView.findViewById(R.id.list_row_downloading_state);
				ingHolder.dpProgress = (TextView) convertView.findViewById(R.id.list_row_downloading_dprogress);
				ingHolder.downloadProgress = (TextView) convertView.findViewById(R.id.list_row_downloading_progress);
				ingHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.list_row_downloading_progressbar);
				ingHolder.downLoadSpeed = (TextView) convertView.findViewById(R.id.list_row_downloading_dspeed);
				convertView.setTag(ingHolder);
			}
			else
			{
				ingHolder = (DownloadingViewHold) convertView.getTag();
			}
			// The title is the file name built for the song with the MP3 encoding, not the bare
			// song name.
			ingHolder.downloadTitle.setText(DownloadHelper.getFileName(job.getSong(), DownloadJob.ENCODING_MP3));
			ingHolder.downloadProgress.setText(job.getProgress() + "%");
			ingHolder.progressBar.setProgress(job.getProgress());
			// Speed text is cleared on every bind, so a reused row never keeps a stale value.
			ingHolder.downLoadSpeed.setText("");
			// Only a job that is currently downloading shows the detailed progress text; any other
			// job hides it and shows the failure icon when its stored status is failure, or the
			// pause icon otherwise.
			if (job.getCurrentStatus() == DownloadJob.CURRENT_STATUS_DOWNLOADING)
			{
				ingHolder.downloadState.setImageResource(R.drawable.downloading_status_start);
				ingHolder.dpProgress.setVisibility(View.VISIBLE);
				ingHolder.dpProgress.setText(job.getStringProcess());
			}
			else
			{
				ingHolder.dpProgress.setVisibility(View.GONE);
				if (job.getStatus() == DownLoadDBInterface.DOWNLOAD_STATUS_FAILURE)
				{
					ingHolder.downloadState.setImageResource(R.drawable.download_status_ifailure);
				}
				else
				{
					ingHolder.downloadState.setImageResource(R.drawable.downloading_status_pause);
				}

			}

		}
		else
		{
			DownloadedViewHold holder;
			// This is the inverse of the check above: a recycled row that has a progress bar
			// belongs to the downloading layout and is replaced.
			if (convertView == null || convertView.findViewById(R.id.list_row_downloading_progressbar) != null)
			{
				convertView = inflater.inflate(R.layout.downloadmgr_downloaded_item, null);
				holder = new DownloadedViewHold();
				holder.txIndext = (TextView) convertView.findViewById(R.id.downloadmgr_downloaded_index);
				holder.txSongName = (TextView) convertView.findViewById(R.id.downloadmgr_downloaded_title);
				holder.txArtist = (TextView) convertView.findViewById(R.id.downloadmgr_downloaded_artist);
				holder.txAlbum = (TextView) convertView.findViewById(R.id.downloadmgr_downloaded_album);
				convertView.setTag(holder);
			}
			else
			{
				holder = (DownloadedViewHold) convertView.getTag();
			}
			// The number is 1-based and zero-padded below 10: position 0 gives "01", position 8
			// gives "09", position 9 gives "10" and position 99 gives "100".
			int index = childPosition + 1;
			StringBuilder sb = new StringBuilder();
			if (index < 10)
			{
				sb.append("0").append(index);
			}
			else
			{
				sb.append(index);
			}
			holder.txIndext.setText(sb.toString());
			holder.txSongName.setText(job.getSong().getSongName());
			// A missing artist or album is shown as an empty string, so a reused row does not keep
			// the previous row's text.
			holder.txArtist.setText(job.getSong().getArtist() == null ? "" : job.getSong().getArtist().getName());
			holder.txAlbum.setText(job.getSong().getAlbum() == null ? "" : job.getSong().getAlbum().getName());
		}
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groups[groupPosition];
	}

	@Override
	public int getGroupCount()
	{
		return groups.length;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		// There is a single group layout, so any recycled group view is reused without a type
		// check.
		if (convertView == null)
		{
			LayoutInflater inflater = mContext.getLayoutInflater();
			convertView = inflater.inflate(R.layout.downloadmgr_group, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.download_mgr_group_title);
		tv.setText(getGroup(groupPosition).toString());
		ImageView iv = (ImageView) convertView.findViewById(R.id.download_mgr_group_pointer);
		// A collapsed group shows the closed pointer image; an expanded group clears the image.
		if (!isExpanded)
		{
			iv.setImageResource(R.drawable.downloadmgr_close);
		}
		else
		{
			iv.setImageDrawable(null);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

}
