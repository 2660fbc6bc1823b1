/*
 * Inflates a layout holding a MyWebView and asks that view to run the page function make_a_pass
 * through a javascript: URL, logging the application context and view id first.
 */
package sydavo.adtechanz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

public class AccesJavascript extends Activity {

	Context context = null;
	MyWebView mWebView = null;
	WebView mWebViewGif = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);

		Context context = getApplicationContext();

		Log.i("range", "AccessJavascript!");

		Log.i("context", String.valueOf(context));

		Log.i("webview", String.valueOf(R.id.webView));

		setContentView(R.layout.activity_acces_javascript);

		// The cast needs the layout's webView element to be a MyWebView, and findViewById only
		// finds it after setContentView.
		mWebView = (MyWebView) findViewById(R.id.webView);

		mWebView.loadUrl("javascript:make_a_pass();");


	}

	

}
