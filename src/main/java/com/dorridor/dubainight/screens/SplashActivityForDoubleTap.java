/*
 * Shows the same full-screen progress splash, counting from 1 to 100 with a Runnable that reposts
 * itself every 50 ms, then opens SettingsActivityForDoubleTap and finishes. Ads are started only
 * when a connected network is found. onResume resets status and starts the count, onPause removes
 * the pending step, and the back key is ignored.
 */
package com.dorridor.dubainight.screens;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.ads.Ads;
import com.google.android.gms.ads.MobileAds;

public class SplashActivityForDoubleTap extends AppCompatActivity {
	
	private static final int SPLASH_DELAY_IN_MILLIS = 5000;
	
	private int status;
	private Runnable runnable;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_activity);

		// When offline, both Mobile Ads and the interstitial are skipped, so no ad is prepared on
		// this path.
		if (isNetworkAvailable()) {
			MobileAds.initialize(this);
			Ads.createInterstitialAd(getApplicationContext());
		}
		
		final ProgressBar progress = findViewById(R.id.splash_progressBar);
        final TextView txtProgress = findViewById(R.id.txtProgress);
        
        mHandler = new Handler();
        
        runnable = new Runnable() {
			public void run() {
				
				status += 1;
				
				if( status < 101 ) {
		            progress.setProgress(status);
		            
		            final String s = status + "%";
		            txtProgress.setText(s);
		           
		            // 100 steps × 50 ms ≈ 5 s; finish() removes the splash from the back stack,
		            // and the step posted below stops at 101 on the guard.
		            if( status == 100 ) {
		            	
		            	mHandler.removeCallbacks(runnable);
		            	
		            	final Intent intent = new Intent(SplashActivityForDoubleTap.this, SettingsActivityForDoubleTap.class);
		    			startActivity(intent);
		    			finish();
		            }
					
		           mHandler.postDelayed(runnable, 50);
				}
				
			}
		};
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		status = 0;
		mHandler.post(runnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		 mHandler.removeCallbacks(runnable);
	}
	
	@Override
	public void onBackPressed() { }
	
	/**
	 * False when there is no active network (null) or when it is not connected.
	 */
	private boolean isNetworkAvailable() {

	    ConnectivityManager connectivityManager
	                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
