/*
 * Shows a full-screen splash that advances a progress bar and percentage label from 1 to 100 on
 * the main thread, then opens either GDPR_Dlg or MainMenuActivity. onCreate sets up the window,
 * starts Mobile Ads, prepares an interstitial through Ads and builds a Runnable that reposts
 * itself through mHandler. onResume resets the shared status counter and posts the Runnable, and
 * onPause removes it, so each return to the foreground restarts the count from zero. The dialog's
 * OK callback leads to the same main-menu exit.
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
import com.dorridor.dubainight.preferences.AppsPrefs;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends AppCompatActivity implements GDPR_DlgListener {
	
	private static final int SPLASH_DELAY_IN_MILLIS = 6000;
	
	private int status;
	private Runnable runnable;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_activity);

		MobileAds.initialize(this);

		Ads.createInterstitialAd(getApplicationContext());

		Glide.get(getApplicationContext()).clearMemory();
		
		final ProgressBar progress = findViewById(R.id.splash_progressBar);
        final TextView txtProgress = findViewById(R.id.txtProgress);
        
        mHandler = new Handler();
        
        runnable = new Runnable() {
			public void run() {
				
				// One step per run: with 60 ms between posts, reaching 100 takes about 100 × 60 =
				// 6000 ms.
				status += 1;
				
				if( status < 101 ) {
		            progress.setProgress(status);
		            
		            final String s = status + "%";
		            txtProgress.setText(s);
		           
		            // At 100 the pending post is removed, but the post at the end of this block
		            // still runs; the next run lifts status to 101, fails the guard above and the
		            // chain ends.
		            if( status == 100 ) {
		            	
		            	mHandler.removeCallbacks(runnable);
		            	
		            	// The flag is written before the dialog opens; on that path navigation
		            	// waits for withdrawClickBtnOk.
		            	if (AppsPrefs.isFTUE(getApplicationContext())) {
		            		
		            		AppsPrefs.setFTUE(getApplicationContext());
		            		openDlgGDPR();
		            		
		            	} else
		            		openMainActivity();
		            }
					
		            mHandler.postDelayed(runnable, 60);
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

	/**
	 * Empty, so the back key cannot leave the splash while the count runs.
	 */
	@Override
	public void onBackPressed() { }

	@Override
	public void withdrawClickBtnOk() {
		openMainActivity();
	}

	private void openMainActivity() {
		final Intent intent = new Intent(this, MainMenuActivity.class);
		startActivity(intent);
		finish();
	}

	private void openDlgGDPR() {
		GDPR_Dlg dialog = new GDPR_Dlg();
		dialog.show(getSupportFragmentManager(), "GDPR_Dlg");
	}
	
	private boolean isNetworkAvailable() {

	    ConnectivityManager connectivityManager
	                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
