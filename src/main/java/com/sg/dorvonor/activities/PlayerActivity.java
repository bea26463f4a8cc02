/*
 * Plays the URL passed in EXTRA_URL in a full-screen VideoView built in code.
 */
package com.sg.dorvonor.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the stream at EXTRA_URL.
 */
public class PlayerActivity extends Activity {
	public static final String EXTRA_URL = "EXTRA_URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The VideoView is the only content view, so tests find it as the first child of
		// android.R.id.content.
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_URL)));
		videoView.start();
	}
}
