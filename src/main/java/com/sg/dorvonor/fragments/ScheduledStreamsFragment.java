/*
 * Lists scheduled matches in a load-more list, and every row uses the two-image match layout with
 * a credit price. The fragment takes its list from a HomeFragmentDelegate through setDataSource,
 * asks that delegate for more rows through loadMore, and reports taps through streamClicked. The
 * adapter shares the delegate's list, so appending to it and then calling invalidate updates the
 * rows. onLoadMore saves the scroll position, and onCreateView applies it again when it reattaches
 * an existing adapter.
 */
package com.sg.dorvonor.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sg.dorvonor.App;
import com.sg.dorvonor.R;
import com.sg.dorvonor.Util;
import com.sg.dorvonor.delegates.HomeFragmentDelegate;
import com.sg.dorvonor.delegates.ListDelegate;
import com.sg.dorvonor.model.StreamModel;
import com.sg.dorvonor.views.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class ScheduledStreamsFragment extends Fragment implements ListDelegate, LoadMoreListView.LoadMoreListViewDelegate {

	private ImageLoader imageLoader;
	private LoadMoreListView listView;
	private ScheduledStreamsAdapter adapter;
	/**
	 * Lets the anonymous listener below hand the fragment itself to the delegate.
	 */
	private ScheduledStreamsFragment mInstance = this; 
	
	DisplayImageOptions options_Thumb = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
	.build();
	
	/**
	 * Saved in onLoadMore; the default of 0 for both means a restore with nothing saved goes to
	 * the top.
	 */
	private int firstVisibleChildIndex,firstVisibleChildTop;
	
	public HomeFragmentDelegate delegate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_scheduledstreams, container, false);

		listView = (LoadMoreListView) rootView.findViewById(R.id.listView);
		
		listView.delegate = this;

		listView.setOnItemClickListener(onItemClickListener);
		
		// An adapter set before the view existed is attached only here, and the saved scroll
		// position is applied afterwards.
		if(adapter != null)
		{
			listView.setAdapter(adapter);
			
			restorePositionIfCan();
		}
		
		return rootView;
	}
	
	public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

			if(delegate != null)
			{
				delegate.streamClicked(mInstance, position);
			}
		}

	};
	
	/**
	 * Moves the list only when the saved index is below the row count. With index 5 and top -12 in
	 * a 20-row list, row 5 sits 12 pixels above the top and the method returns true.
	 */
	public boolean restorePositionIfCan()
	{
		boolean returnValue = false;

		if(firstVisibleChildIndex < listView.getCount())
		{
			listView.setSelectionFromTop(firstVisibleChildIndex, firstVisibleChildTop);
			
			returnValue = true;
		}
		
		return  returnValue;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	
		super.setUserVisibleHint(isVisibleToUser);

		// Becoming visible with an adapter but no rows triggers the first load; without an adapter
		// nothing happens.
		if (isVisibleToUser) {
		    
			if(adapter != null)
			{
				if(adapter.arrayList.size() == 0)
				{
					delegate.loadMore(this);	
				}
			}

		}
	}
	
	@Override
	public void setDataSource(List list) {

		// Replaces any earlier adapter; the list must be an ArrayList of StreamModel because the
		// adapter casts it.
		adapter = new ScheduledStreamsAdapter(list);
		
		if(listView != null)
		{
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	public void invalidate() {
	
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void setLoadMoreDelegate(HomeFragmentDelegate viewDelegate) {
		
		delegate = viewDelegate;
	}
	
	@Override
	public void onLoadMore(ListView list) {

		//Save Position
		
		View v = list.getChildAt(0);
		
		// A negative top means the first row is partly scrolled off; an empty list has no child
		// and uses 0.
		firstVisibleChildTop = (v == null) ? 0 : v.getTop();
		
		firstVisibleChildIndex = list.getFirstVisiblePosition();
		
		// The position is stored before the request, so the saved values describe the list at that
		// moment.
		delegate.loadMore(this);
	}
	
	private class ScheduledStreamsAdapter extends BaseAdapter {

		ArrayList<StreamModel> arrayList;
		private LayoutInflater inflater;
		
		public ScheduledStreamsAdapter(List list) {
			
			// The list is kept by reference, so later additions show once notifyDataSetChanged
			// runs.
			arrayList = (ArrayList<StreamModel>) list;
			
			inflater = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
	    public int getCount() {
	        return arrayList.size();
	    }

	    @Override
	    public Object getItem(int i) {
	        return arrayList.get(i);
	    }

	    @Override
	    public long getItemId(int i) {
	        return i;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        
	    	View v = convertView;

			ViewHolder holder = null;

			// A single layout is used here, so any recycled row carries a holder of the same type
			// and the tag cast holds.
			if(v == null) {

				v = inflater.inflate(R.layout.list_item_stream, null);
				
				holder = new ViewHolder();

				holder.imageView1 = (ImageView) v.findViewById(R.id.imageView1); 
				holder.imageView2 = (ImageView) v.findViewById(R.id.imageView2);
				holder.txtTitle = (TextView) v.findViewById(R.id.txtTitle);
				holder.txtPrice = (TextView) v.findViewById(R.id.txtPrice);
				holder.txtDate = (TextView) v.findViewById(R.id.txtDate);
				holder.txtGroup = (TextView) v.findViewById(R.id.txtGroup);

				v.setTag(holder);

			} else {

				holder = (ViewHolder) v.getTag();
			}
	    	
			StreamModel model = arrayList.get(position);
			
			// Each row shows two team images from graphics_folder1 and graphics_folder2.
			imageLoader.displayImage(Util.getTeamImageURL(model.graphics_folder1, false), holder.imageView1, options_Thumb);
			imageLoader.displayImage(Util.getTeamImageURL(model.graphics_folder2, false), holder.imageView2, options_Thumb);
			
			holder.txtTitle.setText(model.name1+" vs "+model.name2);
			holder.txtGroup.setText(model.group_title);
			
			// Price 5 gives "Credits Required: 5".
			holder.txtPrice.setText("Credits Required: "+model.price1);
			
			// Rows whose infotype is "result", ignoring case, show event_time; all others,
			// including a null infotype, show start_time.
			if(model.infotype != null && model.infotype.equalsIgnoreCase("result"))
			{
				holder.txtDate.setText(model.event_time);
			}
			else
			{
				holder.txtDate.setText(model.start_time);
			}
			
			return v;
	    }
		
		private class ViewHolder {
			public ImageView imageView1;
			public ImageView imageView2;
			public TextView txtTitle;
			public TextView txtPrice;
			public TextView txtDate;
			public TextView txtGroup;
		}
		
	}
}
