/*
 * Posts a photo update for a user to the job server's model_ajax.php as a form-encoded POST inside
 * an AsyncTask, so the network call stays off the caller's thread. The base URL comes from the
 * shared static MainActivity.jobURL, which is read when the task runs, so it has to be set before
 * then.
 */
package sydavo.adtechanz;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the app's own changes to the job server, off the UI thread.
 */
public class ProxyBridge {

	Context mContext;

	public ProxyBridge(Context context) {
		mContext = context;
	}

	/**
	 * Returns at once and the status code is only logged. The image text is sent as given. The uID
	 * goes through String.valueOf, so a null uID is sent as the text null.
	 */
	public void updatePhoto(final String image, final Integer uID) {
		new AsyncTask<Void, String, String>() {

			@Override
			protected String doInBackground(Void... params) {

				// Stays empty if any step throws, so the log line then shows an empty result
				// instead of a status code.
				String strResponseCode = "";

				try {
					String url = MainActivity.jobURL + "model_ajax.php";
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(url);

					post.setHeader("User-Agent", "Android");

					List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
					urlParameters.add(new BasicNameValuePair("action", "update_photo"));
					urlParameters.add(new BasicNameValuePair("uID", String.valueOf(uID)));
					urlParameters.add(new BasicNameValuePair("image", image));
					urlParameters.add(new BasicNameValuePair("mode", "0"));

					post.setEntity(new UrlEncodedFormEntity(urlParameters));

					HttpResponse response = client.execute(post);

					strResponseCode = String.valueOf(response.getStatusLine().getStatusCode());
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.i("updatePhoto", "result: " + strResponseCode);

				return strResponseCode;
			}
		}.execute(null, null, null);
	}
}
