/*
 * Shows the user's balance: each time the view is created it shows a progress dialog and starts an
 * HttpPostAsyncTask for the balance URL, passing LoginHelper's user ID as a query parameter.
 * requestFinished, called with this fragment as delegate, reads the first element of the reply's
 * "data" array, saves the balance through LoginHelper.setCredit and puts it in lblCredit. Errors
 * and non-SUCCESS replies are shown through Util.displayError. The task and dialog fields are
 * cleared in requestFinished and onDestroy, which detaches a request still running.
 */
package com.sg.dorvonor.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sg.dorvonor.Constants;
import com.sg.dorvonor.R;
import com.sg.dorvonor.Util;
import com.sg.dorvonor.util.HttpPostAsyncTask;
import com.sg.dorvonor.util.LoginHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSummaryFragment extends Fragment implements HttpPostAsyncTask.HATDelegate {

    /**
     * Set in onCreateView; requestFinished writes the balance here.
     */
    TextView lblCredit;

    private HttpPostAsyncTask asyncTask;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches a request still running so its reply does not reach this destroyed fragment.
        if (asyncTask != null) {
            asyncTask.delegate = null;
            asyncTask = null;
        }

        hideProgressBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_summary, container, false);

        lblCredit = (TextView) rootView.findViewById(R.id.lblCredit);

        // Runs in onCreateView, so the balance is fetched again every time the view is recreated.
        showProgressBar(getString(R.string.please_wait));

        if (asyncTask != null) {
            asyncTask.delegate = null;
            asyncTask = null;
        }

        // The ID is appended as given with no encoding, so an ID of "42" ends the URL with
        // "?id=42".
        asyncTask = new HttpPostAsyncTask(Constants.BASE_URL + Constants.WEB_BALANCE_URL + "?id=" + LoginHelper.getUserID());

        // No post values are set; the user ID travels only in the URL.
        asyncTask.delegate = this;
        asyncTask.execute();

        return rootView;
    }

    public void requestFinished(HttpPostAsyncTask mRequest) {
        if (mRequest.hasError) {
            if (mRequest.error != null) {
                Util.displayError(getActivity(), mRequest.error, false);
            }
        } else {
            try {
                JSONObject mainJSONObject = new JSONObject(mRequest.data);
                String status = mainJSONObject.getString("status");

                if (status != null && status.equalsIgnoreCase("SUCCESS")) {

                    JSONArray dataArray = mainJSONObject.getJSONArray("data");
                    // Only the first array element is read. An empty array throws JSONException,
                    // which is caught below and shown as an error.
                    JSONObject data = (JSONObject)dataArray.get(0);

                    String credit = "0";
                    // If "balance" is missing, the exception skips setCredit, so the stored credit
                    // is unchanged while the label still shows "0".
                    try { credit = data.getString("balance"); LoginHelper.setCredit(credit); } catch (Exception ex) {};

                    lblCredit.setText(credit);
                } else {
                    String msg = mainJSONObject.getString("message");
                    Util.displayError(getActivity(), msg, false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Util.displayError(getActivity(), (Error) null, false);
            }
        }

        // Runs on every path, including errors and non-SUCCESS replies.
        hideProgressBar();

        if (asyncTask != null) {
            asyncTask.delegate = null;
            asyncTask = null;
        }
    }

    public void showProgressBar(String text) {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        // Uses the host activity as context; not cancelable, with an empty title.
        progressDialog = ProgressDialog.show(getActivity(), "", text, false, false);
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    public void hideProgressBar() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

}
