/*
 * Shows the screen that follows setting an image: a half-height preview of the drawable picked by
 * the "ImageCode" extra, SuccessSettingFragment in containerSWS, a more-apps button and a menu for
 * share, rate and settings. When online, an obligatory interstitial is requested on create. Each
 * resume schedules a Runnable 300 ms later that decrements the Ads counter and, on its first run
 * in this instance, opens RateDialog if the stored rating is not positive; onPause cancels it.
 * Sharing hands imgCode to ShareImageTask, which shows a WaitDialog, decodes and writes the image
 * off the main thread, and falls back to a text-only share when decoding fails.
 */
package com.dorridor.dubainight.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.ads.Ads;
import com.dorridor.dubainight.preferences.AppsPrefs;
import com.dorridor.dubainight.preferences.Constants;
import com.dorridor.dubainight.utils.Image;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class SuccessSettingActivity extends AppCompatActivity {

	private static final int DELAY_IN_MILLIS = 300;

	/**
	 * Drawable code from the "ImageCode" extra, 0 when absent; used for both the preview and the
	 * shared image.
	 */
	private int imgCode;
	private Handler mHandler;
	private Runnable runnable;
	/**
	 * Set after the first timed run, so later resumes only decrement the ad counter.
	 */
	private boolean isRateDlgShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success_setting_activity);

		if (isNetworkAvailable()) {
			Ads.showObligatoryInterstitialAd();
		}

		setUpToolbar();

		final Intent intent = getIntent();
		imgCode = intent.getIntExtra("ImageCode", 0);

		setUpMoreAppsButton();

		loadImage();
		loadFragment();

		mHandler = new Handler();
		runnable = () -> {

			Ads.decrementAdCounter();

			// The counter is decremented on every timed run, even after the rating check has been
			// done.
			if (isRateDlgShown) return;

			// A stored rating of 0.0 or less opens RateDialog; the flag below is set either way,
			// so the check happens at most once per instance.
			if (AppsPrefs.getRating(getApplicationContext()) <= 0.0f) rate();

			isRateDlgShown = true;

		};

	}
	
	@Override
    public void onResume() {
        super.onResume();
        // If the activity pauses within 300 ms, onPause removes the run, and it is posted again on
        // the next resume.
        mHandler.postDelayed(runnable, DELAY_IN_MILLIS);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(runnable);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	int id = item.getItemId();
        
        if (id == R.id.actionShare) {
            shareApp();
            return true;
            
        } else if (id == R.id.actionRate) {
            rate();
            return true;
            
        } else if (id == R.id.actionSettings) {
            openSettings();
            return true;
        }
                
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onBackPressed() {

    	// The toolbar arrow also comes here, so both paths decrement the counter, try an
    	// interstitial when online and finish.
    	super.onBackPressed();
    	
    	Ads.decrementAdCounter();
    	if (isNetworkAvailable()) Ads.showInterstitialAd();
    	
    	finish();
	}

	private void setUpToolbar() {
		final Toolbar toolbar = findViewById(R.id.toolbarSWS);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);

			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	private void setUpMoreAppsButton() {

		final RelativeLayout btnMoreApps = findViewById(R.id.btnMoreAppsSuccessSettingActivity);
		btnMoreApps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Fall back to the web store page when no market app is installed
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GP_MORE_APPS_MAIN_LINK)));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(Constants.GP_MORE_APPS_ADDITIONAL_LINK)));
				}

			}
			
	    });
		
	}
    
    private void rate() {
		RateDialog dialog = new RateDialog();
		dialog.show(getSupportFragmentManager(), "RateDialog");
    }
    
    private void openSettings() {

		final Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);

    }

    private void loadImage() {
    	
		final ImageView imgPreview = findViewById(R.id.imgPreviewSWS);
		if (imgPreview != null) {
			// Height is half the display height (for example, 1920 px gives 960 px) and is set
			// before Glide loads, so centerCrop fills that box.
			imgPreview.getLayoutParams().height = Image.getDisplayHeight(getApplicationContext())/2;

			Glide.with(this)
				.load(Image.getImageSRC(getApplicationContext(), imgCode))
				.centerCrop()
				.into(imgPreview);
		}
    	
    }
    
    private void loadFragment() {
		setUpSuccessSettingFragment();
	}
    
    private void setUpSuccessSettingFragment() {
		SuccessSettingFragment fragment = new SuccessSettingFragment();
		getSupportFragmentManager().beginTransaction()
			.add(R.id.containerSWS, fragment)
			.addToBackStack("Success")
			.commit();
	}

	private boolean isNetworkAvailable() {

	    ConnectivityManager connectivityManager
	                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // False when no network is active (null) or when it is not connected.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	private void shareApp() {
		share();
	}
	
	private void share() {
		// A fresh WaitDialog is created for each share; the task keeps only a weak link to this
		// activity.
		new ShareImageTask(this, new WaitDialog(), imgCode).execute();
	}
	
	/**
	 * Shows WaitDialog on the UI thread, decodes and shares the image in the background, then
	 * dismisses the dialog. The activity is held only weakly. The preview screen shares with it too.
	 */
	static class ShareImageTask extends AsyncTask<Void, Void, Void> {
		
		private WeakReference<AppCompatActivity> activityReference;
		private WeakReference<WaitDialog> waitDialogReference;
		
		private int imgCode;
		/**
		 * A strong reference is taken from the weak one right after construction, so the dialog
		 * lives as long as the task.
		 */
		private WaitDialog waitDialog;
		
		ShareImageTask(AppCompatActivity activity, WaitDialog waitDialog, int code) {
			activityReference = new WeakReference<>(activity);
			waitDialogReference = new WeakReference<>(waitDialog);
			
			this.waitDialog = waitDialogReference.get();
			
			imgCode = code;
		}
		
		@Override
		protected void onPreExecute() {
			AppCompatActivity activity = activityReference.get();
			// Runs on the UI thread before the background work; the activity must still exist,
			// since a cleared reference would be null here.
			waitDialog.show(activity.getSupportFragmentManager(), "WaitDialog");
		}
		
		@Override
        protected Void doInBackground(Void... voids) {
			shareImage();
			return null;
        }
		
		@Override
        protected void onPostExecute(Void result) {
			waitDialog.dismiss();
        }
		
		private void shareImage() {

			AppCompatActivity activity = activityReference.get();
			
			// Decoding runs on the background thread; a null bitmap switches to the text-only
			// share.
			final Bitmap imgShare = loadBitmapSafety(activity, Image.getImageSRC(activity, imgCode));
			
			if (imgShare != null) 
            	shareWithImg(activity, imgShare);
            else 
            	shareWithoutImg(activity);
			
		}
		
		private Bitmap loadBitmapSafety(Context context, int resourceId) {
	        return loadBitmapSafety(context, resourceId, 1);
	    }
		
		// Retries with a larger sample size on OutOfMemoryError, up to 4
		private Bitmap loadBitmapSafety(Context context, int resourceId, int sample) {

	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inSampleSize = sample;

	        try {
	            return BitmapFactory.decodeResource(context.getResources(), resourceId, options);

	        } catch (OutOfMemoryError outOfMemoryError) {

	            // An inSampleSize of 2 decodes at half width and height, a quarter of the pixels;
	            // giving up at 4 leads shareImage to the text-only share. Any other exception
	            // returns null without a retry.
	            if (sample == 4) return null;
	            return loadBitmapSafety(context, resourceId, sample + 1);

	        } catch (Exception e) {
	            return null;
	        }

	    }

		
		private void shareWithImg(Context context, Bitmap imgShare) {
			
			final String dirPath;
			
			try {
				// getExternalFilesDir returns null when shared storage is unavailable, so toString
				// throws; the toast is posted to the main looper because this code runs on a
				// background thread.
				dirPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
			} catch (NullPointerException e) {
				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "An error occured, please try later", Toast.LENGTH_LONG).show());
				return;
			}
			
			final File dir = new File(dirPath);
				
			boolean doSave = true;
	        if (!dir.exists()) {
	            // If the directory cannot be created, nothing is written or shared and no message
	            // is shown.
	            doSave = dir.mkdirs();
	        }
	        
	        if (doSave) {
	        	
	        	// The same file name is used every time, so each share overwrites the previous
	        	// JPEG.
	        	final File file = new File(dir, Constants.SHARE_JPG);
	        	
	        	try (OutputStream fOut = new FileOutputStream(file)) {
					// Quality 100 is the maximum JPEG quality; try-with-resources closes the
					// stream, and a write failure ends the share without opening the chooser.
					imgShare.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
	        	
	        	// The authority must match a FileProvider declared in the manifest, or
	        	// getUriForFile throws IllegalArgumentException.
	        	Uri uri = FileProvider.getUriForFile(context, "com.dorridor.dubainight.provider", file);
		        
		        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.setType("image/*");
		        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		        
		        // The store link prefix plus this package name, appended after the share text and
		        // a space.
		        final String url = Constants.GP_ADDITIONAL_LINK + context.getPackageName();
		        final String text = context.getResources().getString(R.string.share_text) + " " + url;

				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
	        }
			
		}
		
		private void shareWithoutImg(Context context) {
			
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.setType("text/plain");
	        
	        final String url = Constants.GP_ADDITIONAL_LINK + context.getPackageName();
	        final String text = context.getResources().getString(R.string.share_text) + " " + url;
	        
	        // On the text-only path, the subject is the app name and the body is the share text
	        // and store link.
	        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
	        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
	 
	        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
			
		}
		
	}
}
