package com.velsavio.nativeJNI;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.talvetro.analytics.EventTracker;
import com.talvetro.gc.DGCInternal;

/**
 * Base activity of the game. Subclasses set the display fields and the music flag before
 * super.onCreate: it turns the screen to landscape when asked and keeps the rest for the engine.
 * No native library is loaded.
 */
public class cocojava extends Activity {

	protected boolean mHAS_RETINA;
	protected boolean mUSE_ADS;
	protected boolean mINGAME_SCALE;
	protected boolean mINGAME_LANDSCAPE;
	protected float mINGAME_WIDTH;
	protected float mINGAME_HEIGHT;
	protected boolean backgroundMusicEnabled = true;

	private int fullVersionImageId;

	/** Name of the drawable shown for the full version. */
	protected String getFullVersionGameImageId()
	{
		return "";
	}

	protected String getAppKey()
	{
		return "";
	}

	protected String getAppSecret()
	{
		return "";
	}

	/** Resource id of the full-version drawable, 0 when there is none. */
	public int getFullVersionImageId()
	{
		return fullVersionImageId;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// This is read only here, so subclasses must set it before calling super.onCreate.
		if (mINGAME_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// getIdentifier gives 0 when no drawable has that name, as when the name method is not
		// overridden.
		fullVersionImageId = getResources().getIdentifier(getFullVersionGameImageId(), "drawable", getPackageName());

		// The SDK is set up with this activity here, before onResume and onPause call
		// getInstance() without one.
		DGCInternal.getInstance(this).init(this, getAppKey(), getAppSecret());
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventTracker.startSession(this, getAppKey(), DGCInternal.getInstance().getChannelId());
	}

	@Override
	protected void onPause() {
		EventTracker.endSession(this, getAppKey(), DGCInternal.getInstance().getChannelId());
		super.onPause();
	}
}
