/*
 * Starts the Audience Network ads SDK once per process, before any activity creates an ad view.
 */
package com.evtaza.acremotecontrol;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public class MainApplication extends Application {

	  @Override
	  public void onCreate() {
	    super.onCreate();

		AudienceNetworkAds.initialize(this);

	  }

}
