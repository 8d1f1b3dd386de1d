/*
 * Sets up the game activity with the same strings and display options as the other activity. It
 * first copies the music setting from the billing library's GameInterface, then runs the base
 * setup and keeps the screen on.
 */
package com.velsavio.siegeheroskynet;

import android.os.Bundle;
import android.view.WindowManager;

import cn.emagsoftware.gamebilling.api.GameInterface;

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
        
		// The music setting is read before super.onCreate, so the inherited flag already holds it
		// when the base setup runs.
		backgroundMusicEnabled = GameInterface.isMusicEnabled();
        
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
