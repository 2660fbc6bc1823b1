/*
 * Hosts the app's web content by loading a bundled start page into a custom WebView. Page
 * JavaScript sets the shared jobURL, the base from which later page URLs are built. A three-finger
 * rightward swipe rebuilds the page's activity log from the local logger database and opens the
 * activities page. Pull-to-refresh clears stored beacon status on the home page, or rebuilds the
 * log on the activities page, and then reloads. Back exits rather than return to the start page,
 * and a gallery pick is sent as a Base64 JPEG photo for the stored user.
 */
package sydavo.adtechanz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.Toast;

import sydavo.database.Loggers;
import sydavo.database.LoggersService;
import sydavo.database.StatusService;
import sydavo.database.Users;
import sydavo.database.UsersService;

import java.io.ByteArrayOutputStream;

@SuppressLint("JavascriptInterface")
public class MainActivity extends BeaconsDetectorActivity {  
	
	MyWebView mWebView = null;
	WebView mWebViewGif = null;
	SwipeRefreshLayout swipeLayout;
	private boolean isPointer3 = false;
	private boolean isRefresh = false;
	/**
	 * Base URL of the current job, set through onData. The text noURL, the text null and null all
	 * mean it is still unknown, and touching a page whose URL contains index.html resets it.
	 */
	public static String jobURL = "noURL";
	
	private static int RESULT_LOAD_IMG = 1;
    String imgDecodableString;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	    		
    	setContentView(R.layout.activity_main);
    	
    	swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    	swipeLayout.setColorSchemeColors(Color.parseColor("#d1242a"), Color.parseColor("#ffffff"), Color.parseColor("#d1242a"), Color.parseColor("#ffffff"));
    	swipeLayout.setOnRefreshListener(refreshListener);

    	mWebView = (MyWebView)findViewById(R.id.webView);
    	mWebView.bindJsConnect(this, "AppBridge");
    	mWebView.setOnTouchListener(touchListener);

    	mWebView.loadUrl("file:///android_asset/index.html");
        	
    }
     
    private OnTouchListener touchListener = new OnTouchListener() {
    	// Start (d) and latest (u) x positions of the three pointers, plus a quarter of the
    	// WebView width used as the swipe threshold.
    	float width = 0, dX0 = 0, dX1 = 0, dX2 = 0, uX0 = 0, uX1 = 0, uX2 = 0;
    	
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			try{
				// Touches on the start asset page are left to the WebView. A null URL throws here,
				// and the catch ends the handler the same way.
				if(mWebView.getUrl().indexOf("file:///android_asset/index.html") == 0){
					return false;
				}
				// While no job URL is known on a page outside index.html, each touch asks the page
				// to run job_url(). onData is the JavaScript-callable method that stores a URL.
				if((("noURL".equals(jobURL) || jobURL == null || "null".equals(jobURL)) && mWebView.getUrl().indexOf("index.html") == -1) ){
					Log.e("amy","no job url" + jobURL);
					mWebView.addJavascriptInterface(this, "android");  
					mWebView.loadUrl("javascript:job_url()");
				}
					// The assignment inside the condition starts a gesture only once. When no
					// gesture is being tracked and exactly three pointers are down, it records
					// their starting x values.
					if(!isPointer3 && ( isPointer3 = (event.getPointerCount() == 3))){
		    		dX0 = event.getX(0);
			    	dX1= event.getX(1);
			    	dX2= event.getX(2);
			    	// Integer division happens before the float store, so a 1081-pixel-wide view
			    	// gives 270.
			    	width  = mWebView .getWidth()/4;
		    	}

		    	if(isPointer3){
			    	if (event.getAction() == MotionEvent.ACTION_MOVE) {
			        	uX0= event.getX(0);
			        	uX1= event.getX(1);
			        	uX2= event.getX(2);
			    	}else if(event.getAction() == MotionEvent.ACTION_UP) {
			    		// The sum of the three horizontal movements must exceed 1.5
			    		// quarter-widths. With a 1080-pixel view the limit is 405, so three
			    		// fingers each moving 140 pixels right (420) trigger it. Leftward moves
			    		// give a negative sum and never do.
			    		if((uX0-dX0 + uX1-dX1 + uX2-dX2) > width*1.5){
			    			loggerCreator();
			    			mWebView.loadUrl(jobURL+"activities.php");
			    		}
			    		isPointer3 = false;
			    	}
		    	}else if( mWebView.getUrl().indexOf("index.html") != -1){
		    		jobURL = "noURL";
		    	}
		    	
			}catch(Exception e){
				
			}
			return false;
		}
	};

	private OnRefreshListener refreshListener = new OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// isRefresh ignores further pulls until the delayed task below has finished.
			if(!isRefresh){
				isRefresh = true;
	    		new Handler().postDelayed(new Runnable() {
		            @Override public void run() {
		            	// Skipped while a three-finger gesture is in progress, but the spinner is
		            	// still stopped below.
		            	if(!isPointer3){
		            		
		            		// Prefix matches against jobURL decide the page. On home.php the
		            		// in-memory status map, the set of beacons inside and the status table
		            		// are all cleared before the reload.
		            		if(mWebView.getUrl().indexOf(jobURL+"home.php") == 0){
		            			//clear status & all reported areas
		        				BeaconsDetectorService.mStatusMap.clear();
		            			
		        				BeaconsDetectorService.beaconsInside.clear();
		             
		        				StatusService statusDB = new StatusService(getApplicationContext());
		             			statusDB.clear();
		             			statusDB.closeDatabase();
		             			Log.e("status", "clear");

		            		}else if(mWebView.getUrl().indexOf(jobURL+"activities.php") == 0){
		            			loggerCreator();
		            		}
		            		
		            		mWebView.reload();
		            	}
		            	
		            	isRefresh=false;
		            	swipeLayout.setRefreshing(false);
		            }
		        }, 3000);
				
			}
		}
	};

	@JavascriptInterface  
    public void onData(String value){  
     	Log.e("onData", value);
     	// Called from page JavaScript. The value becomes the base for the home.php and
     	// activities.php URLs.
     	jobURL = value;
    }  
		
	public String getURL(){
		return jobURL;
	}
    
	/**
	 * Sends the last 50 log rows to the page, one JavaScript call each. Logger.activities is
	 * emptied first, so the list is rebuilt rather than appended to.
	 */
	private void loggerCreator(){
		int quantity = 50;
        //Loggers table
		mWebView.loadUrl("javascript:Logger.activities=[];");
		LoggersService loggers = new LoggersService(getApplicationContext());
        Loggers[] logger = loggers.findLastLoggers(quantity);
        loggers.closeDatabase();
        
        // Walks the array from its last element to its first, so the page gets the rows in the
        // reverse of the order findLastLoggers returned them.
        for(int i=logger.length-1; i>=0; i--){
        	mWebView.loadUrl("javascript:Logger.addItem('"+escapeJs(logger[i].date)+"','"+escapeJs(logger[i].message)+"');");
        }
	}

	// makes a value safe inside a single-quoted JavaScript string
	private static String escapeJs(Object value){
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again; for example it's becomes it\'s.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
	    	WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
	    	// Reads the entry just behind the current one, which canGoBack above guarantees
	    	// exists.
	    	String historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
	                    
            // Going back would land on the start asset page, so the activity closes instead.
            if ("file:///android_asset/index.html".equals(historyUrl)){
            	finish();
            }else
            	mWebView.goBack();
	    }else if(keyCode == KeyEvent.KEYCODE_BACK){
	    	finish();
	    }else{
	    	handled = super.onKeyDown(keyCode, event);
	    }
	    
	    return handled;
	}
    
    public void loadImagefromGallery(View view) {
    	Log.i("AMY", "loadImagefromGallery");
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Log.i("AMY", Intent.ACTION_PICK);
        startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("AMY", "Returned");
        // When an Image is picked
        if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && null != data) { 
            
        	// Get the Image from data
        	Uri selectedImage = data.getData();
            getContentResolver().notifyChange(selectedImage, null);
            
            try {
	            // Re-encodes the picked image as a JPEG at quality 100 and then as Base64 text,
	            // which updatePhoto receives along with the stored user's uID.
	            Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
	            
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	            byte[] b = baos.toByteArray(); 
	            String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
	            bm.recycle();
	            
	            Log.i("AMY - encodedImage" ,encodedImage);

	        	UsersService usersDB = new UsersService(mContext);
				Users user = usersDB.findUser();
				usersDB.closeDatabase();
				
				new ProxyBridge(this).updatePhoto(encodedImage, user.uID);
            }catch (Exception e) {
                Log.e("Bitmap", e.toString());
            }
        
        }else {
            // Reached on a cancelled pick, on missing data or on any other request code.
            Toast.makeText(this, "You haven't picked Image",Toast.LENGTH_LONG).show();
        }
    }  
}
