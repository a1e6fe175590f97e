/*
 * Collects a name, an email and a password entered twice, checks them when the button is pressed,
 * then passes this activity to NetCheck. The registration itself runs only from startTask, through
 * the ProcessRegister task. That task copies the fields into a User on the UI thread and sends it
 * with UserFunctions.registerUser in the background. On a reply carrying a "success" key it
 * replaces the stored user with the one the server returned and opens the Registered screen.
 */
package com.renvebex.simpleluach.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.functions.UserFunctions;
import com.renvebex.simpleluach.items.User;
import com.renvebex.simpleluach.tasks.NetCheck;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseActionBarActivity {

	EditText inputFirstName;
	EditText inputEmail;
	EditText inputPassword;
	EditText inputPassword2;
	TextView registerErrorMsg;
	Button btnRegister;
	/**
	 * Holds this activity so the inner task can use it as the dialog's context, since inside the
	 * task this would mean the task itself.
	 */
	private Register register;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		register = this;

		Toolbar topToolbar = (Toolbar) findViewById(R.id.action_bar);
		topToolbar.setTitle(R.string.Register);
		topToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setSupportActionBar(topToolbar);
		
		inputFirstName = (EditText) findViewById(R.id.fname);
		inputEmail = (EditText) findViewById(R.id.email);
		inputPassword = (EditText) findViewById(R.id.pword);
		inputPassword2 = (EditText) findViewById(R.id.pword2);
		btnRegister = (Button) findViewById(R.id.register);
		registerErrorMsg = (TextView) findViewById(R.id.register_error);

		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				// The colour is reset to red on every press because a successful registration
				// turns the message blue.
				registerErrorMsg.setTextColor(getResources().getColor(R.color.red));
				if (!inputPassword.getText().toString().equals("")
						&& !inputPassword2.getText().toString().equals("")
						&& !inputFirstName.getText().toString().equals("")
						&& !inputEmail.getText().toString().equals("")
						&& inputPassword.getText().toString().equals(inputPassword2.getText().toString())) {
					NetAsync(button);
				} else if(!inputPassword.getText().toString().equals(inputPassword2.getText().toString())) {
					registerErrorMsg.setText(R.string.PasswordsDontMatch);
					}
				else {
					registerErrorMsg.setText(R.string.Oneormorefieldsareempty);
				}
			}
		});
	}

	@Override
	public void startTask() {
		// Creates a new ProcessRegister each time, because an AsyncTask instance can only be
		// executed once.
		new ProcessRegister().execute();
	}

	/**
	 * Only runs NetCheck with this activity; the registration itself starts from startTask.
	 */
	public void NetAsync(View view) {
		new NetCheck(this).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Up/Home closes the screen, the same as the toolbar's navigation click.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class ProcessRegister extends AsyncTask<JSONObject, String, JSONObject> {

		private ProgressDialog pDialog;
		User user;

		protected void onPreExecute() {
			super.onPreExecute();
			inputPassword = (EditText) findViewById(R.id.pword);
			// The User is built here, on the UI thread, because doInBackground runs on a worker
			// thread and must not read the views.
			user = new User();
			user.setName(inputFirstName.getText().toString());
			user.setEmail(inputEmail.getText().toString());
			user.setPassword(inputPassword.getText().toString());

			pDialog = new ProgressDialog(register);
			pDialog.setTitle(R.string.ContactingServers);
			pDialog.setMessage(getResources().getString(R.string.Registering));
			pDialog.setIndeterminate(false);
			// Cancelable lets the user close the dialog with Back; no cancel listener is set, so
			// the running task is not stopped.
			pDialog.setCancelable(true);
			if (register != null)
				pDialog.show();
		}

		protected JSONObject doInBackground(JSONObject... args) {
			UserFunctions userFunction = new UserFunctions();
			// Returns whatever JSON registerUser produces; onPostExecute receives it on the UI
			// thread.
			JSONObject json = userFunction.registerUser(user);
			return json;
		}

		protected void onPostExecute(JSONObject json) {
			try {
				// The branch depends only on whether a "success" key is present; any reply without
				// it shows the generic error text.
				if (json.has("success")) {
					pDialog.setTitle("Getting Data");
					pDialog.setMessage("Loading Info");
					registerErrorMsg.setText("Successfully Registered");
					registerErrorMsg.setTextColor(getResources().getColor(R.color.blue));
					// Expects success.user to hold name, email and uniqueId strings; if any is
					// missing, getJSONObject or getString throws JSONException, which the catch
					// below only logs.
					JSONObject json_user = json.getJSONObject("success").getJSONObject("user");
					// Clear all previous data in database
					UserFunctions userFunction = new UserFunctions(
							getApplicationContext());
					userFunction.logoutUser();
					userFunction.addUser(json_user.getString("name"),
							json_user.getString("email"),
							json_user.getString("uniqueId"));

					// Launch Registered screen
					Intent intent = new Intent(getApplicationContext(),
							Registered.class);

					// Close all views before launching Registered screen
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// The dialog is dismissed before finish so it is not left attached to a window
					// that is being destroyed.
					if(pDialog.isShowing()) {
						pDialog.dismiss();
					}

					startActivity(intent);
					finish();
				} else {
					if(pDialog.isShowing()) {
						pDialog.dismiss();
					}
					// Error in registration
					registerErrorMsg.setText("Error occurred in registration");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
