/*
 * Hosts the main navigation drawer. Picking a drawer row swaps a cached fragment into
 * content_frame, opens a voucher dialog, logs out, or shows a not-implemented toast. The fragments
 * for rows 0 to 2 are created on first use and kept in fragments_array, so picking a row again
 * reuses the same instance. Voucher redemption is posted through HttpPostAsyncTask with this
 * activity as its delegate, and the reply's message is shown. Through MenuActivityDelegate, the
 * hosted fragments can show or hide the progress dialog and replace the content.
 */
package com.sg.dorvonor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sg.dorvonor.App;
import com.sg.dorvonor.Constants;
import com.sg.dorvonor.R;
import com.sg.dorvonor.Util;
import com.sg.dorvonor.delegates.MenuActivityDelegate;
import com.sg.dorvonor.fragments.AccountSummaryFragment;
import com.sg.dorvonor.fragments.HomeFragment;
import com.sg.dorvonor.fragments.ProfileFragment;
import com.sg.dorvonor.model.StreamModel;
import com.sg.dorvonor.util.HttpPostAsyncTask;
import com.sg.dorvonor.util.LoginHelper;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends ActionBarActivity implements HttpPostAsyncTask.HATDelegate,
		MenuActivityDelegate {
	private ProgressDialog progressDialog;
	private static final int TAG_REQUEST_VOUCHER = 1;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mTitle;
	/**
	 * Slots are indexed by drawer position; only positions 0, 1 and 2 are ever filled.
	 */
	private Fragment[] fragments_array = new Fragment[6];
	private FragmentManager mFragmentManager;
	/**
	 * onCreateOptionsMenu reads this value. selectItem sets it before branching, so the voucher,
	 * logout and toast positions also change it.
	 */
	private int mSelectedItem = 0;
	private HttpPostAsyncTask asyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		mTitle = getString(R.string.app_name);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mFragmentManager = getSupportFragmentManager();
		mDrawerList.setAdapter(new ArrayAdapter(this,
				R.layout.drawer_list_item, R.id.lblName, getResources()
						.getStringArray(R.array.array_menu_items)));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		// Both drawer callbacks restore mTitle, which setTitle keeps current.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
			}

			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mTitle);
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(mTitle);
		actionBar
				.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor("#d0131f")));
		// The activity opens on Home, which is drawer position 1.
		selectItem(1);
		// Padding is applied after a 100 ms delay so that it runs once the action bar's views
		// exist.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ImageView icon = (ImageView) findViewById(android.R.id.home);
				// AppCompat's bar gives its home button no id, so there may be no such view.
				if (icon != null)
					icon.setPadding(10, 0, 0, 0);
			}
		}, 100);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (asyncTask != null) {
			asyncTask.delegate = null;
			asyncTask = null;
		}
		hideProgressBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (mSelectedItem == 1)// only the home fragment has menu items.
			getMenuInflater().inflate(R.menu.dashboard, menu);
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// syncState runs after restoration so that the drawer indicator matches whether the drawer
		// is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes taps on the home button to open or close the drawer; the refresh
		// action is consumed but does nothing.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
		case R.id.action_refresh:
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Only tag 1 is handled, and both its branches show the server's "message". Cleanup runs after
	 * every reply, including errors.
	 */
	@Override
	public void requestFinished(HttpPostAsyncTask mRequest) {
		if (mRequest.hasError) {
			if (mRequest.error != null) {
				Util.displayError(this, mRequest.error, false);
			}
		} else {
			if (mRequest.tag == TAG_REQUEST_VOUCHER) {
				String status;
				try {
					JSONObject mainJSONObject = new JSONObject(mRequest.data);
					status = mainJSONObject.getString("status");
					if ((status == null)
							|| !status.equalsIgnoreCase("SUCCESS")) {
						String msg = mainJSONObject.getString("message");
						Util.displayError(this, msg, false);

					} else {
						String msg = mainJSONObject.getString("message");
						Util.displayError(this, msg, false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		hideProgressBar();
		if (asyncTask != null) {
			asyncTask.delegate = null;
			asyncTask = null;
		}
	}

	/**
	 * Maps drawer positions to actions. Position 4 logs out, starts LoginActivity and finishes.
	 * Position 3 opens the voucher dialog. Position 5 shows a toast. Positions 0 to 2 load
	 * fragments. Positions 4 and 3 are tested before the greater-than-2 check, so only 5 reaches
	 * the toast. The drawer is closed after any choice.
	 */
	private void selectItem(int position) {
		mSelectedItem = position;
		if (position == 4) {
			// logout
			LoginHelper.logout();
			startActivity(new Intent(App.getContext(), LoginActivity.class));
			finish();
		} else if (position == 3) {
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
							// The request is built exactly as on the match screen, but a reply
							// here only shows its message and starts no subscription.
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
							asyncTask.delegate = MenuActivity.this;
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
		} else if (position > 2) {
			Toast.makeText(this, R.string.not_implemented, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Home shows the app name as its title, while the other fragment rows show their
			// drawer label.
			if (position == 1)
				setTitle(getString(R.string.app_name));
			else
				setTitle(getResources().getStringArray(R.array.array_menu_items)[position]);
			// Only rows that load a fragment are marked as checked in the drawer list.
			mDrawerList.setItemChecked(position, true);
			switch (position) {
			case 0:// My profile
				if (fragments_array[position] == null) {
					Fragment fragment = new ProfileFragment();
					fragments_array[position] = fragment;
				}
				loadFragment(fragments_array[position], false);
				break;
			case 1:// Home
				if (fragments_array[position] == null) {
					Fragment fragment = new HomeFragment();
					fragments_array[position] = fragment;
				}
				loadFragment(fragments_array[position], false);
				break;
			case 2:// Account summary
				if (fragments_array[position] == null) {
					Fragment fragment = new AccountSummaryFragment();
					fragments_array[position] = fragment;
				}
				loadFragment(fragments_array[position], false);
				break;
			}
		}
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * The title is stored in mTitle as well, so the drawer callbacks put back the latest one
	 * instead of the initial app name.
	 */
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	public void showProgressBar(String text) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = ProgressDialog
				.show(this, "", text, false, false);
	}

	@Override
	public void hideProgressBar() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void loadFragment(Fragment fragment, boolean addToBackStack) {
		// Invalidating makes onCreateOptionsMenu run again with the new mSelectedItem, so the
		// dashboard items appear only on Home. The drawer passes false, so drawer switches never
		// add to the back stack.
		invalidateOptionsMenu();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		if (addToBackStack)
			transaction.addToBackStack("Back");
		transaction.commit();
	}
}
