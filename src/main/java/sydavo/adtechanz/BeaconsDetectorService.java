/*
 * Runs BlueCats beacon ranging in a sticky background service and turns each ranging pass into
 * server posts and per-beacon state. onCreate starts the SDK once per process and registers the
 * callback, which the SDK then calls for each site pass. onDidRangeBeaconsForSiteID posts push and
 * log requests according to the kind of site. It also creates a BeaconsStatus per new beacon in
 * the shared static mStatusMap and lets ready statuses decide whether to post. beaconsInside drops
 * beacons missing from a pass, and dataRecheck reloads every status from the local database.
 */
package sydavo.adtechanz;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bluecats.sdk.BCBeacon;
import com.bluecats.sdk.BCMicroLocation;
import com.bluecats.sdk.BCMicroLocationManager;
import com.bluecats.sdk.BCSite;
import com.bluecats.sdk.BlueCatsSDK;
import com.bluecats.sdk.IBlueCatsSDKCallback;

import sydavo.database.BeaconsService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class BeaconsDetectorService extends Service
{
	Context mContext;
	/**
	 * Keyed by the SDK's iBeacon key and static, so dataRecheck sees the same entries; entries are
	 * added during ranging and never removed in this file.
	 */
	static public Map<String, BeaconsStatus> mStatusMap = new ConcurrentHashMap< String, BeaconsStatus >();
	/**
	 * Maps an iBeacon key to whether it appeared in the current ranging pass: each pass sets all
	 * to false, sets seen beacons to true, then removes this site's keys still false.
	 */
	static public Map<String, Boolean> beaconsInside = new ConcurrentHashMap<>();
	/**
	 * Static, so a service recreated in the same process neither restarts the SDK nor registers
	 * the callback again.
	 */
	static public boolean isRunning = false;	
	/**
	 * Minor values already pushed as treasures, so each minor gets at most one treasure push per
	 * service instance.
	 */
	ArrayList<String> foundTreasures = new ArrayList< String>();
	
	Calendar calendar = Calendar.getInstance();
	/**
	 * Start of the current throttling window; ranging measures elapsed milliseconds from it and
	 * restarts it once more than 30000 ms have passed.
	 */
	public Timestamp timeIntervalSinceDate = new Timestamp(calendar.getTime().getTime());
	/**
	 * Time of the last entrance push; null until then, so the first entrance pass always posts.
	 */
	public Timestamp welcomeTimestamp = null;
	/**
	 * Scales the treasure threshold: a treasure beacon qualifies only when the window has run
	 * longer than 10000 ms times this value, and each qualifying beacon raises it by one.
	 */
	public int treasureIterator = 0;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		if (!isRunning) {
            isRunning = true;
            BlueCatsSDK.startPurringWithAppToken(this, "YOUR_BLUECATS_APP_TOKEN");
            BCMicroLocationManager.getInstance().startUpdatingMicroLocation(mBlueCatsSDKCallback);
            Log.i("BlueCats", "OK");
        }
		
		Log.e("service oncreate", "test");
		// The GCM registration lookups below use this context. It is the service's own, so they also
		// work when the system recreates the service without the activity.
		mContext = getApplicationContext();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		super.onStartCommand(intent, flags, startId);
		// START_STICKY makes the system restart the service after it is killed, which runs
		// onCreate again; the isRunning guard keeps the SDK from starting twice in one process.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onDestroy()
	{
		Log.e("service onDestroy", "onDestroy onDestroy onDestroy onDestroy onDestroy");
		
		super.onDestroy();
	}
	
	/**
	 * Reloads the cached beacon row of every tracked status, using one database handle for the
	 * whole loop and closing it at the end.
	 */
	public static void dataRecheck(Context ctx)
	{
		Log.e("service dataRecheck", "dataRecheck dataRecheck dataRecheck dataRecheck");
		
		if (mStatusMap != null && mStatusMap.keySet() != null)
		{
			BeaconsService beaconsDB = new BeaconsService(ctx);
			
			for (String key : mStatusMap.keySet())
			{
				BeaconsStatus temp = mStatusMap.get(key);
				// temp.key is the numeric field BeaconsStatus extracted from the iBeacon key, so
				// it matches the bID lookup; a missing row sets data to null and leaves the other
				// fields as they were.
				temp.data = beaconsDB.findBybID(Integer.parseInt(temp.key));
				
				if (temp.data != null)
				{
					temp.isUseful = temp.data.active == 1;

					// Same 1 to 4 scale as isProximityEnough; an unrecognised trigger string keeps
					// the previous proximityLevel.
					if ("immediate".equals(temp.data.triggerProximity))
					{
						temp.proximityLevel = 1;
					}
					else if ("near".equals(temp.data.triggerProximity))
					{
						temp.proximityLevel = 2;
					}
					else if ("far".equals(temp.data.triggerProximity))
					{
						temp.proximityLevel = 3;
					}
					else if ("unknown".equals(temp.data.triggerProximity))
					{
						temp.proximityLevel = 4;
					}
				}
			}
			
			beaconsDB.closeDatabase();
		}
		
		Log.e("data", "recheck");
	}

	private IBlueCatsSDKCallback mBlueCatsSDKCallback = new IBlueCatsSDKCallback() 
	{
	    @Override
	    public void onDidEnterSite(BCSite site) {
	    	
	        Log.i("BlueCatsSDKCallback", "Site: " + site.getName() + " is enter");
	    }

	    @Override
	    public void onDidExitSite(BCSite site) 
	    {
	        // Removing during iteration is allowed on a ConcurrentHashMap key set; the mStatusMap
	        // lookup succeeds because ranging puts a key into mStatusMap before putting it into
	        // beaconsInside.
	        for (String key : beaconsInside.keySet())
	        {
	        	if (site.getName().equals(mStatusMap.get(key).site))
	        	{
	        		onDidBeaconExit(key);
	        	}
	        }
	        
	        // Re-arms this site's statuses: log actions in the Session category become ready for
	        // the next visit, and dwell counting restarts from zero.
	        for (String key : mStatusMap.keySet())
	        {
	        	BeaconsStatus temp = mStatusMap.get(key);
	        	
	        	if (temp == null) continue;
	        	
	        	if (site.getName().equals(temp.site))
	        	{
	        		if (temp.data != null)
	        		{
	        			if ("log".equals(temp.data.action) && "Session".equals(temp.data.category))
	        			{
	        				temp.isReady = true;
	        			}
	        		}
	        		
	        		temp.searchedTimes = 0;
	        		temp.BCproximity = 0;
	        	}
	        }
	        
	        // The object is not kept; its site constructor sends a log post with key "0" for the
	        // exit.
	        new BeaconsStatus(BeaconsDetectorService.this.getApplicationContext(), site.getName());
	        
	        Log.i("BlueCatsSDKCallback", "Site: " + site.getName() + " is Exit");
	    }

	    @Override
	    public void onDidUpdateNearbySites(List<BCSite> sites)
	    {
	    }

	    @Override
	    public void onDidRangeBeaconsForSiteID(BCSite site, List<BCBeacon> beacons)
	    {	
	    	Calendar calendar = Calendar.getInstance();
	    	Timestamp currentTimestamp = new Timestamp(calendar.getTime().getTime());
	    	String entrance = "iMedia Entrance";
	    	String treasure = "Treasure";
	    	// Computed once, so every beacon in this pass is judged against the same elapsed time.
	    	long timeDifference = currentTimestamp.getTime() - timeIntervalSinceDate.getTime();

	    	for (String key : beaconsInside.keySet())
	        {
	        	beaconsInside.put(key, false);
	        }
	    	
	        for (BCBeacon beacon : beacons)
	        {	        	
	            BCBeacon.BCProximity bcProximity = beacon.getProximity();	            
	            // Unknown maps to 0 here but to 4 in BeaconsStatus; this value is only sent to the
	            // server as the proximity parameter.
	            int BCproximity = 0;
	            
	            if (bcProximity == BCBeacon.BCProximity.BC_PROXIMITY_IMMEDIATE)
	            {
	               BCproximity = 1;
	            } 
	            else if (bcProximity == BCBeacon.BCProximity.BC_PROXIMITY_NEAR)
	            {
	               BCproximity = 2;
	            } 
	            else if (bcProximity == BCBeacon.BCProximity.BC_PROXIMITY_FAR)
	            {
	               BCproximity = 3;
	            } 
	            else if (bcProximity == BCBeacon.BCProximity.BC_PROXIMITY_UNKNOWN)
	            {
	               BCproximity = 0;
	            }

	            String siteString = site.getName();
	            
	            // Exact name match selects the entrance, a substring match selects treasure sites,
	            // and every other site falls through to plain logging.
	            if(site.getName().equals(entrance)) // entrance only happen in day.
	            {
	            	// 86400000 ms is 24 hours. welcomeTimestamp is set before posting, so only the
	            	// first beacon of the first entrance pass in each span sends, even if the
	            	// posts fail.
	            	if( welcomeTimestamp == null || currentTimestamp.getTime() - welcomeTimestamp.getTime() > 86400000) // 24 hr
	            	{
	            		welcomeTimestamp = new Timestamp(calendar.getTime().getTime());
	            		
	            		try {
	        				String url = MainActivity.jobURL + "model_ajax.php";
	        				HttpClient client = new DefaultHttpClient();
	        				HttpPost post = new HttpPost(url);
	        				
	        				post.setHeader("User-Agent", "Android");
	        				
	        				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
	        				urlParameters.add(new BasicNameValuePair("action", "push"));
	        			    urlParameters.add(new BasicNameValuePair("token", GcmClient.getRegistrationId(mContext)));
	        			    urlParameters.add(new BasicNameValuePair("minor", String.valueOf(beacon.getMinor())));
	        			    urlParameters.add(new BasicNameValuePair("proximity", String.valueOf(BCproximity)));
	        			    urlParameters.add(new BasicNameValuePair("mode", "0"));
	        				
	        				post.setEntity(new UrlEncodedFormEntity(urlParameters));
	        	
	        				// Push and log posts run one after another inside the callback; an
	        				// exception in one is logged and does not stop the next.
	        				client.execute(post);
	        				client.getConnectionManager().shutdown();
	        				
	        			} catch (Exception e) {
	        				Log.i("range", "exception push");
	        				e.printStackTrace();
	        			}
	            		
	            		try {
	        				String url = MainActivity.jobURL + "model_ajax.php";
	        				HttpClient client = new DefaultHttpClient();
	        				HttpPost post = new HttpPost(url);
	        				
	        				post.setHeader("User-Agent", "Android");
	        				
	        				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
	        				urlParameters.add(new BasicNameValuePair("action", "log"));
	        			    urlParameters.add(new BasicNameValuePair("token", GcmClient.getRegistrationId(mContext)));
	        			    urlParameters.add(new BasicNameValuePair("minor", String.valueOf(beacon.getMinor())));
	        			    urlParameters.add(new BasicNameValuePair("proximity", String.valueOf(BCproximity)));
	        				
	        				post.setEntity(new UrlEncodedFormEntity(urlParameters));
	        	
	        				client.execute(post);
	        				client.getConnectionManager().shutdown();
	        				
	        			} catch (Exception e) {
	        				Log.i("range", "exception log");
	        				e.printStackTrace();
	        			}
	            	}
	            }
	            else if(siteString.contains(treasure))
	            {
	               // Example: after a window reset treasureIterator is 1, so a near beacon at
	               // 15000 ms qualifies and raises it to 2. A second beacon in the same pass then
	               // needs more than 20000 ms and is skipped.
	               if( timeDifference > 10000 * treasureIterator && ( BCproximity == 1 || BCproximity == 2) )
	               {
	            	   treasureIterator = treasureIterator + 1;
	            	   String minor = String.valueOf(beacon.getMinor());
	            	   // Only a new minor gets the push; the log post below runs for every
	            	   // qualifying beacon, new or not.
	            	   if (foundTreasures.contains(minor) == false)
	            	   {
	            		   foundTreasures.add(minor);
	            		   try {
		        				String url = MainActivity.jobURL + "model_ajax.php";
		        				HttpClient client = new DefaultHttpClient();
		        				HttpPost post = new HttpPost(url);
		        				
		        				post.setHeader("User-Agent", "Android");
		        				
		        				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
		        				urlParameters.add(new BasicNameValuePair("action", "push"));
		        			    urlParameters.add(new BasicNameValuePair("token", GcmClient.getRegistrationId(mContext)));
		        			    urlParameters.add(new BasicNameValuePair("minor", String.valueOf(beacon.getMinor())));
		        			    urlParameters.add(new BasicNameValuePair("proximity", String.valueOf(BCproximity)));
		        			    urlParameters.add(new BasicNameValuePair("mode", "0"));
		        				

		        				Log.i("treasure!", "found a new treasure and pushed");
		        				post.setEntity(new UrlEncodedFormEntity(urlParameters));
		        	
		        				client.execute(post);
		        				client.getConnectionManager().shutdown();
		        				
		        			} catch (Exception e) {
		        				Log.i("range", "exception push");
		        				e.printStackTrace();
		        			}
	            	   }
	            	
	            	   try {
	        				String url = MainActivity.jobURL + "model_ajax.php";
	        				HttpClient client = new DefaultHttpClient();
	        				HttpPost post = new HttpPost(url);
	        				
	        				post.setHeader("User-Agent", "Android");
	        				
	        				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
	        				urlParameters.add(new BasicNameValuePair("action", "log"));
	        			    urlParameters.add(new BasicNameValuePair("token", GcmClient.getRegistrationId(mContext)));
	        			    urlParameters.add(new BasicNameValuePair("minor", String.valueOf(beacon.getMinor())));
	        			    urlParameters.add(new BasicNameValuePair("proximity", String.valueOf(BCproximity)));
	        			    urlParameters.add(new BasicNameValuePair("mode", String.valueOf(0)));
	        				
	        				post.setEntity(new UrlEncodedFormEntity(urlParameters));
	        	
	        				client.execute(post);
	        				client.getConnectionManager().shutdown();
	        				
	        			} catch (Exception e) {
	        				Log.i("range", "exception");
	        				e.printStackTrace();
	        			}
	               }
	            }
	            else
	            {
	            	// Because the window restarts at the end of the same pass, other sites log
	            	// each beacon of a pass at most once per window.
	            	if(timeDifference > 30000)
	            	{
	            		Log.i("range", "Greater than 30");
	            		try {
	        				String url = MainActivity.jobURL + "model_ajax.php";
	        				HttpClient client = new DefaultHttpClient();
	        				HttpPost post = new HttpPost(url);
	        				
	        				post.setHeader("User-Agent", "Android");
	        				
	        				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
	        				urlParameters.add(new BasicNameValuePair("action", "log"));
	        			    urlParameters.add(new BasicNameValuePair("token", GcmClient.getRegistrationId(mContext)));
	        			    urlParameters.add(new BasicNameValuePair("minor", String.valueOf(beacon.getMinor())));
	        			    urlParameters.add(new BasicNameValuePair("proximity", String.valueOf(BCproximity)));
	        				
	        				post.setEntity(new UrlEncodedFormEntity(urlParameters));
	        	
	        				client.execute(post);
	        				client.getConnectionManager().shutdown();
	        				
	        			} catch (Exception e) {
	        				Log.i("range", "exception");
	        				e.printStackTrace();
	        			}
	            	}
	            }
	            
	            // Built once per iBeacon key, since its constructor reads and writes the local
	            // database; later passes reuse it.
	            if (mStatusMap.containsKey(beacon.getIBeaconKey()) == false)
	            {
	            	mStatusMap.put(beacon.getIBeaconKey(), new BeaconsStatus(BeaconsDetectorService.this.getApplicationContext(), beacon, site.getName()));
	            }
	            
	            beaconsInside.put(beacon.getIBeaconKey(), true);
	            
	            BeaconsStatus status = mStatusMap.get(beacon.getIBeaconKey());
	            
            	// Only active, ready beacons take part: searchedTimes counts consecutive passes
            	// within the trigger proximity and falls to 0 on a pass outside it.
            	if (status.isUseful)
            	{
            		if (status.isReady)
            		{
            			status.searchedTimes = status.isProximityEnough(beacon.getProximity()) ? status.searchedTimes + 1 : 0;
                    	
                    	if (status.isAllowPost())
                    	{
                    		Log.i(status.key, "Post");
                    		status.post();
                    	}
            		}
            	}
	       }
	        
	        // Beacons of other sites were also set to false above but are kept here; only this
	        // site's unseen beacons are removed.
	        for (String key : beaconsInside.keySet())
	        {
	        	if (beaconsInside.get(key) == false) 
	        	{
		        	if (site.getName().equals(mStatusMap.get(key).site))
		        	{
		        		onDidBeaconExit(key);
		        	}
		        }
	        }
	        
	        // Restarting at the end keeps one elapsed time for the whole pass; the new start is
	        // when this callback began, and the next treasure then needs more than 10000 ms.
	        if(timeDifference > 30000)
            {
         	   treasureIterator = 1;
         	   timeIntervalSinceDate = new Timestamp(calendar.getTime().getTime());
            }
   	    }

	    @Override
	    public void onDidUpdateMicroLocation(List<BCMicroLocation> microLocations)
	    {
	    }
	    
	    // Only forgets presence; the BeaconsStatus and its counters stay in mStatusMap.
	    public void onDidBeaconExit(String key)
	    {
	    	beaconsInside.remove(key);
	    	Log.e("BlueCatsSDKCallback", key + " is left");
	    }
	};
}
