/*
 * Handles incoming cloud-messaging broadcasts. Send-error and deleted-message events become a
 * system notification. Every other message has its extras logged, its aps and beacon JSON fields
 * copied into a bundle, and AlertDialogActivity started with that bundle. onReceive stores the
 * context that sendNotification later reads.
 */
package sydavo.adtechanz;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Every notification posted here reuses this id, so a new one replaces the one already shown.
	 */
	public static final int NOTIFICATION_ID = 1;
	Context mContext;

	NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;

	public void onReceive(Context context, Intent intent) {
    	Log.e("AMY", "received");
        
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// Stored before any call to sendNotification, which builds its notification from mContext.
		mContext = context;
		String messageType = gcm.getMessageType(intent);

		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
		    sendNotification("Send error: " + intent.getExtras().toString());
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
		    sendNotification("Deleted messages on server: " + intent.getExtras().toString());                
		} else {
			Bundle b = intent.getExtras();
			if(b != null) {
			    Set<String> keys = b.keySet();
			    Iterator<String> it = keys.iterator();
			    Log.i("GCM","Dumping Intent start");        
			    while (it.hasNext()) {
			        String key = it.next();
			        Log.e("GCM","[" + key + "=" + b.get(key) + "]");
			    }
			    Log.i("GCM","Dumping Intent end");
			}

			Bundle alertBundle = new Bundle();
			// Each put depends on the ones before it. A missing key or bad JSON throws, and the
			// empty catch swallows it. The activity still starts, with only the keys filled so
			// far, or with an empty bundle when the extras are null.
			try{
				
				String apsJSON = b.getString("aps");
				JSONObject ApsJSONObject = new JSONObject(apsJSON);
				
				Log.i("GCM","alertBundle" + b);
				alertBundle.putString("alert", ApsJSONObject.getString("alert"));
				alertBundle.putString("user", b.getString("request"));
				// Keys are renamed here: the aps title goes in as action, and the top-level
				// request value as user.
				alertBundle.putString("action", ApsJSONObject.getString("title"));
				alertBundle.putString("badge", ApsJSONObject.getString("badge"));
				
				
				String beaconJSON = b.getString("beacon");
				JSONObject beaconJSONObject = new JSONObject(beaconJSON);
				
				alertBundle.putString("bID", beaconJSONObject.getString("bID"));
			}catch(Exception e){}
			
			
			Intent i = new Intent(context, AlertDialogActivity.class);
	        // Needed because a receiver's context is not an activity, and starting an activity
	        // from it requires a new task.
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        i.putExtras(alertBundle);
	        context.startActivity(i);
			
		}
		setResultCode(Activity.RESULT_OK);
	}

    /**
     * Shows msg as a big-text notification that opens StartupActivity when tapped, through a
     * PendingIntent with request code 0 and no flags.
     */
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                new Intent(mContext, StartupActivity.class), 0);

        mBuilder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.icon_launcher)
        .setContentTitle("GCM Notification")
        .setStyle(new NotificationCompat.BigTextStyle()
        .bigText(msg))
        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
    
}
