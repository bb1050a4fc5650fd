/*
 * Shows a list of anchor videos as rows of two cells. getCount turns the video count into rows,
 * getVideoAt maps a row and column back to a list index, and getView binds each cell through
 * bindCell. Rows are padded to at least three, and a cell with no video is made invisible. Cell
 * views are looked up once per inflated row into a RowHolder, which is kept as the row's tag and
 * reused when the row is recycled. When listType is 0, each cell shows its bottom bar and opens
 * AnchorVideoInfoActivity for its video on click; other list types hide the bar and get no click
 * handlers here.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AnchorVideoInfoActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorVideo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.fragment.VideoInfoFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AnchorVideoAdapter extends BaseAdapter {

	private Context context;
	private List<AnchorVideo> videos;
	/**
	 * 0 selects the clickable cells with watch, hot and comment counts; any other value hides that
	 * bar and attaches no click listeners.
	 */
	private int listType;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * Used as the minimum number of rows getCount reports, not as a column count; each row always
	 * holds two cells.
	 */
	private final int columnCount=3;
	/**
	 * Column selectors for getVideoAt; any other value makes it return null.
	 */
	private static final int COLUMN_LEFT = 1;
	private static final int COLUMN_RIGHT = 2;
	
	public AnchorVideoAdapter(Context context, List<AnchorVideo> videos,
			int listType) {
		this.context = context;
		this.videos = videos;
		this.listType = listType;
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
		// Every cell shares these options. RGB_565 uses 2 bytes per pixel instead of 4, and
		// corners are rounded with radius 200. One placeholder is shown for a stub, an empty URL
		// and a failure. resetViewBeforeLoading clears a recycled cover before its new image
		// arrives.
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(bitmapConfig)
				.displayer(new RoundedBitmapDisplayer(200)).showImageForEmptyUri(R.drawable.anthor_moren)
				.showImageOnFail(R.drawable.anthor_moren).showStubImage(R.drawable.anthor_moren)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public int getCount() {
		//变成2列后的行数
		int rowNumber =0;
		// Rows are the video count halved and rounded up: 5 videos give 2 + 1 = 3 rows, and 6 give
		// 3.
		if(videos!=null){
			if(videos.size()%2==0){
				rowNumber=videos.size()/2;
			}else{
				rowNumber=videos.size()/2+1;
			}
		}
		int rowShowNumber = videos == null ? 0 : rowNumber;
		// Pads to at least three rows, so a null or short list still yields three. For example, 1
		// video gives 1 row, raised to 3, and the extra rows render as two invisible cells each.
		if(rowShowNumber<columnCount){
			rowShowNumber = columnCount;
		}
		return rowShowNumber;
	}

	@Override
	public Object getItem(int position) {
		
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RowHolder rowHolder;
		// Holders are filled only when a row is inflated; a recycled row reuses the holder from
		// its tag.
		if (convertView == null) {
			rowHolder = new RowHolder();
			View view = View.inflate(context, R.layout.ns_anchorvideo_childitem, null);
			View leftCell = view.findViewById(R.id.item_left);
			View rightCell = view.findViewById(R.id.item_right);
			// Child views are looked up for both slots, even one empty at inflate time, because a
			// recycled row may later show a video there. bindCell hides an empty slot by its root.
			bindViews(rowHolder.left, leftCell, getVideoAt(position,COLUMN_LEFT));
			bindViews(rowHolder.right, rightCell, getVideoAt(position,COLUMN_RIGHT));
			view.setTag(rowHolder);
			convertView = view;
		} else {
			rowHolder = (RowHolder) convertView.getTag();
		}
		// Binding runs on every call, for new and recycled rows alike, so content left from a
		// previous row is replaced or hidden.
		AnchorVideo anthorVideo = getVideoAt(position, COLUMN_LEFT);
		bindCell(anthorVideo, rowHolder.left);
		bindCell(getVideoAt(position, COLUMN_RIGHT), rowHolder.right);
		// The listeners capture this call's position. At click time each one looks its video up
		// again and ignores taps on empty padding cells.
		if(listType == 0){
			convertView.findViewById(R.id.item_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Drops a tap that comes too soon after the previous one, so one click does
					// not start the activity twice.
					if(CommonUtils.isFastDoubleClick()) {
						return;
					}
					
					if(getVideoAt(position,COLUMN_LEFT)==null){
						return;
					}
					AnchorVideo anthorVideo = getVideoAt(position,COLUMN_LEFT);
					// The target activity receives the fragment class to show, and the video
					// serialized inside a nested bundle under videoInfo.
					Intent videoInfoIntent = new Intent(context, AnchorVideoInfoActivity.class);
					videoInfoIntent.putExtra("CLASSFRAMENT", VideoInfoFragment.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("videoInfo", anthorVideo);
					videoInfoIntent.putExtra("bundle", bundle);
					context.startActivity(videoInfoIntent);
				}
			});
			convertView.findViewById(R.id.item_right).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(CommonUtils.isFastDoubleClick()) {
						return;
					}
					
					if(getVideoAt(position,COLUMN_RIGHT)==null){
						return;
					}
					AnchorVideo anthorVideo = getVideoAt(position,COLUMN_RIGHT);
					Intent videoInfoIntent = new Intent(context, AnchorVideoInfoActivity.class);
					videoInfoIntent.putExtra("CLASSFRAMENT", VideoInfoFragment.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("videoInfo", anthorVideo);
					videoInfoIntent.putExtra("bundle", bundle);
					context.startActivity(videoInfoIntent);
				}
			});
		}
		return convertView;
	}
	
	private void bindCell(AnchorVideo video, CellHolder cell) {
		// Null means the slot lies past the end of the list. INVISIBLE rather than GONE keeps the
		// cell's space, so the other cell stays in its column.
		if(video == null){
			cell.root.setVisibility(View.INVISIBLE);
			return;
		}
		cell.root.setVisibility(View.VISIBLE);
		// The cover height is recomputed from the screen width on each bind, so every cover has
		// the same 4:3 shape.
		ViewGroup.LayoutParams layoutParams = cell.cover.getLayoutParams();
		layoutParams.height = computeCellHeight();
		cell.cover.setLayoutParams(layoutParams);
		// The cover's tag holds the image URL it currently shows.
		cell.cover.setTag(video.getImageurl());
		imageLoader.displayImage( video.getImageurl(), cell.cover, displayOptions);

		if (listType == 0) {
			cell.bottomBar.setVisibility(View.VISIBLE);
		} else {
			cell.bottomBar.setVisibility(View.GONE);
		}
		cell.title.setText(video.getVideo_title());
		// The empty-string concatenation turns the count into text rather than handing a number to
		// setText.
		cell.watchCount.setText("" + video.getViewnum());
		
		cell.hotCount.setText(CommonUtils.formatCount(video.getVideoHot()));
		cell.commentCount.setText(""+video.getReplynum());
	}
	
	
	/**
	 * Fills a CellHolder with the child views of one cell, found by id under that cell's root
	 * view.
	 */
	private void bindViews(CellHolder cell, View view, AnchorVideo video) {
		cell.root = view;
		cell.cover = (ImageView) view.findViewById(R.id.video_icon);
		cell.title = (TextView) view.findViewById(R.id.video_title);
		cell.bottomBar = (LinearLayout) view.findViewById(R.id.ll_video_buttom);
		cell.watchCount = (TextView) view.findViewById(R.id.tv_watchNumber);
		cell.hotCount = (TextView) view.findViewById(R.id.tv_hotNumber);
		cell.commentCount = (TextView) view.findViewById(R.id.tv_commentNumber);
	}
	
	private class CellHolder{
		public View root;
		public ImageView cover;
		public LinearLayout bottomBar;
		public TextView watchCount;
		public TextView hotCount;
		public TextView commentCount;
		public TextView title;
	}
	/**
	 * One holder per row, with a CellHolder for each side, stored as the row view's tag.
	 */
	private final class RowHolder {
		public CellHolder left = new CellHolder();
		public CellHolder right = new CellHolder();
	}
	/**
	 * Row r holds list indices 2r on the left and 2r+1 on the right. Row 2 reads indices 4 and 5;
	 * with 5 videos, index 5 is past the end and null is returned.
	 */
	private AnchorVideo getVideoAt(int row,int column){
		AnchorVideo video =null;
		switch (column) {
		case COLUMN_LEFT:
			if(this.videos!=null&&this.videos.size()>(row*2)){
				video = this.videos.get(row*2);
			}
			break;
		case COLUMN_RIGHT:
			if(this.videos!=null&&this.videos.size()>(row*2+1)){
				video = this.videos.get(row*2+1);
			}
			break;
		default:
			break;
		}
		return video;
	}
	/**
	 * The context must be an Activity, or the cast throws. The height takes the screen width less
	 * a 10dp margin, halves it for the two columns and takes three quarters. For example, a
	 * 1080-pixel width with a 30-pixel margin gives 1050 * 3 / 8 = 393 pixels, with integer
	 * division dropping the remainder.
	 */
	private int computeCellHeight(){
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		return (display.getWidth() - CommonUtils.dip2px(context, 10))*3/(4*2);
	}
	
}
