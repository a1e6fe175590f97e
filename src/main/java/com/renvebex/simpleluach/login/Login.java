/*
 * Both buttons check their fields on the UI thread, record in forgotPassword which request to
 * make, and start a NetCheck. startTask acts on whatever networkState holds, which is false by
 * default, so setNetworkState must be called before startTask. Each task reads the fields and
 * shows a progress dialog in onPreExecute, calls UserFunctions off the UI thread, then either sets
 * the error text or finishes with a result in onPostExecute.
 */
package com.renvebex.simpleluach.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.functions.UserFunctions;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.tasks.NetCheck;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen, started for result 301. It runs NetCheck first, then logs in or asks for a password
 * reset in the background. RESULT_OK means a user is stored.
 */
public class Login extends BaseActionBarActivity {

	EditText inputEmail;
	EditText inputPassword;
	TextView loginErrorMsg;
	/**
	 * Boxed but initialised to false, so the !networkState test in startTask unboxes null only if
	 * setNetworkState is passed null.
	 */
	private Boolean networkState = false;
	// Which request startTask runs once NetCheck is done: the password reset or the login.
	private boolean forgotPassword = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		Toolbar topToolbar = (Toolbar) findViewById(R.id.action_bar);
		topToolbar.setTitle(R.string.login);
		setSupportActionBar(topToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		inputEmail = (EditText) findViewById(R.id.login_email);
		inputPassword = (EditText) findViewById(R.id.login_password);
		loginErrorMsg = (TextView) findViewById(R.id.login_error);

		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Fields are compared to the empty string without trimming, so a password made
				// only of spaces passes this check.
				if (!inputEmail.getText().toString().equals("") && !inputPassword.getText().toString().equals("")) {
					// Reset before every NetCheck, so a login tried after an earlier reset request
					// runs ProcessLogin, not ProcessForgotPassword.
					forgotPassword = false;
					new NetCheck(Login.this).execute();
				} else {
					loginErrorMsg.setText(R.string.Oneormorefieldsareempty);
				}
			}
		});
		findViewById(R.id.btnForgotPass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A reset needs only the email; the password field may be empty.
				if (!inputEmail.getText().toString().equals("")) {
					forgotPassword = true;
					new NetCheck(Login.this).execute();
				} else {
					loginErrorMsg.setText(R.string.account_enter_email);
				}
			}
		});
		findViewById(R.id.btnLinkToRegisterScreen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Started with plain startActivity, so the outcome of Register never reaches this
				// screen through onActivityResult.
				startActivity(new Intent(getApplicationContext(), Register.class));
			}
		});
	}

	@Override
	public void setNetworkState(Boolean state) {
		networkState = state;
	}

	@Override
	public void startTask() {
		// With no connection neither task starts, and forgotPassword keeps its value for the next
		// attempt.
		if (!networkState) {
			loginErrorMsg.setText(R.string.NoConnection);
		} else if (forgotPassword) {
			new ProcessForgotPassword().execute();
		} else {
			new ProcessLogin().execute();
		}
	}

	/**
	 * Leaving with a stored user (for example after registering from here) counts as logged in.
	 */
	@Override
	public void onBackPressed() {
		if (new UserFunctions(getApplicationContext()).isLoggedIn())
			setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow goes through onBackPressed so it sets the same result as the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private ProgressDialog showProgress(int message) {
		ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setTitle(R.string.ContactingServers);
		pDialog.setMessage(getResources().getString(message));
		pDialog.setIndeterminate(false);
		// Cancelling only hides the dialog. The task keeps running, and its onPostExecute still
		// updates the screen or finishes it.
		pDialog.setCancelable(true);
		pDialog.show();
		return pDialog;
	}

	private class ProcessLogin extends AsyncTask<String, String, JSONObject> {
		private ProgressDialog pDialog;
		private String email;
		private String password;

		/**
		 * The field text is read here, on the UI thread, because doInBackground runs off it and
		 * must not touch views.
		 */
		protected void onPreExecute() {
			email = inputEmail.getText().toString();
			password = inputPassword.getText().toString();
			pDialog = showProgress(R.string.account_logging_in);
		}

		protected JSONObject doInBackground(String... args) {
			// Built without a Context. A Context-bound UserFunctions is made only in
			// onPostExecute, where the user is stored.
			return new UserFunctions().loginUser(email, password);
		}

		/**
		 * A reply with "success" stores its user in place of any earlier one; otherwise the
		 * server's error message (or no connection) is shown and the screen stays.
		 */
		protected void onPostExecute(JSONObject json) {
			// Checked because the user may already have cancelled the dialog.
			if (pDialog.isShowing())
				pDialog.dismiss();
			if (json == null) {
				loginErrorMsg.setText(R.string.NoConnection);
				return;
			}
			try {
				if (json.has(UserFunctions.KEY_SUCCESS)) {
					// Expects the success value to hold a user object. A missing user or field
					// throws JSONException, which is handled below with the generic login error.
					JSONObject jsonUser = json.getJSONObject(UserFunctions.KEY_SUCCESS).getJSONObject("user");
					UserFunctions userFunction = new UserFunctions(getApplicationContext());
					userFunction.logoutUser();
					userFunction.addUser(jsonUser.getString(UserFunctions.KEY_NAME),
							jsonUser.getString(UserFunctions.KEY_EMAIL),
							jsonUser.getString(UserFunctions.KEY_UID));
					setResult(RESULT_OK);
					finish();
				} else {
					// optJSONObject gives null when error is absent or is not an object, so both
					// cases fall back to the generic message.
					JSONObject error = json.optJSONObject(UserFunctions.KEY_ERROR);
					if (error != null && error.has("message"))
						loginErrorMsg.setText(error.getString("message"));
					else
						loginErrorMsg.setText(R.string.account_login_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				loginErrorMsg.setText(R.string.account_login_error);
			}
		}
	}

	private class ProcessForgotPassword extends AsyncTask<String, String, JSONObject> {
		private ProgressDialog pDialog;
		private String email;

		protected void onPreExecute() {
			email = inputEmail.getText().toString();
			pDialog = showProgress(R.string.loadingInfo);
		}

		protected JSONObject doInBackground(String... args) {
			return new UserFunctions().forgotPass(email);
		}

		protected void onPostExecute(JSONObject json) {
			if (pDialog.isShowing())
				pDialog.dismiss();
			// Any reply, success or error, is passed to Helpers.showMessage, and the screen stays
			// open either way.
			if (json != null)
				Helpers.showMessage(json, Login.this);
			else
				loginErrorMsg.setText(R.string.NoConnection);
		}
	}
}
