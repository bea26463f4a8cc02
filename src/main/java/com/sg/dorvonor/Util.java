/*
 * Static UI helpers: alert dialogs for messages and errors, a null default for strings, team image
 * URL building, and the filling of one stream banner row. The banner method first parses the
 * stream's three time strings with dfFrom. It then picks a status for live streams from today's
 * place between start and end, and lets result or vod info override the date, status and time
 * labels. Along the way it builds up a grey flag, which finally chooses the grey or colour team
 * images.
 */
package com.sg.dorvonor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.dorvonor.model.StreamModel;
import com.sg.dorvonor.util.Logs;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class Util {
	
	/**
	 * The OK button only closes the dialog; nothing else happens on close.
	 */
	public static void displayMessage(final Activity activity, String title, String msg)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog.show();
	}
	/**
	 * Wraps the text in an Error so both overloads share one dialog; a null msg ends in the
	 * fallback text.
	 */
	public static void displayError(final Activity activity, String msg, final boolean finishOnClose)
	{	
		Util.displayError(activity, new Error(msg), finishOnClose);
	}
	/**
	 * Finishing happens only through the OK listener; closing the dialog with the back button does
	 * not call it, so the activity stays open.
	 */
	public static void displayError(final Activity activity, Error aError, final boolean finishOnClose)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(R.string.app_name);
		String msg;
		if(aError != null && aError.getMessage() != null)
			msg = aError.getMessage();
		else
			msg = "An error occurred!";
		
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(finishOnClose) activity.finish();
			}
		});
		alertDialog.show();
	}

	public static String nvl(String value, String def){
		return (value == null)? def:value;
	}

	/**
	 * Example: folder "abc" with grey true gives BASE_URL +
	 * "/content_thumbnails/graphics/abc/grey_ios.png".
	 */
	public static String getTeamImageURL(String graphics_folder, boolean grey){
		if(grey) return Constants.BASE_URL + "/content_thumbnails/graphics/" + graphics_folder + "/grey_ios.png";
		else return Constants.BASE_URL + "/content_thumbnails/graphics/" + graphics_folder + "/color_ios.png";
	}
	
	public static void loadValuesInBannerView(View view, StreamModel streamModel, ImageLoader imageLoader, 
						DisplayImageOptions options_Thumb, DateFormat dfFrom, DateFormat dfDate, DateFormat dfTime, Date today){
		ImageView imageViewTeam1 = (ImageView) view.findViewById(R.id.imageViewTeam1);
		ImageView imageViewTeam2 = (ImageView) view.findViewById(R.id.imageViewTeam2);

		TextView lblTeam1 = (TextView) view.findViewById(R.id.lblTeam1);
		TextView lblTeam2 = (TextView) view.findViewById(R.id.lblTeam2);
		TextView lblGroup = (TextView) view.findViewById(R.id.lblGroup);
		TextView lblDate = (TextView) view.findViewById(R.id.lblDate);
		TextView lblStatus = (TextView) view.findViewById(R.id.lblStatus);
		TextView lblTime = (TextView) view.findViewById(R.id.lblTime);
		lblTeam1.setText(streamModel.name1);
		lblTeam2.setText(streamModel.name2);
		lblGroup.setText(streamModel.group_title);
		Date startTime = null, endTime = null, eventTime = null;
		// Labels start empty so any field not set below stays blank; the empty lblDate is tested
		// later to choose the ended branch.
		lblStatus.setText("");
		lblTime.setText("");
		lblDate.setText("");
		// Each time string is parsed on its own, so one bad value leaves only that Date null and
		// the failure is just logged.
		try {
			eventTime = dfFrom.parse(streamModel.event_time);
		} catch (ParseException e3) {
			e3.printStackTrace();
		}
		try {
			endTime = dfFrom.parse(streamModel.end_time);
		} catch (ParseException e3) {
			e3.printStackTrace();
		}
		// Date and time labels come from start_time; if it fails to parse, both stay empty.
		try {
			startTime = dfFrom.parse(streamModel.start_time);
			String dateString = dfDate.format(startTime);
			lblDate.setText(dateString);
			String timeString = dfTime.format(startTime);
			lblTime.setText(timeString); 
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		boolean grey = false;
		if(streamModel.stream_type != null){
			// Live status needs both start and end. Today before start gives UPCOMING; from start
			// up to and including end gives COMING UP LIVE; after end gives EXPIRED and greys the
			// images.
			if(streamModel.stream_type.equalsIgnoreCase(Constants.kSTREAM_TYPE_LIVE) && startTime != null & endTime != null){
				int s = today.compareTo(startTime);//a value less than 0 when this Date is before the Date argument; and a value greater than 0 when this Date is after the Date argument.
				int e = today.compareTo(endTime);
				if(s < 0){
					lblStatus.setText("UPCOMING");
				}else if(e <= 0){//  a value less than 0 when this Date is before the Date argument; and a value greater than 0 when this Date is after the Date argument.
					lblStatus.setText("COMING UP LIVE");
				}else{
					lblStatus.setText("EXPIRED");
					grey = true;
				}
			}
			// Result info with both scores replaces the labels: the date comes from event_time and
			// the time label shows the score. Both scores must parse as integers. Example: "2" and
			// "2" gives MATCH DRAWN with "Score 2 - 2".
			if(streamModel.infotype.equalsIgnoreCase(Constants.kINFO_TYPE_RESULT)){
				if(streamModel.team1_score == null || streamModel.team2_score == null) 
					Logs.d("Util: scores cannot be null!");
				else{
					grey = true;
					if(eventTime != null){
						String dateString = dfDate.format(eventTime);
						lblDate.setText(dateString);
					}
					int score1 = Integer.parseInt(streamModel.team1_score);
					int score2 = Integer.parseInt(streamModel.team2_score);
					if(score1 == score2) lblStatus.setText("MATCH DRAWN"); else lblStatus.setText("MATCH ENDED");
					lblTime.setText("Score " + score1 + " - " + score2);
				}
			}else if(streamModel.infotype.equalsIgnoreCase(Constants.kINFO_TYPE_VOD) || lblDate.getText().length() == 0){
				lblStatus.setText("MATCH ENDED");
				grey = true;
				if(eventTime != null){
					String dateString = dfDate.format(eventTime);
					lblDate.setText(dateString);
					String timeString = dfTime.format(eventTime);
					lblTime.setText(timeString); 
				}
			}
		}
		// grey was set by the EXPIRED, result or ended branches; otherwise the colour images load.
		imageLoader.displayImage(Util.getTeamImageURL(streamModel.graphics_folder1, grey), imageViewTeam1, options_Thumb);
		imageLoader.displayImage(Util.getTeamImageURL(streamModel.graphics_folder2, grey), imageViewTeam2, options_Thumb);
	}


}
