/*
 * Lets the stored user log out or change their password. The user record is read once in onCreate
 * and kept in user, and its name and email fill the header. Logout clears the stored user through
 * UserFunctions and ends the screen. A password change first checks that a user exists and that
 * both fields are filled, then runs NetCheck. startTask then uses the networkState set through
 * setNetworkState either to start ProcessChangePassword or to show a no-connection toast.
 */
package com.renvebex.simpleluach.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.functions.UserFunctions;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.User;
import com.renvebex.simpleluach.tasks.NetCheck;

import org.json.JSONObject;

/**
 * Profile of the stored user, started for result 300 and by Register. RESULT_OK means the user
 * logged out. The password change runs after NetCheck.
 */
public class Registered extends BaseActionBarActivity {

	EditText inputOldPassword;
	EditText inputNewPassword;
	private UserFunctions userFunctions;
	private User user;
	/**
	 * Starts false, so startTask refuses the change until setNetworkState reports a connection.
	 */
	private Boolean networkState = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered);

		Toolbar topToolbar = (Toolbar) findViewById(R.id.action_bar);
		topToolbar.setTitle(R.string.profile);
		setSupportActionBar(topToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		userFunctions = new UserFunctions(getApplicationContext());
		user = userFunctions.getUserFromDB();
		// user is null when nothing is stored; the header then keeps the layout's text, and the
		// click handler below refuses the password change.
		if (user != null) {
			((TextView) findViewById(R.id.registered_name)).setText(user.getName());
			((TextView) findViewById(R.id.registered_email)).setText(user.getEmail());
		}
		inputOldPassword = (EditText) findViewById(R.id.registered_old_password);
		inputNewPassword = (EditText) findViewById(R.id.registered_new_password);

		findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				userFunctions.logoutUser();
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.btnChangePass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only an exact empty string counts as empty, so a field holding only spaces
				// passes this check and is sent.
				if (user != null && !inputOldPassword.getText().toString().equals("")
						&& !inputNewPassword.getText().toString().equals(""))
					new NetCheck(Registered.this).execute();
				else
					Toast.makeText(Registered.this, R.string.Oneormorefieldsareempty, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void setNetworkState(Boolean state) {
		networkState = state;
	}

	@Override
	public void startTask() {
		// The Boolean is unboxed here; it starts false and changes only through setNetworkState.
		if (networkState)
			new ProcessChangePassword().execute();
		else
			Toast.makeText(this, R.string.NoConnection, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class ProcessChangePassword extends AsyncTask<String, String, JSONObject> {
		private ProgressDialog pDialog;
		private String oldPass;
		private String newPass;

		protected void onPreExecute() {
			// Both fields are read on the UI thread before doInBackground runs, so edits made
			// during the request do not change what is sent.
			oldPass = inputOldPassword.getText().toString();
			newPass = inputNewPassword.getText().toString();
			pDialog = new ProgressDialog(Registered.this);
			pDialog.setTitle(R.string.ContactingServers);
			pDialog.setMessage(getResources().getString(R.string.loadingInfo));
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected JSONObject doInBackground(String... args) {
			// chgPass takes the new password first and the old one second.
			return new UserFunctions().chgPass(newPass, oldPass, user);
		}

		protected void onPostExecute(JSONObject json) {
			if (pDialog.isShowing())
				pDialog.dismiss();
			// A null reply stands for any network, status or parse failure, so each of these is
			// shown as no connection; otherwise the server's reply is shown as a message.
			if (json != null)
				Helpers.showMessage(json, Registered.this);
			else
				Toast.makeText(Registered.this, R.string.NoConnection, Toast.LENGTH_SHORT).show();
		}
	}
}
