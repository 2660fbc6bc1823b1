/*
 * Shows a non-cancelable alert dialog chosen from the intent extras, with a sound. A beacon id
 * outranks every action. Otherwise the action extra picks the title and buttons. Accepting a
 * connection request posts an acceptance to the server on a background thread, sending the local
 * user's id and name. Actions the code does not handle finish the activity at once.
 */
package sydavo.adtechanz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import sydavo.database.Users;
import sydavo.database.UsersService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AlertDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("JANE","Should be alerting!");
		super.onCreate(savedInstanceState);

		// get the intent that was run to create this activity
		Bundle alertBundle = getIntent().getExtras();

		// get the extra data from the intent
		final String beacon = alertBundle.getString("bID");
		final String alert = alertBundle.getString("alert");
		// Each action is compared constant-first, so a null action falls through to the final else
		// without throwing.
		final String action = alertBundle.getString("action");
		final String user = alertBundle.getString("user");
		

		// Every button handler releases this player before finish(), so each dialog branch starts
		// it and relies on a button press to free it. A branch that shows no dialog frees it at once.
		final MediaPlayer mPlayer = MediaPlayer.create(AlertDialogActivity.this, R.raw.pop);
		
		
		// Only one branch configures and shows this shared builder.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		Log.e("JANE","Should be alerting!");
		// A non-null bID wins regardless of action, so a beacon alert never shows connection or
		// message buttons.
		if (beacon !=null) {
			// With cancel disabled, the back key cannot dismiss the dialog, so a button press is
			// the only exit and the only place the player is released.
			alertDialogBuilder.setTitle("Beacon Found").setMessage(alert).setCancelable(false);
			alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPlayer.release();
					finish();
				}
			});
			mPlayer.start();
			alertDialogBuilder.show();
		} else if ("Connection Accepted".equals(action)) {
			alertDialogBuilder.setTitle("Connection Accepted").setMessage(alert).setCancelable(false);
			alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPlayer.release();
					finish();
				}

			});
			mPlayer.start();
			alertDialogBuilder.show();
		} else if ("Message".equals(action)) {
			if (alert !=null) {
				alertDialogBuilder.setTitle("Message").setMessage(alert).setCancelable(false);
				alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPlayer.release();
						finish();
					}
				});
				mPlayer.start();
				alertDialogBuilder.show();
			} else {
				mPlayer.release();
			}
		
		} else if ("Connection Request".equals(action)) { 
			alertDialogBuilder.setTitle("Connection Request").setMessage(alert).setCancelable(false);
			// The positive button is labelled Deny and sends nothing to the server. The negative
			// Accept button does the network work.
			alertDialogBuilder.setPositiveButton("Deny", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPlayer.release();
					finish();
				}

			});
			alertDialogBuilder.setNegativeButton("Accept", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The request runs off the UI thread. The activity finishes straight after
					// without waiting, so the status code is only logged.
					new AsyncTask<Void, String, String>() {

						@Override
						protected String doInBackground(Void... params) {

							String strResponseCode = "";

							try {
								// Create the HTTP request
								String url = MainActivity.jobURL + "model_ajax.php";
								HttpClient client = new DefaultHttpClient();
								HttpPost post = new HttpPost(url);

								post.setHeader("User-Agent", "Android");

								UsersService usersDB = new UsersService(getApplicationContext());
								// The local user record is read on the background thread, inside
								// the try, so a failure here is caught like a network error.
								Users userData = usersDB.findUser();
								// JSONObject.quote escapes each value and wraps it in quotes, so
								// the name O"Neil becomes "O\"Neil". String.valueOf turns a null
								// field into the text null.
								String my_info = "{\"uID\":" + JSONObject.quote(String.valueOf(userData.uID)) + ",\"firstName\":" + JSONObject.quote(String.valueOf(userData.firstName)) + ",\"lastName\":" + JSONObject.quote(String.valueOf(userData.lastName)) + "}";
								Log.i("JANE",  my_info);
								Log.i("JANE",  user);
								List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
								urlParameters.add(new BasicNameValuePair("action", "accept"));
								// uID carries the requesting user from the user extra, while
								// my_info describes the local user accepting.
								urlParameters.add(new BasicNameValuePair("uID", user));
								urlParameters.add(new BasicNameValuePair("my_info", my_info));
								urlParameters.add(new BasicNameValuePair("mode", "0"));

								post.setEntity(new UrlEncodedFormEntity(urlParameters));

								HttpResponse response = client.execute(post);

								// The status code is, for example, "200". If any earlier step
								// throws, the method returns the empty string.
								strResponseCode = String.valueOf(
										response.getStatusLine().getStatusCode());
								client.getConnectionManager().shutdown();

								Log.i("JANE", strResponseCode);

							} catch (Exception e) {
								e.printStackTrace();
							}
							return strResponseCode;
						}
					}.execute(null, null, null);

					mPlayer.release();
					finish();
				}

			});
			mPlayer.start();
			alertDialogBuilder.show();
		
		} else if ("ad:tech NZ".equals(action)) {
			// The action string doubles as the dialog title.
			alertDialogBuilder.setTitle(action).setMessage(alert).setCancelable(false);
			alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPlayer.release();
					finish();
				}
			});
			mPlayer.start();
			alertDialogBuilder.show();

		} else {
			// Reached for a null or unhandled action, so the activity closes without showing
			// anything.
			Log.i("JANE", "Does not deal!");
			mPlayer.release();
			finish();
		}

	}
	

}
