/*
 * Sets up the game activity. It returns fixed image-id, app key and app secret strings, and sets
 * the inherited display options. It then runs the base setup and keeps the screen on while the
 * window is visible.
 */
package com.velsavio.siegeherofree;

import android.os.Bundle;
import android.view.WindowManager;

import com.velsavio.nativeJNI.cocojava;

public class SiegeHeroActivity extends cocojava {
    
    protected String getFullVersionGameImageId()
	{
		return "buynow_v2";
	}
	
	protected String getAppKey()
	{
				return "YOUR_APP_KEY";
	}

	protected String getAppSecret()
	{
				return "YOUR_APP_SECRET";
	}
	
	
	
	@Override
    public void onCreate(Bundle icicle) {
        
     
        
        // These inherited fields are assigned before super.onCreate, so their values are already
        // set when it runs.
        mHAS_RETINA=true;
    	mUSE_ADS=false;
    	mINGAME_WIDTH=480.f;
    	mINGAME_HEIGHT=320.f;
    	mINGAME_SCALE=false;
    	mINGAME_LANDSCAPE=true;
    	
        super.onCreate(icicle);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                
    }

	
}
