/*
 * Shows one stream's short description and, depending on whether the stream already has a stream
 * URL, either a bought panel with a play button or a buy panel showing its price. The play button
 * starts PlayerActivity with that URL. The stream arrives as a Parcelable argument set by
 * GetNewInstance and read in onCreate, so instances need to be created through that factory for
 * getArguments to be present.
 */
package com.sg.dorvonor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.dorvonor.App;
import com.sg.dorvonor.R;
import com.sg.dorvonor.activities.PlayerActivity;
import com.sg.dorvonor.model.StreamModel;

public class MatchDetailsFragment extends Fragment implements View.OnClickListener
{
	private TextView lblDescription;
	private TextView lblPrice1;
	private Button btnPlayMatch;
	private RelativeLayout rl_bought;
	private RelativeLayout rl_buy;

	private StreamModel streamModel;

	/**
	 * The "streamModel" key here must match the key read back in onCreate.
	 */
	protected static MatchDetailsFragment GetNewInstance(StreamModel sm)
	{
		MatchDetailsFragment f = new MatchDetailsFragment();
		Bundle args = new Bundle();
		args.putParcelable("streamModel", sm);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		streamModel = getArguments().getParcelable("streamModel");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_match_details, container, false);

		lblDescription = (TextView) rootView.findViewById(R.id.lblDescription);
		lblPrice1 = (TextView) rootView.findViewById(R.id.lblPrice1);
		btnPlayMatch = (Button) rootView.findViewById(R.id.btnWatchMatch);
		rl_bought = (RelativeLayout) rootView.findViewById(R.id.rl_bought);
		rl_buy = (RelativeLayout) rootView.findViewById(R.id.rl_buy);

		btnPlayMatch.setOnClickListener(this);

		this.lblDescription.setText(streamModel.inforshort);

		// A null or empty stream URL counts as not bought: the buy panel shows price1 and the play
		// panel is hidden; otherwise only the bought panel shows.
		if (streamModel.stream_url == null || streamModel.stream_url.length() == 0)
		{
			rl_bought.setVisibility(View.GONE);
			rl_buy.setVisibility(View.VISIBLE);
			this.lblPrice1.setText(streamModel.price1);
		}
		else
		{
			rl_bought.setVisibility(View.VISIBLE);
			rl_buy.setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	public void onClick(View view)
	{
		// Only the play button is registered with this listener; it passes the same stream URL
		// that chose the bought panel.
		if (view == this.btnPlayMatch)
		{
			Intent intent = new Intent(App.getContext(), PlayerActivity.class);
			intent.putExtra(PlayerActivity.EXTRA_URL, streamModel.stream_url);
			startActivity(intent);
		}
	}
}
