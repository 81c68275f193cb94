/*
 * Shows the exit screen: an adaptive banner, a toolbar menu and, when a network connection is up,
 * an interstitial ad. Main Menu and Back both start MainMenuActivity and then finish this screen;
 * Exit only finishes it. The menu opens rating, settings or sharing. Sharing runs ShareImageTask,
 * which shows a wait dialog and loads a drawable off the main thread. It then sends either an
 * image share through a FileProvider URI or a text-only share, each carrying the store link to
 * this app.
 */
package com.dorridor.dubainight.screens;

import android.annotation.SuppressLint;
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.ads.Ads;
import com.dorridor.dubainight.preferences.Constants;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class ExitActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        setUpBanner();

        setUpToolbar();

        if (isNetworkAvailable()) {
            // Ignores the Ads skip counter; it still shows nothing unless the shared ad was
            // created and has loaded.
            Ads.showObligatoryInterstitialAd();
        }

        RelativeLayout btnMainMenu = findViewById(R.id.btnMainMenu);
        // Reuses onBackPressed, so this button and the Back key behave the same.
        btnMainMenu.setOnClickListener(v -> onBackPressed());

        RelativeLayout btnExit = findViewById(R.id.btnExit);
        btnExit.setOnClickListener(v -> exit());
    }


    private void setUpBanner() {

        // The banner is built in code and added to this container rather than declared in the
        // layout.
        RelativeLayout adContainer = findViewById(R.id.bannerExit);
        AdView mAdView = new AdView(getApplicationContext());
        mAdView.setAdSize(getAdSize());

        mAdView.setAdUnitId(Constants.BANNER_ID);
        adContainer.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to density-independent width. Example: 1080 px at density 2.625 gives
        // 411 after truncation, and that is the width passed for the anchored adaptive banner.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }



    @Override
    public void onBackPressed() {
        // The main menu is started before finish, so leaving lands on a new main menu screen
        // instead of returning to the previous activity in the stack.
        openMainMenu();

        exit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.actionRate:
                startRate();
                return true;

            case R.id.actionShare:
                shareApp();
                return true;

            case R.id.actionSettings:
                openSettings();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setUpToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar_main_menu);
        // If the layout has no toolbar with this ID, the action bar setup is skipped and nothing
        // throws.
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
        }
    }


    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void openMainMenu() {
        Intent intent = new Intent(this, MainMenuActivity.class);
        startActivity(intent);
    }

    private void exit() {
        finish();
    }


    private void startRate() {
        new RateDialog().show(getSupportFragmentManager(), "RateDialog");
    }


    private void shareApp() {
        share();
    }

    private void share() {
        // A new task and a new WaitDialog are made for each share, because an AsyncTask instance
        // can be executed only once.
        new ShareImageTask(this, new WaitDialog()).execute();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * Holds the activity and the dialog through weak references so a running share does not keep
     * the activity reachable. AsyncTask calls the steps in order: onPreExecute on the main thread,
     * doInBackground on a worker thread, then onPostExecute on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private static class ShareImageTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<ExitActivity> activityReference;
        private WeakReference<WaitDialog> waitDialogReference;

        /**
         * Also holds the dialog strongly, so it stays reachable for the dismiss in onPostExecute;
         * the weak reference alone would not keep it.
         */
        private WaitDialog waitDialog;

        ShareImageTask(ExitActivity activity, WaitDialog waitDialog) {
            activityReference = new WeakReference<>(activity);
            waitDialogReference = new WeakReference<>(waitDialog);
            this.waitDialog = waitDialogReference.get();

        }

        @Override
        protected void onPreExecute() {
            ExitActivity activity = activityReference.get();

            // Runs before doInBackground, so the wait dialog is up while the image decodes.
            waitDialog.show(activity.getSupportFragmentManager(), "WaitDialog");
        }

        @Override
        protected Void doInBackground(Void... values) {

            // Runs on a worker thread. The share activity is started from here too, and the error
            // Toast is posted back to the main looper.
            shareImage();

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs after shareImage returns, including after its early returns on errors, so the
            // dialog always closes.
            waitDialog.dismiss();
        }


        private void shareImage() {

            ExitActivity activity = activityReference.get();

            // A null result comes from a decode failure, or from running out of memory at every
            // sample size. In that case a text-only share is sent instead.
            Bitmap image = loadBitmapSafety(activity, R.drawable.img_0);

            if (image != null) {
                shareWithImg(activity, image);
            } else {
                shareWithoutImg(activity);
            }
        }


        /**
         * Loads the bitmap from the given resource, downsampling it on OutOfMemoryError
         *
         * @param context       Context
         * @param imageResource int
         * @return Bitmap
         */
        private Bitmap loadBitmapSafety(Context context, int imageResource) {
            // Starts at full resolution, sample size 1.
            return loadBitmapSafety(context, imageResource, 1);
        }


        private Bitmap loadBitmapSafety(Context context, int imageResource, int sampleSize) {

            Bitmap bmp = null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;

            try {
                bmp = BitmapFactory.decodeResource(context.getResources(), imageResource, options);
            } catch (OutOfMemoryError e) {
                // Each OutOfMemoryError retries with the sample size raised by one, so sizes 1, 2,
                // 3 and 4 are tried in turn. An error at size 4 gives null.
                if (sampleSize == 4)
                    return null;
                else
                    return loadBitmapSafety(context, imageResource, ++sampleSize);
            } catch (Exception e) {
                // Any other exception, such as a missing resource, also gives null and leads to
                // the text-only share.
                return null;
            }

            return bmp;
        }


        /**
         * Method for sharing an image including description and app-link
         */
        private void shareWithImg(Context context, Bitmap image) {
            String path;

            try {
                // getExternalFilesDir returns null when shared storage is not available; toString
                // on that null throws the NullPointerException caught below.
                path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
            } catch (NullPointerException e) {
                // Posted to the main looper because this method runs on the task's worker thread,
                // where a Toast cannot be shown directly.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "An error occured, please try later", Toast.LENGTH_LONG).show());
                return;
            }

            File dir = new File(path);
            boolean doSave = true;

            if (!dir.exists()) {
                // If the directory cannot be created, doSave stays false and the method ends
                // without sharing and without a message.
                doSave = dir.mkdirs();
            }

            if (doSave) {
                // The file name is fixed, so each share overwrites the previous image.
                File file = new File(dir, Constants.SHARE_JPG);

                try (OutputStream fOut = new FileOutputStream(file)) {
                    image.compress(Bitmap.CompressFormat.JPEG, 100, fOut); // saving the Bitmap to a file as a JPEG with 100% quality
                    fOut.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If writing fails, the method returns without sharing anything.
                    return;
                }

                // FileProvider.getUriForFile throws IllegalArgumentException when no provider with
                // this authority covers the file's directory, and nothing catches it here.
                Uri mUri = FileProvider.getUriForFile(context, "com.dorridor.dubainight.provider", file);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, mUri);

                // Appends the package name to the web store prefix so the link opens this app's
                // store page.
                String link = Constants.GP_ADDITIONAL_LINK + context.getPackageName();

                sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_text) + " " + link);

                context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share)));
            }
        }


        /**
         * Method for sharing only text (without image)
         */
        private void shareWithoutImg(Context context) {

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            // The text-only share also gets a subject, the app name, which the image share does
            // not set.
            sharingIntent.setType("text/plain");

            String shareTitle = context.getResources().getString(R.string.app_name);
            String shareText = context.getResources().getString(R.string.share_text);
            String shareLink = Constants.GP_ADDITIONAL_LINK + context.getPackageName();

            shareText = shareText + " " + shareLink;

            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share)));
        }
    }

}
