/*
 * Inflates the profile layout and fills its username label from the login stored by LoginHelper.
 */
package com.sg.dorvonor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sg.dorvonor.R;
import com.sg.dorvonor.util.LoginHelper;

/**
 * Shows the name the user signed in with.
 */
public class ProfileFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
		((TextView) rootView.findViewById(R.id.lblUsername)).setText(LoginHelper.getUsername());
		return rootView;
	}
}
