package sydavo.adtechanz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web view: pages open inside it, and a Java object can be bound to its pages.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new WebViewClient());
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void bindJsConnect(Object bridge, String name) {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(bridge, name);
	}
}
