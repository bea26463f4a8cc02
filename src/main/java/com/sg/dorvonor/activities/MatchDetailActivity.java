/*
 * Shows one stream item passed in through the intent and lets the user either watch it or pay for
 * it. onCreate reads the StreamModel extra, shows the watch panel or the buy panel depending on
 * whether a stream URL is present, and fills the banner and description according to infotype.
 * Buying is a chain of requests (voucher, then subscribe, then balance refresh), where
 * requestFinished starts each step when the previous one reports SUCCESS. All three requests share
 * the single asyncTask field and are told apart by their tag. A successful balance reply stores
 * the new credit and closes the activity.
 */
package com.sg.dorvonor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sg.dorvonor.App;
import com.sg.dorvonor.Constants;
import com.sg.dorvonor.R;
import com.sg.dorvonor.Util;
import com.sg.dorvonor.model.StreamModel;
import com.sg.dorvonor.util.HttpPostAsyncTask;
import com.sg.dorvonor.util.LoginHelper;
import com.sg.dorvonor.util.Logs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchDetailActivity extends ActionBarActivity implements
		View.OnClickListener, HttpPostAsyncTask.HATDelegate {
	/**
	 * These tags tell requestFinished which of the three chained requests a reply answers, so
	 * their values must stay distinct.
	 */
	private static final int TAG_REQUEST_VOUCHER = 1;
	private static final int TAG_REQUEST_SUBSCRIBE = 2;
	private static final int TAG_REQUEST_USER_BALANCE = 3;
	/**
	 * The caller must put a Parcelable StreamModel under this key, because onCreate dereferences
	 * the extra without checking it for null.
	 */
	public static String EXTRA_STREAM_MODEL = "EXTRA_STREAM_MODEL";
	private ProgressDialog progressDialog;
	private ViewFlipper mViewFlipper;
	private ImageView imageView_banner;
	private RelativeLayout rl_bought, rl_buy;
	private TextView lblDescription, lblPrice1;
	private Button btnPlayMatch, btnEnterVoucher;
	private StreamModel streamModel;
	/**
	 * Holds the one request in flight; before a new request is created, the old one's delegate is
	 * cleared so its late reply never reaches this activity.
	 */
	private HttpPostAsyncTask asyncTask;
	private ImageLoader imageLoader;
	/**
	 * Thumb options are handed to the flipper item view, while the stretched Image options fill
	 * the single vod banner.
	 */
	private DisplayImageOptions options_Thumb = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();
	private DisplayImageOptions options_Image = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_detail);
		lblDescription = (TextView) findViewById(R.id.lblDescription);
		lblPrice1 = (TextView) findViewById(R.id.lblPrice1);
		btnPlayMatch = (Button) findViewById(R.id.btnWatchMatch);
		btnEnterVoucher = (Button) findViewById(R.id.btnEnterVoucher);
		rl_bought = (RelativeLayout) findViewById(R.id.rl_bought);
		rl_buy = (RelativeLayout) findViewById(R.id.rl_buy);
		mViewFlipper = (ViewFlipper) findViewById(R.id.vf_banner);
		imageView_banner = (ImageView) findViewById(R.id.imageView_banner);
		btnPlayMatch.setOnClickListener(this);
		btnEnterVoucher.setOnClickListener(this);
		imageLoader = ImageLoader.getInstance();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar
				.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor("#d0131f")));
		setTitle(getString(R.string.match_details_small));
		streamModel = getIntent().getParcelableExtra(
				EXTRA_STREAM_MODEL);
		// A null or empty stream_url marks the item as not yet bought, so the buy panel is shown
		// with price1 and the watch button stays hidden.
		if (streamModel.stream_url == null
				|| streamModel.stream_url.length() == 0) {
			rl_bought.setVisibility(View.GONE);
			rl_buy.setVisibility(View.VISIBLE);
			lblPrice1.setText(streamModel.price1);
		} else {
			rl_bought.setVisibility(View.VISIBLE);
			rl_buy.setVisibility(View.GONE);

		}
		// The "vod" type gets one banner image and the short info text. Every other type uses the
		// flipper with a single inflated item view, filled by Util.loadValuesInBannerView, and a
		// description built from the scores or the times.
		if (streamModel.infotype.equalsIgnoreCase("vod")) {
			imageView_banner.setVisibility(View.VISIBLE);
			mViewFlipper.setVisibility(View.INVISIBLE);
			lblDescription.setText(streamModel.inforshort);
			imageLoader.displayImage(
					Util.getTeamImageURL(streamModel.infofolder, false),
					imageView_banner, options_Image);
		} else {
			imageView_banner.setVisibility(View.INVISIBLE);
			mViewFlipper.setVisibility(View.VISIBLE);
			LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflator.inflate(R.layout.item_view_flipper, null);
			mViewFlipper.addView(view);
			// dfFrom parses the model's stored times; the three English-locale formats are only
			// for display.
			DateFormat dfFrom = StreamModel.getFromDateFormat();
			SimpleDateFormat dfDate = new SimpleDateFormat("dd-MMM-yyyy",
					Locale.ENGLISH);
			SimpleDateFormat dfTime = new SimpleDateFormat("hh:mm aa",
					Locale.ENGLISH);
			SimpleDateFormat dfDT = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa",
					Locale.ENGLISH);
			Calendar c = Calendar.getInstance();
			Date today = c.getTime();
			Util.loadValuesInBannerView(view, streamModel, imageLoader,
					options_Thumb, dfFrom, dfDate, dfTime, today);
			// For a result, scores "3" and "1" give "name1 won the match by 2 score.", and equal
			// scores give "Match was Drawn".
			if (streamModel.infotype.equalsIgnoreCase("result")) {
				if ((streamModel.team1_score != null)
						& (streamModel.team2_score != null)) {
					int score1 = Integer.parseInt(streamModel.team1_score), score2 = Integer
							.parseInt(streamModel.team2_score);
					if (score1 == score2) {
						lblDescription.setText("Match was Drawn");
					} else {
						if (score1 > score2) {
							lblDescription.setText(streamModel.name1
									+ " won the match by " + (score1 - score2)
									+ " score.");
						} else {
							lblDescription.setText(streamModel.name2
									+ " won the match by " + (score2 - score1)
									+ " score.");
						}
					}
				} else {
					Logs.d("MatchDetailActivity: scores cannot be null!");
				}
			} else {
				// A time that fails to parse stays null, and the description is then left unset.
				Date endTime = null, startTime = null;
				try {
					endTime = dfFrom.parse(streamModel.end_time);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				try {
					startTime = dfFrom.parse(streamModel.start_time);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// If now is before the start, the text is "Match would start at" plus the start
				// time. From the start up to and including the end, it is "coming up live". After
				// the end, it is "Match Ended". An instant exactly equal to the start gives s ==
				// 0, so it falls into the live branch.
				if ((endTime != null) & (startTime != null)) {
					int s = today.compareTo(startTime);
					int e = today.compareTo(endTime);
					String dt;
					if (s < 0) {
						dt = dfDT.format(startTime);
						lblDescription.setText("Match would start at " + dt);
					} else {
						if (e <= 0) {
							lblDescription.setText("Match is coming up live");
						} else {
							lblDescription.setText("Match Ended");
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the delegate stops a pending reply from calling into the destroyed activity,
		// and the dialog is dismissed so its window does not outlive the activity.
		if (asyncTask != null) {
			asyncTask.delegate = null;
			asyncTask = null;
		}
		hideProgressBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View view) {
		// The play button is visible only when stream_url is non-empty, so PlayerActivity always
		// receives a URL from here.
		if (view == btnPlayMatch) {
			Intent intent = new Intent(App.getContext(), PlayerActivity.class);
			intent.putExtra(PlayerActivity.EXTRA_URL, streamModel.stream_url);
			startActivity(intent);
		} else if (view == btnEnterVoucher) {
			// The voucher dialog is skipped only when price1 is set and strictly below the stored
			// credit. For example, price 50 with credit 60 subscribes at once, while credit 50 or
			// an empty price opens the voucher dialog.
			if (streamModel.price1 != null && streamModel.price1.length() > 0) {
				int price = Integer.parseInt(streamModel.price1);
				if (price < LoginHelper.getCreditInt()) {
					subscribe();
					return;
				}
			}
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			// Setting Dialog Title
			alertDialog.setTitle(getString(R.string.app_name));

			// Setting Dialog Message
			alertDialog.setMessage(getString(R.string.enter_voucher_code));
			final EditText input = new EditText(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			input.setLayoutParams(lp);
			alertDialog.setView(input);
			// Setting "OK" Button
			alertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showProgressBar(getString(R.string.please_wait));
							if (asyncTask != null) {
								asyncTask.delegate = null;
								asyncTask = null;
							}
							// The voucher post carries the current time in the server's format,
							// the user id and the typed code, and tag 1 routes its reply to the
							// voucher branch.
							asyncTask = new HttpPostAsyncTask(
									Constants.BASE_URL
											+ Constants.WEB_VOUCHER_URL);
							DateFormat df = StreamModel
									.getServerDateFormat();
							String date = df.format(new Date());
							asyncTask.setPostValue("current-time", date);
							asyncTask.setPostValue("id", LoginHelper.getUserID());
							asyncTask.setPostValue("voucher", input.getText()
									.toString());
							asyncTask.tag = TAG_REQUEST_VOUCHER;
							asyncTask.delegate = MatchDetailActivity.this;
							asyncTask.execute();
						}
					});

			// Setting "Cancel" Button
			alertDialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			// Showing Alert Message
			alertDialog.show();

		}
	}

	/**
	 * Posts the program id and user id with a fixed device id of "0". The dialog shown here is
	 * hidden in requestFinished, and a SUCCESS reply there goes on to fetch the balance.
	 */
	private void subscribe() {
		showProgressBar(getString(R.string.please_wait));
		if (asyncTask != null) {
			asyncTask.delegate = null;
			asyncTask = null;
		}
		asyncTask = new HttpPostAsyncTask(Constants.BASE_URL
				+ Constants.WEB_SUBSCRIBE_URL);
		asyncTask.setPostValue("programid", streamModel.id);
		asyncTask.setPostValue("userid", LoginHelper.getUserID());
		asyncTask.setPostValue("deviceid", "0");
		asyncTask.tag = TAG_REQUEST_SUBSCRIBE;
		asyncTask.delegate = this;
		asyncTask.execute();
	}

	/**
	 * The shared field is cleared first, so any follow-up request created below starts from a null
	 * asyncTask. The reply's tag then picks the next step in the chain. A JSON parse failure is
	 * only printed, and because the progress dialog was already hidden, the user sees nothing
	 * further.
	 */
	@Override
	public void requestFinished(HttpPostAsyncTask mRequest) {
		hideProgressBar();
		if (asyncTask != null) {
			asyncTask.delegate = null;
			asyncTask = null;
		}
		if (mRequest.hasError) {
			if (mRequest.error != null) {
				Util.displayError(this, mRequest.error, false);
			}
		} else {
			// When the voucher succeeds, the purchase is made through subscribe; any other status
			// shows the server's "message".
			if (mRequest.tag == TAG_REQUEST_VOUCHER) {
				String status = null;
				try {
					JSONObject mainJSONObject = new JSONObject(mRequest.data);
					status = mainJSONObject.getString("status");
					if ((status == null)
							|| !status.equalsIgnoreCase("SUCCESS")) {
						String msg = mainJSONObject.getString("message");
						Util.displayError(this, msg, false);

					} else {
						subscribe();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (mRequest.tag == TAG_REQUEST_SUBSCRIBE) {
				String status;
				try {
					JSONObject mainJSONObject = new JSONObject(mRequest.data);
					status = mainJSONObject.getString("status");
					if ((status != null) && status.equalsIgnoreCase("SUCCESS")) {
						showProgressBar(getString(R.string.please_wait));
						if (asyncTask != null) {
							asyncTask.delegate = null;
							asyncTask = null;
						}
						// The balance request passes the user id in the URL's query string and
						// sends no post values.
						asyncTask = new HttpPostAsyncTask(Constants.BASE_URL
								+ Constants.WEB_BALANCE_URL + "?id="
								+ LoginHelper.getUserID());
						asyncTask.delegate = this;
						asyncTask.tag = TAG_REQUEST_USER_BALANCE;
						asyncTask.execute();
					} else {
						String msg = mainJSONObject.getString("message");
						Util.displayError(this, msg, false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (mRequest.tag == TAG_REQUEST_USER_BALANCE) {
				String status;
				try {
					JSONObject mainJSONObject = new JSONObject(mRequest.data);
					status = mainJSONObject.getString("status");
					if ((status != null) && status.equalsIgnoreCase("SUCCESS")) {
						// The balance is read from the first element of the "data" array. Any
						// failure while storing it is ignored, so finish still runs.
						JSONObject data = (JSONObject) mainJSONObject.getJSONArray("data").get(0);
						try{
							LoginHelper.setCredit(data.getString("balance"));
						}catch (Exception ignore) {
							
						}
						finish();

					} else {
						String msg = mainJSONObject.getString("message");
						Util.displayError(this, msg, false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * An open dialog is dismissed first so that only one is ever shown; the new one is
	 * indeterminate and cannot be cancelled by the user.
	 */
	public void showProgressBar(String text) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = ProgressDialog.show(MatchDetailActivity.this, "",
				text, false, false);
	}

	/**
	 * Does nothing when no dialog exists or it is already closed, which lets onDestroy and
	 * requestFinished call it unconditionally.
	 */
	public void hideProgressBar() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

}
