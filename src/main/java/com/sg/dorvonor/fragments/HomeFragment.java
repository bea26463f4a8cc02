/*
 * Shows a home screen with an auto-flipping banner of featured streams above three swipeable tabs
 * (my streams, scheduled streams, videos on demand), each backed by a list this fragment owns and
 * pages from the server. SectionsPagerAdapter.getItem hands each child list fragment its list and
 * registers this fragment as its load-more delegate. When a child calls loadMore, the pager's
 * current page picks the URL, offset and request tag, and requestFinished routes the JSON reply by
 * tag, appends rows, advances that tab's offset and forces the page to rebuild. Featured streams
 * load on their own task, bgAsyncTask, which paging never replaces. A tap on a banner or a row
 * opens MatchDetailActivity.
 */
package com.sg.dorvonor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sg.dorvonor.App;
import com.sg.dorvonor.Constants;
import com.sg.dorvonor.R;
import com.sg.dorvonor.Util;
import com.sg.dorvonor.activities.MatchDetailActivity;
import com.sg.dorvonor.delegates.HomeFragmentDelegate;
import com.sg.dorvonor.delegates.ListDelegate;
import com.sg.dorvonor.delegates.MenuActivityDelegate;
import com.sg.dorvonor.model.StreamModel;
import com.sg.dorvonor.util.HttpPostAsyncTask;
import com.sg.dorvonor.util.LoginHelper;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements HttpPostAsyncTask.HATDelegate, HomeFragmentDelegate
{
	/**
	 * requestFinished uses these tags to tell replies apart; getRequestTag maps pager pages 0, 1
	 * and 2 to tags 1, 2 and 3, and tag 4 is used only by loadFeaturedStreams.
	 */
	private static final int TAG_REQUEST_MY_STREAMS = 1;
	private static final int TAG_REQUEST_SCHEDULED_STREAMS = 2;
	private static final int TAG_REQUEST_VOD_STREAMS = 3;
	private static final int TAG_REQUEST_FEATURED_STREAMS = 4;

	/**
	 * Gate that loadMore sets to true and loadMoreIfCan sets back to false once a request goes
	 * out, so a request is only sent after a fresh loadMore call.
	 */
	private boolean doLoadMore = true;

	private MenuActivityDelegate delegate;
	private ViewPager mViewPager;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * getItem hands these lists to the child fragments, and requestFinished appends to them before
	 * forcing that page to rebuild; the featured list instead fills the banner.
	 */
	private ArrayList<StreamModel> arrFeaturedStreams = new ArrayList<StreamModel>();
	private ArrayList<StreamModel> arrScheduledStreams = new ArrayList<StreamModel>();
	private ArrayList<StreamModel> arrMyStreams = new ArrayList<StreamModel>();
	private ArrayList<StreamModel> arrVODStreams = new ArrayList<StreamModel>();

	/**
	 * asyncTask carries tab paging and is dropped whenever a newer page request replaces it;
	 * bgAsyncTask carries only the featured request.
	 */
	private HttpPostAsyncTask asyncTask;
	private HttpPostAsyncTask bgAsyncTask;
	/**
	 * Page size sent as the limit parameter; each offset below grows by the number of rows
	 * actually returned, not by limit.
	 */
	private int limit = 20;
	private int offsetScheduledStreams = 0;
	private int offsetMyStreams = 0;
	private int offsetVODStreams = 0;
	/**
	 * Each flag turns false when its tab gets a successful reply with an empty data array, after
	 * which canLoadMore blocks further requests for that tab.
	 */
	private boolean canLoadMoreMyStreams = true;
	private boolean canLoadMoreScheduledStreams = true;
	private boolean canLoadMoreVODStreams = true;

	private ViewFlipper mViewFlipper;
	private Animation slideLeftIn = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_in_left);
	private Animation slideLeftOut = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_out_left);
	private Animation slideRightIn = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_in_right);
	private Animation slideRightOut = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_out_right);

	private ImageLoader imageLoader;
	/**
	 * Receives the banner's touch events from the listener set in onCreateView and turns them into
	 * swipes and taps.
	 */
	private final GestureDetector detector = new GestureDetector(new SwipeGestureDetector());

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);

		PagerTabStrip pagerTabStrip = (PagerTabStrip) rootView.findViewById(R.id.pager_tab_strip);
		pagerTabStrip.setMinimumWidth(50);
		pagerTabStrip.setDrawFullUnderline(true);
		pagerTabStrip.setTabIndicatorColor(Color.parseColor("#d0131f"));

		this.mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.vf_banner);

		mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
		mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);

		this.mViewFlipper.setInAnimation(this.slideRightIn);
		this.mViewFlipper.setOutAnimation(this.slideLeftOut);
		// The banner advances by itself every 5000 ms until a touch pauses it.
		this.mViewFlipper.setFlipInterval(5000);
		this.mViewFlipper.startFlipping();
		// Auto-flipping pauses while a finger is down and resumes on release; returning true
		// consumes every event, including ACTION_DOWN, so the gesture detector sees the whole
		// gesture.
		this.mViewFlipper.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mViewFlipper.stopFlipping();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					mViewFlipper.startFlipping();
				}
				detector.onTouchEvent(event);
				return true;
			}
		});

		// load featured streams
		if(this.arrFeaturedStreams != null && this.arrFeaturedStreams.size() == 0)
		{
			// Only the first view creation fetches featured streams; if the view is rebuilt while
			// the list is already filled, the banner is redrawn from it after a 200 ms post
			// instead of fetching again.
			loadFeaturedStreams();
		}
		else
		{
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					setFeaturedStreamsInView();
				}
			}, 200);
		}

		return rootView;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// The host activity must implement MenuActivityDelegate, because paging shows and
			// hides the progress bar through it.
			delegate = (MenuActivityDelegate) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement MenuActivityDelegate");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		try
		{
			// Uses reflection to set the support Fragment's private mChildFragmentManager field to
			// null after detaching; if the field is missing or access is refused, the exception is
			// rethrown as a RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		}
		catch (NoSuchFieldException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Both the paging task and the featured task are detached here.
		if (this.asyncTask != null)
		{
			this.asyncTask.delegate = null;
			this.asyncTask = null;
		}
		if (this.bgAsyncTask != null)
		{
			this.bgAsyncTask.delegate = null;
			this.bgAsyncTask = null;
		}
	}

	private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * Both thresholds apply only to horizontal motion: distance in pixels along x and velocity
		 * in pixels per second.
		 */
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			try
			{

				// Example: a fling from x=400 to x=250 moves 150 > 120 to the left and, at a speed
				// above 200, shows the previous banner; the mirrored fling shows the next one, and
				// neither moves past the first or last child.
				if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
				{
					if (mViewFlipper.getDisplayedChild() > 0)
					{
						mViewFlipper.setInAnimation(slideRightIn);
						mViewFlipper.setOutAnimation(slideLeftOut);
						mViewFlipper.showPrevious();
						return true;
					}
				}
				else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
				{
					if (mViewFlipper.getDisplayedChild() < mViewFlipper.getChildCount() - 1)
					{
						mViewFlipper.setInAnimation(slideLeftIn);
						mViewFlipper.setOutAnimation(slideRightOut);
						mViewFlipper.showNext();
						return true;
					}
				}
			}
			catch (Exception e)
			{
				// Any exception while flipping is only printed, and the fling is reported as not
				// handled.
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// The displayed child index equals the index in arrFeaturedStreams, because
			// setFeaturedStreamsInView adds exactly one view per stream in list order.
			int index = mViewFlipper.getDisplayedChild();
			// the banner may be tapped before any featured stream is loaded
			if (index < arrFeaturedStreams.size())
			{
				openStreamDetails(arrFeaturedStreams.get(index));
			}

			return true;
		}
	}

	private Handler mHandler = new Handler();

	/**
	 * Banner images are decoded as RGB_565, cached on disc and scaled exactly to the target view.
	 */
	private DisplayImageOptions options_Thumb = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).
			cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).build();

	private void setFeaturedStreamsInView()
	{
		// Clearing first lets this run again, on reload or on view recreation, without doubling
		// the banner views.
		mViewFlipper.removeAllViews();

		// The formats and today's date are built once and shared by every banner item that Util
		// fills in.
		DateFormat dfFrom = StreamModel.getFromDateFormat();
		DateFormat dfDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		DateFormat dfTime = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);

		Calendar c = Calendar.getInstance();
		Date today = c.getTime();

		for (int i = 0; i < arrFeaturedStreams.size(); i++)
		{
			StreamModel streamModel = arrFeaturedStreams.get(i);

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.item_view_flipper, null);
			mViewFlipper.addView(view);

			Util.loadValuesInBannerView(view, streamModel, imageLoader, options_Thumb, dfFrom, dfDate, dfTime, today);
		}
	}

	private void loadFeaturedStreams()
	{
		// Unlike tab paging, the featured request sends no limit or offset and shows no progress
		// bar.
		bgAsyncTask = new HttpPostAsyncTask(Constants.BASE_URL + Constants.WEB_FEATURED_STREAMS_URL + "&userid=" + LoginHelper.getUserID());
		bgAsyncTask.delegate = this;
		bgAsyncTask.tag = TAG_REQUEST_FEATURED_STREAMS;
		bgAsyncTask.executeParallel();
	}

	private void loadMoreIfCan()
	{
		// A null list means the pager is missing or on a page outside 0 to 2, and nothing is
		// requested; an empty list always allows a request.
		ArrayList arr = getArrayList();

		if (arr == null)
		{
			doLoadMore = false;
		}
		else if (arr.size() == 0)
		{
			doLoadMore = true;
		}

		if (doLoadMore & canLoadMore())
		{
			// The gate is cleared before the request is sent, so further loadMore calls while it
			// runs start new requests and replace this one.
			doLoadMore = false;
			String url = getURL();
			if (url != null)
			{
				delegate.showProgressBar(getString(R.string.please_wait));

				// The previous paging task is detached so that only the newest paging request is
				// tracked by asyncTask.
				if (asyncTask != null)
				{
					asyncTask.delegate = null;
					asyncTask = null;
				}

				asyncTask = new HttpPostAsyncTask(url);
				asyncTask.delegate = this;
				asyncTask.tag = getRequestTag();

				asyncTask.executeParallel();
			}
		}
	}

	/**
	 * Returns the current tab's flag, or false when the pager is missing or on an unknown page.
	 */
	private boolean canLoadMore()
	{
		boolean canLoad = false;
		if (mViewPager != null)
		{
			if (mViewPager.getCurrentItem() == 0)
			{
				canLoad = this.canLoadMoreMyStreams;
			}
			else if (mViewPager.getCurrentItem() == 1)
			{
				canLoad = this.canLoadMoreScheduledStreams;
			}
			else if (mViewPager.getCurrentItem() == 2)
			{
				canLoad = this.canLoadMoreVODStreams;
			}
		}
		return canLoad;
	}

	/**
	 * Maps the current pager page to its list: 0 my streams, 1 scheduled, 2 VOD; any other page,
	 * or no pager, gives null.
	 */
	private ArrayList getArrayList()
	{
		ArrayList arr = null;
		if (this.mViewPager != null)
		{
			if (this.mViewPager.getCurrentItem() == 0)
			{
				arr = this.arrMyStreams;
			}
			else if (this.mViewPager.getCurrentItem() == 1)
			{
				arr = this.arrScheduledStreams;
			}
			else if (this.mViewPager.getCurrentItem() == 2)
			{
				arr = this.arrVODStreams;
			}
		}
		return arr;
	}

	/**
	 * Example: on page 1 with offsetScheduledStreams 20 the URL ends in
	 * "&limit=20&offset=20&userid=" plus the user id; the VOD URL carries no user id, and an
	 * unknown page gives null, which loadMoreIfCan skips.
	 */
	private String getURL()
	{
		String url;
		if (this.mViewPager.getCurrentItem() == 0)
		{
			url = Constants.BASE_URL + Constants.WEB_MY_STREAMS_URL + "&limit=" + limit + "&offset=" + getOffset() + "&userid=" + LoginHelper.getUserID();
		}
		else if (this.mViewPager.getCurrentItem() == 1)
		{
			url = Constants.BASE_URL + Constants.WEB_SCHEDULED_STREAMS_URL + "&limit=" + limit + "&offset=" + getOffset() + "&userid=" + LoginHelper.getUserID();
		}
		else if (this.mViewPager.getCurrentItem() == 2)
		{
			url = Constants.BASE_URL + Constants.WEB_VOD_STREAMS_URL + "&limit=" + limit + "&offset=" + getOffset();
		}
		else
		{
			url = null;
		}
		return url;
	}

	/**
	 * An unknown page gets tag 0, which matches no branch in requestFinished, so the reply only
	 * hides the progress bar.
	 */
	private int getRequestTag()
	{
		int tag;
		if (this.mViewPager.getCurrentItem() == 0)
		{
			tag = TAG_REQUEST_MY_STREAMS;
		}
		else if (this.mViewPager.getCurrentItem() == 1)
		{
			tag = TAG_REQUEST_SCHEDULED_STREAMS;
		}
		else if (this.mViewPager.getCurrentItem() == 2)
		{
			tag = TAG_REQUEST_VOD_STREAMS;
		}
		else
		{
			tag = 0;
		}
		return tag;
	}

	/**
	 * Offset of the current tab's next page, 0 for an unknown page.
	 */
	private int getOffset()
	{
		int offset = 0;
		if (this.mViewPager.getCurrentItem() == 0)
		{
			offset = this.offsetMyStreams;
		}
		else if (this.mViewPager.getCurrentItem() == 1)
		{
			offset = this.offsetScheduledStreams;
		}
		else if (this.mViewPager.getCurrentItem() == 2)
		{
			offset = this.offsetVODStreams;
		}
		return offset;
	}

	@Override
	public void requestFinished(HttpPostAsyncTask mRequest)
	{
		// A failed paging request falls through to hide the progress bar and drop asyncTask,
		// leaving that tab's offset and flag untouched, so the next loadMore retries the same
		// offset.
		if (mRequest.hasError)
		{
			if (mRequest.error != null)
			{
				Util.displayError(getActivity(), mRequest.error, false);
			}
			// A failed featured request leaves the progress bar and the paging task alone.
			if (mRequest.tag == TAG_REQUEST_FEATURED_STREAMS)
			{
				return;
			}
		}
		else if (mRequest.tag == TAG_REQUEST_MY_STREAMS)
		{
			try
			{
				// A reply without a status key or data array throws JSONException, which is only
				// printed, after which the progress bar is still hidden below.
				JSONObject mainJSONObject = new JSONObject(mRequest.data); // convert the original data into a JSONObject
				String status = mainJSONObject.getString("status"); // get the status value
				if (status != null && status.equalsIgnoreCase("SUCCESS"))
				{
					JSONArray data = mainJSONObject.getJSONArray("data"); // get the data array
					if (data != null && data.length() > 0)
					{
						// Example: a first page of 20 rows moves offsetMyStreams from 0 to 20, and
						// the next request asks for offset=20.
						this.offsetMyStreams += data.length();
						for (int i = 0; i < data.length(); i++)
						{
							StreamModel streamModel = new StreamModel(data.getJSONObject(i));
							arrMyStreams.add(streamModel);
						}

						// getItemPosition later sees this one-shot request and returns
						// POSITION_NONE for the MyStreamsFragment page, so the pager rebuilds it
						// over the grown list.
						this.mSectionsPagerAdapter.recreateClass = MyStreamsFragment.class;
						this.mSectionsPagerAdapter.doRecreate = true;
						this.mSectionsPagerAdapter.notifyDataSetChanged();

					}
					else
					{
						// An empty page ends paging for this tab.
						this.canLoadMoreMyStreams = false;
					}
				}
				else
				{
					// A non-success status shows the server's message and leaves the offset and
					// flag unchanged.
					String msg = mainJSONObject.getString("message");
					Util.displayError(getActivity(), msg, false);
				} // end if status is success
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		else if (mRequest.tag == TAG_REQUEST_SCHEDULED_STREAMS)
		{
			try
			{
				JSONObject mainJSONObject = new JSONObject(mRequest.data); // convert the original data into a JSONObject
				String status = mainJSONObject.getString("status"); // get the status value
				if (status != null && status.equalsIgnoreCase("SUCCESS"))
				{
					JSONArray data = mainJSONObject.getJSONArray("data"); // get the data array
					if (data != null && data.length() > 0)
					{
						// Same handling as the my-streams branch, for the scheduled tab's offset,
						// list, page class and flag.
						this.offsetScheduledStreams += data.length();
						for (int i = 0; i < data.length(); i++)
						{
							StreamModel streamModel = new StreamModel(data.getJSONObject(i));
							arrScheduledStreams.add(streamModel);
						}

						this.mSectionsPagerAdapter.recreateClass = ScheduledStreamsFragment.class;
						this.mSectionsPagerAdapter.doRecreate = true;
						this.mSectionsPagerAdapter.notifyDataSetChanged();

					}
					else
					{
						this.canLoadMoreScheduledStreams = false;
					}
				}
				else
				{
					String msg = mainJSONObject.getString("message");
					Util.displayError(getActivity(), msg, false);
				} // end if status is success
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		else if (mRequest.tag == TAG_REQUEST_VOD_STREAMS)
		{
			try
			{
				JSONObject mainJSONObject = new JSONObject(mRequest.data); // convert the original data into a JSONObject
				String status = mainJSONObject.getString("status"); // get the status value
				if (status != null && status.equalsIgnoreCase("SUCCESS"))
				{
					JSONArray data = mainJSONObject.getJSONArray("data"); // get the data array
					if (data != null && data.length() > 0)
					{
						// Same handling again, for the VOD tab.
						this.offsetVODStreams += data.length();
						for (int i = 0; i < data.length(); i++)
						{
							StreamModel streamModel = new StreamModel(data.getJSONObject(i));
							arrVODStreams.add(streamModel);
						}

						this.mSectionsPagerAdapter.recreateClass = VODFragment.class;
						this.mSectionsPagerAdapter.doRecreate = true;
						this.mSectionsPagerAdapter.notifyDataSetChanged();

					}
					else
					{
						this.canLoadMoreVODStreams = false;
					}
				}
				else
				{
					String msg = mainJSONObject.getString("message");
					Util.displayError(getActivity(), msg, false);
				} // end if status is success
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		else if (mRequest.tag == TAG_REQUEST_FEATURED_STREAMS)
		{
			try
			{
				JSONObject mainJSONObject = new JSONObject(mRequest.data); // convert the original data into a JSONObject
				String status = mainJSONObject.getString("status"); // get the status value
				if (status != null && status.equalsIgnoreCase("SUCCESS"))
				{
					JSONArray data = mainJSONObject.getJSONArray("data"); // get the data array
					if (data != null && data.length() > 0)
					{
						// Featured streams replace the list rather than append to it; an empty
						// data array leaves the banner as it was.
						this.arrFeaturedStreams.clear();
						for (int i = 0; i < data.length(); i++)
						{
							StreamModel streamModel = new StreamModel(data.getJSONObject(i));
							arrFeaturedStreams.add(streamModel);
						}

						setFeaturedStreamsInView();
					}
				}
				else
				{
					String msg = mainJSONObject.getString("message");
					Util.displayError(getActivity(), msg, false);
				} // end if status is success
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}

			// Returning here skips hiding the progress bar and clearing asyncTask, since the
			// featured load never showed the bar and runs on bgAsyncTask.
			return;
		}
		// Reached after every paging reply, success or failure, and after tag 0 replies.
		delegate.hideProgressBar();
		if (this.asyncTask != null)
		{
			this.asyncTask.delegate = null;
			this.asyncTask = null;
		}
	}

	@Override
	public void loadMore(Fragment sender)
	{
		// Called by the child list fragments; the sender is not consulted, and the pager's current
		// page decides which tab loads.
		this.doLoadMore = true;
		loadMoreIfCan();
	}

	@Override
	public void streamClicked(Fragment sender, int rowIndex)
	{
		// rowIndex indexes the list of the pager's current page, not necessarily the sender's own
		// list.
		StreamModel streamModel = (StreamModel) this.getArrayList().get(rowIndex);

		openStreamDetails(streamModel);
	}

	private void openStreamDetails(StreamModel streamModel)
	{
		// Before opening details, paging is re-enabled for the my-streams tab only.
		this.canLoadMoreMyStreams = true;
		Intent intent = new Intent(App.getContext(), MatchDetailActivity.class);
		intent.putExtra(MatchDetailActivity.EXTRA_STREAM_MODEL, streamModel);
		startActivity(intent);
	}

	/**
	 * Keeps three fixed pages and can force one page class to be rebuilt after its list grows.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter
	{

		ArrayList<String> titles = new ArrayList<String>();

		/**
		 * Page index to live fragment, filled in getItem and cleared in destroyItem, so
		 * getCurrentFragment returns null for a page that has no fragment.
		 */
		HashMap<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();
		/**
		 * One-shot rebuild request set by requestFinished and consumed by getItemPosition.
		 */
		boolean doRecreate = false;
		Class recreateClass;

		public SectionsPagerAdapter(FragmentManager fm)
		{
			super(fm);
			// Titles are stored upper-cased in page order, matching positions 0 to 2 in getItem.
			titles.add(getString(R.string.title_my_streams).toUpperCase());
			titles.add(getString(R.string.title_scheduled_streams).toUpperCase());
			titles.add(getString(R.string.title_videos_on_demand).toUpperCase());
		}

		public Fragment getCurrentFragment()
		{
			return this.mPageReferenceMap.get(mViewPager.getCurrentItem());
		}

		@Override
		public Fragment getItem(int position)
		{
			// getItem is called to instantiate the fragment for the given page.

			Fragment fragment = null;

			// Each page fragment is given its list and this HomeFragment as load-more delegate; a
			// position above 2 leaves fragment null.
			switch (position)
			{
				case 0:
				{
					fragment = new MyStreamsFragment();

					ListDelegate delegateMyStreams = ((ListDelegate) fragment);
					delegateMyStreams.setDataSource(arrMyStreams);
					delegateMyStreams.setLoadMoreDelegate(HomeFragment.this);

					break;
				}
				case 1:
				{
					fragment = new ScheduledStreamsFragment();

					ListDelegate delegateScheduledStreams = ((ListDelegate) fragment);
					delegateScheduledStreams.setDataSource(arrScheduledStreams);
					delegateScheduledStreams.setLoadMoreDelegate(HomeFragment.this);

					break;
				}
				case 2:
				{
					fragment = new VODFragment();

					ListDelegate delegateVODStreams = ((ListDelegate) fragment);
					delegateVODStreams.setDataSource(arrVODStreams);
					delegateVODStreams.setLoadMoreDelegate(HomeFragment.this);

					break;
				}
			}

			this.mPageReferenceMap.put(position, fragment);

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			this.mPageReferenceMap.remove(position);
		}

		@Override
		public int getItemPosition(Object object)
		{
			int position;

			final Fragment f = (Fragment) object;

			// Example: after a scheduled-streams reply, notifyDataSetChanged asks about each live
			// page; only the ScheduledStreamsFragment returns POSITION_NONE, and the flags are
			// cleared at once, so the request applies to one page and one call.
			if (doRecreate && recreateClass != null && recreateClass.equals(f.getClass()))
			{
				doRecreate = false;
				recreateClass = null;
				position = POSITION_NONE;
			}
			else
			{
				position = super.getItemPosition(object);
			}

			return position;
		}

		/**
		 * Fixed at three pages to match the three lists, titles and request tags.
		 */
		@Override
		public int getCount()
		{
			// Show 3 total pages.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{

			// Positions outside the title list get no title.
			if (position >= 0 && position < titles.size())
			{
				return titles.get(position);
			}
			return null;
		}
	}
}
