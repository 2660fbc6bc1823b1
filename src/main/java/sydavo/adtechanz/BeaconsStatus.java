/*
 * Holds the per-beacon state that drives notification and log posts, persisted through local
 * database services. The beacon constructor loads the settings row and the saved status row,
 * inserting a status row when none exists. The ranging service calls isProximityEnough to count
 * dwell passes, isAllowPost to check dwell and clearance, and post to act. post saves the time,
 * then on the main thread sends push and log requests through background tasks and clears isReady
 * unless a dwell or window is set.
 */
package sydavo.adtechanz;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bluecats.sdk.BCBeacon;

import sydavo.database.Beacons;
import sydavo.database.BeaconsService;
import sydavo.database.LoggersService;
import sydavo.database.StatusService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class BeaconsStatus
{
	public Context mContext = null;
	public String site = null;
	public BCBeacon mBeacon = null;
	public String key = null;
	public boolean isUseful = false; 	
	/**
	 * Defaults to true, so a beacon without a saved status row starts ready and that value is
	 * inserted.
	 */
	public boolean isReady = true;
	public Beacons data = null;
	/**
	 * Trigger distance from 1 (immediate) to 4 (unknown); 0 with no data or an unrecognised
	 * string, which makes every known proximity fail isProximityEnough.
	 */
	public int proximityLevel = 0;
	public int BCproximity = 0;
	public int searchedTimes = 0;
	public int postedTimes = 0;
	/**
	 * Null means never posted, which lets the clearance check pass.
	 */
	public Calendar postedDate = null;
	
	public BeaconsStatus(Context Ctx, BCBeacon bcBeacon, String siteName)
	{
		Log.e("ZOE","beacon status");
		mContext = Ctx;
		site = siteName;
		mBeacon = bcBeacon;
		// The third colon-separated field after the first 32 characters becomes the bID for
		// lookups and posts; a non-numeric field makes parseInt throw and the constructor fail.
		key = mBeacon.getIBeaconKey().substring(32).split(":")[2];
		
		// set status
		BeaconsService beaconsDB = new BeaconsService(mContext);
		
		Beacons beacon = beaconsDB.findBybID(Integer.parseInt(key));
		
		beaconsDB.closeDatabase();
		
		StatusService statusDB = new StatusService(mContext);
		
		sydavo.database.Status status = statusDB.findByKey(key);
		
		if (status != null)
		{
			isReady = status.isReady == 1;
			
			if (status.date != null)
			{
				postedDate = Calendar.getInstance();
				
				String[] temp = status.date.split(":");
				
				// stored month is 1-based, Calendar months are 0-based
				postedDate.set(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]) - 1, Integer.parseInt(temp[2]), Integer.parseInt(temp[3]), Integer.parseInt(temp[4]), Integer.parseInt(temp[5]));
			}
		}
		else 
			statusDB.insert(key, isReady ? 1 : 0);
		
		statusDB.closeDatabase();
		
		// set beacon data info.

		data = beacon;
		
		if (data != null)
		{
			isUseful = data.active == 1;

			if ("immediate".equals(data.triggerProximity))
			{
				proximityLevel = 1;
			}
			else if ("near".equals(data.triggerProximity))
			{
				proximityLevel = 2;
			}
			else if ("far".equals(data.triggerProximity))
			{
				proximityLevel = 3;
			}
			else if ("unknown".equals(data.triggerProximity))
			{
				proximityLevel = 4;
			}
		}
	}
	
	public BeaconsStatus(Context Ctx, String siteName)
	{
		// mContext and data stay null, so logBeacon only posts, with "0" as the bID.
		key = "0";
		String token = GcmClient.getRegistrationId(Ctx);
		this.logBeacon(token);
	}
	
	public void post()
	{
		Log.e("ZOE","post");
		postedTimes++;
		
		postedDate = Calendar.getInstance();
		
		StatusService statusDB = new StatusService(mContext);
		// Written in the yyyy:MM:dd:HH:mm:ss form the constructor parses back, so clearance
		// survives a restart.
		statusDB.updateByKey(new sydavo.database.Status(0, key, isReady ? 1 : 0, new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss").format(postedDate.getTime())));
		statusDB.closeDatabase();
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() 
		{
		    public void run()
		    {
		    	if (isReady)
				{
		    		StatusService statusDB = new StatusService(mContext);
					String token = GcmClient.getRegistrationId(mContext);
					
					if ("notification".equals(data.action))
					{
						isReady = false;
						statusDB.updateReadyByKey(isReady ? 1 : 0, key);
						makePush(token);
						
						logBeacon(token);
						
						// A dwell or window setting re-arms the beacon at once and restarts its
						// counters; otherwise isReady stays false and this code never posts for it
						// again.
						if (data.dwell != 0 || data.windowID != 0)
						{
							isReady = true;
							statusDB.updateReadyByKey(isReady ? 1 : 0, key);
							
							searchedTimes = 0;
							BCproximity = 0;
						}
					}
					else if ("log".equals(data.action))
					{
						// A log beacon is re-armed here only by a site exit, and only in the
						// Session category.
						isReady = false;
						statusDB.updateReadyByKey(isReady ? 1 : 0, key);
						
						logBeacon(token);
					}
					
					statusDB.closeDatabase();
				}
		    }
		});
	}
	
	public void logBeacon(String token)
	{
		new AsyncTask<Void, String, String>()
		{
			@Override 
			protected String doInBackground(Void... params)
			{
				Calendar dt = Calendar.getInstance();
				String d = new SimpleDateFormat("dd/").format(dt.getTime());
				String m = new SimpleDateFormat("MM").format(dt.getTime());
				String y = new SimpleDateFormat("/yyyy HH:mm").format(dt.getTime());
				String date = d + m + y;
				
				String strResponseCode = "";
				
				try {
					String url = MainActivity.jobURL + "model_ajax.php";
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(url);
					
					post.setHeader("User-Agent", "Android");
					
					List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
					urlParameters.add(new BasicNameValuePair("action", "log"));
					urlParameters.add(new BasicNameValuePair("token", token));
					urlParameters.add(new BasicNameValuePair("bID", key));
					urlParameters.add(new BasicNameValuePair("date", date));
					urlParameters.add(new BasicNameValuePair("mode", "0"));
					
					post.setEntity(new UrlEncodedFormEntity(urlParameters));
					
					HttpResponse response = client.execute(post);
					
					// The result is the HTTP status code, or an empty string when the request
					// throws.
					strResponseCode = String.valueOf(response.getStatusLine().getStatusCode());
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The site-level entry has no data and no context, so it only posts.
				if (data != null)
				{
					loggerAddItem(date, data.log_message);
				}
				
				Log.e(key + " logBeacon", "result: " + strResponseCode);
				
				return strResponseCode;
			}
		}.execute(null, null, null);
	}
	
	public void loggerAddItem(String dt_str, String msg)
	{
		LoggersService loggers = new LoggersService(mContext);
		loggers.insert(dt_str, msg);
		loggers.closeDatabase();
		
		Log.e("loggerAddItem", dt_str + " : " + msg);
	}
	
	public void makePush(String token)
	{
		new AsyncTask<Void, String, String>()
		{
			@Override 
			protected String doInBackground(Void... params)
			{
				String strResponseCode = "";
								
				try {
					
					Log.e("loggerAddItem", "make push");
					
					// Request URL
					String url = MainActivity.jobURL + "model_ajax.php";
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(url);
					
					// Header
					post.setHeader("User-Agent", "Android");
					
					// Parameters
					List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
					urlParameters.add(new BasicNameValuePair("token", token));
					urlParameters.add(new BasicNameValuePair("bID", key));
					urlParameters.add(new BasicNameValuePair("badge", "0"));
					// Needs data; post calls makePush only from the notification branch, after
					// reading data.action.
					urlParameters.add(new BasicNameValuePair("message", data.message));
					urlParameters.add(new BasicNameValuePair("mode", "0"));
					urlParameters.add(new BasicNameValuePair("action", "log"));
					
					// Entity
					post.setEntity(new UrlEncodedFormEntity(urlParameters));
		
					// Get Response
					HttpResponse response = client.execute(post);
					
					// Response Code
					strResponseCode = String.valueOf(response.getStatusLine().getStatusCode());
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Log.e(key + " makePush", "result: " + strResponseCode);
				
				return strResponseCode;
			}
		}.execute(null, null, null);
	}
	
	public boolean isAllowPost()
	{
		boolean isBeaconDataClearance = false;
		
		// Example: with dwell 3, the post is allowed when searchedTimes reaches 3 on the third
		// consecutive qualifying pass; at 4 it no longer matches. Dwell 0 skips the count.
		if (searchedTimes == data.dwell || data.dwell == 0)
		{
			Calendar now = Calendar.getInstance();
			
			// Clearance 1 waits for the calendar day after postedDate; any other value allows the
			// post at once.
			switch (data.clearance.intValue())
			{
				case 1:
					isBeaconDataClearance = compareTimeFromPostedDate(now, 0, 0, 1);
					break;

				default:
					isBeaconDataClearance = true;
					break;
			}
		}
		
		return isBeaconDataClearance;
	}
	
	public boolean isProximityEnough(BCBeacon.BCProximity bcProximity)
	{
		boolean result = true;
		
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
			BCproximity = 4;
		}

		Log.i(key, "" + bcProximity);
		
		// Example: trigger near (2) with the beacon reported far (3) fails, while immediate (1)
		// passes.
		if (proximityLevel < BCproximity)
		{
			result = false;
		}
		
		return result;
	}
	
	public boolean compareTimeFromPostedDate(Calendar now, int year, int month, int day)
	{
		boolean result = true;
		
		if (postedDate != null)
		{
			// Example: posted at 18:00, now 09:00 the next day gives temp equal to now, so the
			// post is allowed; at 23:00 on the posting day temp lies ahead, so it is refused.
			Calendar temp = (Calendar) now.clone();
			
			// The date fields come from postedDate plus the offsets, and the time of day is that of
			// now, so only the dates differ. A lenient Calendar rolls day 31 + 1 into the next month.
			temp.set(postedDate.get(Calendar.YEAR) + year, postedDate.get(Calendar.MONTH) + month, postedDate.get(Calendar.DATE) + day);
			
			if (now.compareTo(temp) < 0)
			{
				result = false;
			}
		}
		else
		{
			Log.e("calender", "null");
		}

		return result;
	}
}
