/*
 * Sign-in screen. onCreate wires every button to onClick and skips straight to MenuActivity when
 * LoginHelper reports a stored login. Signing in posts the email and password through
 * HttpPostAsyncTask with this activity as its delegate. requestFinished then parses the JSON reply
 * and either stores the user and opens the menu, or shows the server's message. asyncTask holds at
 * most one request, and its delegate is cleared before it is replaced, after it completes and in
 * onDestroy, so a late reply never calls back into a finished activity.
 */
package com.sg.dorvonor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.dorvonor.App;
import com.sg.dorvonor.Constants;
import com.sg.dorvonor.R;
import com.sg.dorvonor.Util;
import com.sg.dorvonor.util.HttpPostAsyncTask;
import com.sg.dorvonor.util.LoginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener, HttpPostAsyncTask.HATDelegate{
	TextView  txtUsername, txtPassword;
    Button btnSignIn, btnForgotPassword, btnRegister;
    ImageButton btnSettings;

    private HttpPostAsyncTask asyncTask;
    private ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        txtUsername = (TextView) findViewById(R.id.txtUsername);
        txtPassword = (TextView) findViewById(R.id.txtPassword);
        btnSignIn = (Button) findViewById(R.id.btnSignIn);
        btnForgotPassword = (Button) findViewById(R.id.btnForgot);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnSettings = (ImageButton) findViewById(R.id.btnSettings);
        btnSignIn.setOnClickListener(this);
        btnForgotPassword.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        
        // A stored login goes straight to the menu.
        if (LoginHelper.isLoggedIn()) {
            startActivity(new Intent(App.getContext(), MenuActivity.class));
            // Finishing removes this screen from the back stack, so pressing back in the menu does
            // not return here.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu is empty.
        return true;
    }

    @Override
    public void onDestroy()
    {
		super.onDestroy();
		// Detaching the delegate stops a request that finishes after destruction from calling
		// requestFinished; the dialog is dismissed so it does not outlive the window.
		if(asyncTask != null) {
			asyncTask.delegate = null;
			asyncTask = null;
		}
		hideProgressBar();
    }
	
	@Override
	public void onClick(View v) {
		if (v == btnSignIn){
			// Both fields must be non-blank after trimming; the password is trimmed only for this
			// check and is sent as typed.
			if(txtUsername.getText().toString().trim().length() == 0 || txtPassword.getText().toString().trim().length() == 0){
				Util.displayMessage(LoginActivity.this, getString(R.string.error), getString(R.string.fill_all_fields));
			}else{
				showProgressBar(getString(R.string.please_wait));
				// An earlier request may still be running; with its delegate cleared, its reply is
				// ignored.
				if(asyncTask != null) {
					asyncTask.delegate = null;
					asyncTask = null;
				}
				asyncTask = new HttpPostAsyncTask(Constants.BASE_URL + Constants.WEB_LOGIN_URL);
				asyncTask.setPostValue("email", txtUsername.getText().toString().trim());
				asyncTask.setPostValue("password", txtPassword.getText().toString());
				asyncTask.delegate = this;
				asyncTask.execute();
			}
		}else if(v == btnForgotPassword){
			
		}else if(v == btnRegister){
			// Finishing lets the register screen replace this one instead of stacking on it.
			startActivity(new Intent(App.getContext(), RegisterActivity.class));
			finish();
		}else if(v == btnSettings){
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
            alertDialog.setTitle(getString(R.string.app_name));
			alertDialog.setMessage(getString(R.string.change_url));

			final EditText input = new EditText(LoginActivity.this);
			input.setText(Constants.BASE_URL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			input.setLayoutParams(lp);
			alertDialog.setView(input);
			alertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							String url = input.getText().toString();
							// Empty input keeps the current root; the new value lives only in the
							// static field.
							if(url != null && url.length()>0) Constants.BASE_URL = url;
							dialog.dismiss();
						}
					});

			alertDialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			alertDialog.show();
		}
	}

	@Override
	public void requestFinished(HttpPostAsyncTask mRequest) {
		// An error flag without an error object shows no dialog, but the progress dialog is still
		// hidden below.
		if(mRequest.hasError)
		{
			if(mRequest.error != null) Util.displayError(LoginActivity.this, mRequest.error, false);
		}
		else{
			try {
				JSONObject mainJSONObject = new JSONObject(mRequest.data);
				String status = mainJSONObject.getString("status");
				// id and balance default to "0" because JSONObject.getString throws when a key is
				// missing or null.
				if(status != null && status.equalsIgnoreCase("SUCCESS")){
					JSONObject data = mainJSONObject.getJSONObject("data");
					String userID = "0";
					try{
						userID = data.getString("id");
					}catch (Exception e){}
					String credit = "0";
					try{
						credit = data.getString("balance");
					}catch (Exception e){}
					
					// Stores the username untrimmed, as typed, unlike the trimmed value that was
					// posted.
					LoginHelper.login(txtUsername.getText().toString(), userID, credit);
					
					startActivity(new Intent(App.getContext(), MenuActivity.class));
					finish();
				}else{
					// A reply without "message" throws here and falls to the generic error below.
					String msg = mainJSONObject.getString("message");
					Util.displayError(LoginActivity.this, msg, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// The cast to Error selects that overload, whose null argument produces the
				// fallback text.
				Util.displayError(LoginActivity.this, (Error) null, false);
			}
		}
		// Runs on every outcome, including after finish() on success.
		hideProgressBar();
		if(asyncTask != null){
			asyncTask.delegate = null;
			asyncTask = null;
		}
	}
	
	public void showProgressBar(String text)
	{
		// Any visible dialog is dismissed first so only one shows; the new one cannot be cancelled
		// by the user.
		if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		progressDialog = ProgressDialog.show(this, "", text, false, false);
	}
	public void hideProgressBar()
	{
		if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
	}
}
