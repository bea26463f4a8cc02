/*
 * Lists video-on-demand entries in a load-more list, mixing one-image VOD rows with two-image
 * match rows, and shows a credit price on both kinds. A HomeFragmentDelegate supplies the list
 * through setDataSource, is asked for more through loadMore when onLoadMore runs, and receives
 * taps through streamClicked. Because the adapter keeps the delegate's list object, invalidate is
 * enough to show added rows. The scroll position saved before each load is applied again when the
 * view is recreated with an existing adapter.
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

public class VODFragment extends Fragment implements ListDelegate, LoadMoreListView.LoadMoreListViewDelegate {

	private ImageLoader imageLoader;
	private LoadMoreListView listView;
	private VODStreamsAdapter adapter;
	/**
	 * The click listener cannot use "this" for the fragment, so it passes this field instead.
	 */
	private VODFragment mInstance = this; 
	
	/**
	 * Images decode as RGB_565, half the memory of ARGB_8888, are cached on disk and are scaled
	 * exactly to the view's size.
	 */
	DisplayImageOptions options_Thumb = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
	.build();
	
	/**
	 * Row index and pixel offset saved by onLoadMore; both start at 0, so a restore with nothing
	 * saved goes to the top.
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

		View rootView = inflater.inflate(R.layout.fragment_vod, container, false);

		listView = (LoadMoreListView) rootView.findViewById(R.id.listView);
		
		listView.delegate = this;
		
		listView.setOnItemClickListener(onItemClickListener);
		
		// When setDataSource ran before the view was built, the stored adapter is attached here
		// and the saved scroll position follows.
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
	 * If the saved index fits the current row count, the list is placed there and true is
	 * returned. For example, index 8 with top -20 in a 30-row list puts row 8 twenty pixels above
	 * the top; a list with 8 rows or fewer returns false.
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

		// An adapter with an empty list asks the delegate for the first page once the tab is
		// visible; with no adapter, no request is made.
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

		// The passed list must be an ArrayList of StreamModel, because the new adapter casts it.
		adapter = new VODStreamsAdapter(list);
		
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
	public void onLoadMore(ListView list) {

		//Save Position
		
		View v = list.getChildAt(0);
		
		// The first child is the topmost on-screen row; its top is zero or negative, and 0 is used
		// when no child exists.
		firstVisibleChildTop = (v == null) ? 0 : v.getTop();
		
		firstVisibleChildIndex = list.getFirstVisiblePosition();
		
		delegate.loadMore(this);
	}
	
	@Override
	public void setLoadMoreDelegate(HomeFragmentDelegate viewDelegate) {
		
		delegate = viewDelegate;
	}
	
	private class VODStreamsAdapter extends BaseAdapter {

		ArrayList<StreamModel> arrayList;
		private LayoutInflater inflater;
		
		public VODStreamsAdapter(List list) {
			
			// The cast keeps the same list object, so the delegate's appends show after
			// notifyDataSetChanged.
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
		public int getItemViewType(int position) {

			StreamModel stream = arrayList.get(position);
			
			// Exact matches "result" and "upcoming" pick the match layout (1); any other infotype
			// picks the VOD layout (0).
			if(stream.infotype.equals("result") || stream.infotype.equals("upcoming"))
				return 1;
			else 
				return 0;
		}
		
		@Override
		public int getViewTypeCount() {
			
			// Recycling stays within one type, so each convertView's tag holds the holder class
			// its branch expects.
			return 2;
		}
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        
	    	View v = convertView;

	    	ViewHolderStream holderStream = null;
			ViewHolderVOD holderVOD = null;

			// New rows are inflated for their type and keep their looked-up child views in a
			// holder set as the tag.
			if(v == null) {

				if(getItemViewType(position) == 0) // VOD
				{
					v = inflater.inflate(R.layout.list_item_vod, null);

					holderVOD = new ViewHolderVOD();

					holderVOD.imageView = (ImageView) v.findViewById(R.id.imageView); 
					holderVOD.txtTitle = (TextView) v.findViewById(R.id.txtTitle);
					holderVOD.txtPrice = (TextView) v.findViewById(R.id.txtPrice);

					v.setTag(holderVOD);
				}
				else // STREAM
				{
					v = inflater.inflate(R.layout.list_item_stream, null);
					
					holderStream = new ViewHolderStream();

					holderStream.imageView1 = (ImageView) v.findViewById(R.id.imageView1); 
					holderStream.imageView2 = (ImageView) v.findViewById(R.id.imageView2);
					holderStream.txtTitle = (TextView) v.findViewById(R.id.txtTitle);
					holderStream.txtPrice = (TextView) v.findViewById(R.id.txtPrice);
					holderStream.txtDate = (TextView) v.findViewById(R.id.txtDate);
					holderStream.txtGroup = (TextView) v.findViewById(R.id.txtGroup);
					
					v.setTag(holderStream);
				}

			} else {
				
				if(getItemViewType(position) == 0) // VOD
				{
					holderVOD = (ViewHolderVOD) v.getTag();
				}
				else // STREAM
				{
					holderStream = (ViewHolderStream) v.getTag();
				}
	    	}

			StreamModel model = arrayList.get(position);
			
			if(getItemViewType(position) == 0) // VOD
			{
				// VOD rows show the infofolder image and the infotitle, and unlike in
				// MyStreamsFragment the price is visible.
				imageLoader.displayImage(Util.getTeamImageURL(model.infofolder, false),holderVOD.imageView, options_Thumb);
				
				holderVOD.txtTitle.setText(model.infotitle);
				holderVOD.txtPrice.setText("Credits Required: "+model.price1);
			}
			else // STREAM
			{
				imageLoader.displayImage(Util.getTeamImageURL(model.graphics_folder1, false), holderStream.imageView1, options_Thumb);
				imageLoader.displayImage(Util.getTeamImageURL(model.graphics_folder2, false), holderStream.imageView2, options_Thumb);
				
				// For example, "Lions" and "Tigers" give "Lions vs Tigers", and price1 3 gives
				// "Credits Required: 3".
				holderStream.txtTitle.setText(model.name1+" vs "+model.name2);
				holderStream.txtGroup.setText(model.group_title);
				holderStream.txtPrice.setText("Credits Required: "+model.price1);
				
				// Only a "result" infotype, in any case, shows event_time; everything else shows
				// start_time.
				if(model.infotype != null && model.infotype.equalsIgnoreCase("result"))
				{
					holderStream.txtDate.setText(model.event_time);
				}
				else
				{
					holderStream.txtDate.setText(model.start_time);
				}
			}
			
			return v;
	    }
		
		private class ViewHolderVOD {
			public ImageView imageView;
			public TextView txtTitle;
			public TextView txtPrice;
		}
		
		private class ViewHolderStream {
			public ImageView imageView1;
			public ImageView imageView2;
			public TextView txtTitle;
			public TextView txtPrice;
			public TextView txtDate;
			public TextView txtGroup;
		}
	}
}
