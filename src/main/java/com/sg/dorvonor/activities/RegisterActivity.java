/*
 * Runs the sign-up screen: it checks the form locally, posts the fields to the register endpoint
 * with an HttpPostAsyncTask, and handles the JSON reply in requestFinished with this activity as
 * the task's delegate. A reply whose status is SUCCESS stores the login through LoginHelper and
 * opens MenuActivity. Any other status, or an unreadable reply, shows an error. The fields
 * asyncTask and progressDialog are shared by onClick, requestFinished and onDestroy, and each of
 * those that finishes or abandons a request clears the delegate and drops the task reference.
 */
package com.sg.dorvonor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sg.dorvonor.App;
import com.sg.dorvonor.Constants;
import com.sg.dorvonor.R;
import com.sg.dorvonor.Util;
import com.sg.dorvonor.util.HttpPostAsyncTask;
import com.sg.dorvonor.util.LoginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener, HttpPostAsyncTask.HATDelegate {

    TextView txtFirstName;
    TextView txtLastName;
    TextView txtDisplayName;
    TextView txtEmail;
    TextView txtPassword;
    TextView txtConfirm;
    TextView txtCell;
    Button btnSignUp;
    Button btnSignIn;

    /**
     * Holds the current request only; a new submit detaches and replaces it.
     */
    private HttpPostAsyncTask asyncTask;
    /**
     * Holds one dialog, reused across requests; showProgressBar dismisses a visible one before
     * making a new one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No title bar, full screen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Comes after requestWindowFeature because Android requires window features to be
        // requested before content is added.
        setContentView(R.layout.activity_register);
        txtFirstName = (TextView)findViewById(R.id.txtFirstName);
        txtLastName = (TextView)findViewById(R.id.txtLastName);
        txtDisplayName = (TextView)findViewById(R.id.txtDisplayName);
        txtEmail = (TextView)findViewById(R.id.txtEmail);
        txtPassword = (TextView)findViewById(R.id.txtPassword);
        txtConfirm = (TextView)findViewById(R.id.txtConfirm);
        txtCell = (TextView)findViewById(R.id.txtCell);

        btnSignUp = (Button)findViewById(R.id.btnSignUp);
        btnSignIn = (Button)findViewById(R.id.btnSignIn);

        btnSignUp.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches a request still running so its reply is not delivered to this destroyed
        // activity as delegate.
        if(asyncTask != null) {
            asyncTask.delegate = null;
            asyncTask = null;
        }

        hideProgressBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    public void onClick(View v) {
        if(v == btnSignUp) {
            // The name, display name, email and cell fields are checked after trimming, but
            // password and confirm are not, so a password of three spaces passes this check.
            if(txtFirstName.getText().toString().trim().length() != 0 && txtLastName.getText().toString().trim().length() != 0 &&
                    txtDisplayName.getText().toString().trim().length() != 0 && txtEmail.getText().toString().trim().length() != 0 &&
                    txtPassword.getText().toString().length() != 0 && txtConfirm.getText().toString().length() != 0 &&
                    txtCell.getText().toString().trim().length() != 0 ) {

                // Exact, case-sensitive comparison with no trimming; "abc" and "abc " count as
                // different.
                if(!txtPassword.getText().toString().equals(txtConfirm.getText().toString())) {
                    Util.displayMessage(this, getString(R.string.error), getString(R.string.passwords_dont_match));
                } else {
                    // The only email check is for an '@' anywhere in the trimmed text, so "a@" is
                    // accepted.
                    if(!txtEmail.getText().toString().trim().contains("@")) {
                        Util.displayMessage(this, getString(R.string.error), getString(R.string.enter_valid_email));
                    } else {
                        // Shown before the task starts; hidden again in requestFinished or
                        // onDestroy.
                        showProgressBar(getString(R.string.please_wait));

                        // Detaches any earlier request so only the newest one holds this activity
                        // as delegate.
                        if(asyncTask != null) {
                            asyncTask.delegate = null;
                            asyncTask = null;
                        }

                        asyncTask = new HttpPostAsyncTask(Constants.BASE_URL + Constants.WEB_REGISTER_URL);
                        asyncTask.setPostValue("firstname", txtFirstName.getText().toString().trim());
                        asyncTask.setPostValue("lastname", txtLastName.getText().toString().trim());
                        asyncTask.setPostValue("displayname", txtDisplayName.getText().toString().trim());
                        asyncTask.setPostValue("email", txtEmail.getText().toString().trim());
                        // Sent untrimmed, matching the untrimmed checks above, while cell is
                        // validated trimmed but sent as typed.
                        asyncTask.setPostValue("password", txtPassword.getText().toString());
                        asyncTask.setPostValue("cell", txtCell.getText().toString());
                        // pincode is always sent as an empty string.
                        asyncTask.setPostValue("pincode", "");
                        // The delegate is set before execute so the callback target is in place
                        // once the task runs.
                        asyncTask.delegate = this;
                        asyncTask.execute();
                    }
                }
            } else {
                Util.displayMessage(this, getString(R.string.error), getString(R.string.fill_all_fields));
            }
        } else if(v == btnSignIn) {
            // finish() removes the sign-up screen, so Back from the login screen does not return
            // here.
            startActivity(new Intent(App.getContext(), LoginActivity.class));
            finish();
        }
    }

    /**
     * If hasError is set but error is null, nothing is shown. A reply that cannot be read shows a
     * general error. The dialog is hidden and the task released on every path.
     */
    public void requestFinished(HttpPostAsyncTask mRequest) {
        if(mRequest.hasError) {
            if(mRequest.error != null) {
                Util.displayError(this, mRequest.error, false);
            }
        } else {
            try {
                JSONObject mainJSONObject = new JSONObject(mRequest.data);
                // getString throws JSONException if "status" is missing, which lands in the
                // general error below.
                String status = mainJSONObject.getString("status");

                // Case-insensitive, so "success" also counts.
                if(status != null && status.equalsIgnoreCase("SUCCESS")) {
                    JSONObject data = mainJSONObject.getJSONObject("data");

                    // id and balance fall back to "0" when missing or unreadable, but a missing
                    // "data" object throws and ends in the general error.
                    String userID = "0";
                    try { userID = data.getString("id"); } catch (Exception ex) {};

                    String credit = "0";
                    try { credit = data.getString("balance"); } catch (Exception ex) {};

                    // Stores the email text as typed, without the trim applied to the posted
                    // value.
                    LoginHelper.login(txtEmail.getText().toString(),userID, credit);
                    startActivity(new Intent(App.getContext(), MenuActivity.class));
                    finish();
                } else {
                    // A reply that has no "message" throws and is shown as the general error
                    // instead.
                    String msg = mainJSONObject.getString("message");
                    Util.displayError(this, msg, false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Casting null to Error picks the displayError overload that takes an Error rather
                // than the String one used above.
                Util.displayError(this, (Error) null, false);
            }
        }

        // Also runs after finish() on success, so the dialog does not outlive the activity.
        hideProgressBar();

        if(asyncTask != null) {
            asyncTask.delegate = null;
            asyncTask = null;
        }
    }

    public void showProgressBar(String text) {
        if(progressDialog != null)
        {
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }

        // Empty title, not cancelable, so Back or a touch outside cannot dismiss it.
        progressDialog = ProgressDialog.show(this, "", text, false, false);
    }

    /**
     * Does nothing when no dialog exists or it is already hidden; the reference is kept.
     */
    public void hideProgressBar() {
        if(progressDialog != null)
        {
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

}
