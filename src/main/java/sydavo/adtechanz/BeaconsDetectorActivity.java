package sydavo.adtechanz;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.bluecats.sdk.BCMicroLocationManager;

import java.net.URI;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Starts BeaconsDetectorService when Bluetooth and location are available. It forwards foreground
 * and background changes to BCMicroLocationManager and reports device status to the server. It
 * only does this on API level 18 and above.
 */
public class BeaconsDetectorActivity extends Activity {

	private boolean runAtCreate = false;

	/**
	 * Static so the background status task can reach a context for the registration ID.
	 */
	public static Context mContext;
	
	private BluetoothAdapter mBtAdapter;
	private LocationManager mLocationManager;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getApplicationContext();
		
		// Devices below API level 18 skip all detector setup.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			startupDetector(); //set up the detector
			runAtCreate = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("JANE","onResume");
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// onResume follows onCreate, where startupDetector already ran checkEnabled.
			if (!runAtCreate) {
				//Coming back from background check if Bluetooth and Location Services are on.
				checkEnabled();
			} else {
				runAtCreate = false;
			}

			BCMicroLocationManager.getInstance().didEnterForeground();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			BCMicroLocationManager.getInstance().didEnterBackground();
		}
	}

	


	public void startupDetector() {

		//Set up Bluetooth
		this.mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		//Set up Location Services
		this.mLocationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);

		//check is Bluetooth and Location Services are enabled
		if (this.checkEnabled()) {
			//only do this if the service is not already running
			if (!BeaconsDetectorService.isRunning) {
				//start the scanning service
				final Intent mServiceIntent = new Intent(this, BeaconsDetectorService.class);
				Log.e("service", "start");
				startService(mServiceIntent);
			} 		
		}

	}

	/*********************************** Check is Bluetooth and Location Services are enabled *********************************/

	static int bluetoothOn;
	static int locationOn;
	//checkEnabled is called in onResume.
	private boolean checkEnabled() {
		//if phone does not support Bluetooth, then this service has no purpose.
		if (this.mBtAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			bluetoothOn = 0;

		} else {
			//  if Bluetooth is disabled, prompt the user to enable Bluetooth.
			if (!mBtAdapter.isEnabled()) {
				new AlertDialog.Builder(this).setMessage("This app requires Bluetooth to be enabled. Would you like to enable Bluetooth now?").
						setPositiveButton("Yes", mBluetoothDialogClickListener).
						setNegativeButton("No", mBluetoothDialogClickListener).show();

			} else {
				bluetoothOn = 1;
			}                                         
			// if Location Services are disabled bring up prompt to enable Location Services
			if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {                    
				new AlertDialog.Builder(this).setMessage("This app requires Location Services to be enabled. Would you like to enable Location Services now?").
						setPositiveButton("Yes", mLocationServicesClickListener).
						setNegativeButton("No", mLocationServicesClickListener).show();

			} else {
				locationOn = 1;
				// The report is sent here only when both are already on. Otherwise the dialog
				// handlers send it.
				if (bluetoothOn== 1) {
					sendBluetoothLog();
				}
			}
			return true;
		}
		return false;
	}



	// Positive button opens the location settings, either choice reports the device status.
	private DialogInterface.OnClickListener mLocationServicesClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int choice) {
			switch(choice) {
			case DialogInterface.BUTTON_POSITIVE:
				//opens the location settings, will return to onResume
				Intent enableLocationServicesIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(enableLocationServicesIntent);
				// The report re-reads the providers, so this holds only if they are on by then.
				locationOn = 1;
				sendBluetoothLog();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				locationOn = 0;
				sendBluetoothLog();
				break;

			default:
				break;
			}
		}
	};

	// Positive button asks the system to enable Bluetooth, either choice reports the device status.
	private DialogInterface.OnClickListener mBluetoothDialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int choice) {
			switch(choice) {
			case DialogInterface.BUTTON_POSITIVE:
				//asks the system to enable Bluetooth, will return to onResume
				Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivity(enableBluetoothIntent);
				bluetoothOn = 1;
				sendBluetoothLog();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				bluetoothOn = 0;
				sendBluetoothLog();
				break;

			default:
				break;
			}
		}
	};
	/*********************************** Check is Bluetooth and Location Services are enabled *********************************/

	public void sendBluetoothLog() {
		new AsyncTask<Void, String, String>() {

			@Override
			protected String doInBackground(Void... params) {

				String strResponseCode = "";
				// Re-read from the adapter and the providers, overriding the dialog's values. After
				// tapping Yes the request may still be pending, so "b" or "i" can be 0.
				bluetoothOn = mBtAdapter.isEnabled() ? 1 : 0;
				locationOn = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? 1 : 0;

				try {

					// Create the HTTP request
					HttpClient client = new DefaultHttpClient();
					// The URL looks like device_status.php?token=<registration id>&b=1&i=0.
					HttpRequestBase get = new HttpGet(new URI(MainActivity.jobURL + "device_status.php?token=" + GcmClient.getRegistrationId(mContext) + "&b=" + bluetoothOn + "&i=" + locationOn));

					get.addHeader("User-Agent", "Android");

					client.execute(get);
					client.getConnectionManager().shutdown();
					
					Log.i("JANE", "bluetoothHistory");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The response is ignored, so this always returns an empty string.
				return strResponseCode;
			}
		}.execute(null, null, null);
	}


}
