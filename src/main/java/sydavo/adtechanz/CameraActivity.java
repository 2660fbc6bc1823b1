/*
 * Activity that only runs the base onCreate; its second constructor stores the given context in
 * mContext.
 */
package sydavo.adtechanz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class CameraActivity extends Activity {
	private final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
	Context mContext;

	public CameraActivity()
	{
		
	}
	
    public CameraActivity(Context c)
    {
    	mContext = c;
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    }
}
