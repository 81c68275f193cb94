/*
 * Runs the app's start screen. It sets up a toolbar and an adaptive banner and shows an obligatory
 * interstitial when a connected network is active. It also makes the privacy policy and terms
 * texts respond to link taps, and opens MainGalleryActivity from either the icon or the continue
 * button. The options menu offers rating, settings and app sharing. Sharing uses a private
 * ShareImageTask, which shows a WaitDialog, decodes the img_0 drawable off the UI thread, saves it
 * as a JPEG in app-specific external storage and sends it through a FileProvider URI, or sends
 * text only when decoding fails.
 */
package com.dorridor.dubainight.screens;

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
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class MainMenuActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setUpToolbar, setUpBanner and the findViewById calls, which all look up
        // views in this layout.
        setContentView(R.layout.activity_main_menu);
        setUpToolbar();
        setUpBanner();
        if(isNetworkAvailable()){
            // Uses the obligatory variant of the interstitial, still only when a connected network
            // is active.
            Ads.showObligatoryInterstitialAd();
        }

        ((TextView) findViewById(R.id.privacyPolicy)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.termsOfUse)).setMovementMethod(LinkMovementMethod.getInstance());

        // The icon and btnContinue both lead to the same gallery launch.
        findViewById(R.id.icon).setOnClickListener(v -> openGallery());

        findViewById(R.id.btnContinue).setOnClickListener(v -> openGallery());
    }

    /**
     * Builds the banner in code and adds it to bannerMainMenu, which must be a RelativeLayout;
     * size and ad unit id are set before loadAd, which needs both.
     */
    private void setUpBanner(){
        final RelativeLayout adContainer = findViewById(R.id.bannerMainMenu);
        final AdView mAdView = new AdView(getApplicationContext());
        mAdView.setAdSize(getAdSize());
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainer.addView(mAdView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Banner width is the screen width in dp, pixels divided by density and truncated; for example
     * 720 px at density 2.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * it returns false.
     */
    private boolean isNetworkAvailable(){
        final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed(){
        // Only finish() is called, without super.onBackPressed(), so the back key closes this
        // screen directly.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true to consume the click; any other id goes to the superclass.
        switch(item.getItemId()){
            case R.id.actionRate: {
                startRate();
                return true;
            }
            case R.id.actionSettings: {
                openSettings();
                return true;
            }
            case R.id.actionShare: {
                shareApp();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        } 
    }

    private void setUpToolbar(){
        final Toolbar toolbar = findViewById(R.id.toolbar_main_menu);

        // Without toolbar_main_menu no support action bar is set; no up button is enabled here in
        // either case.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    private void openSettings(){
        openSettingsActivity();
    }

    private void openGallery(){
        openMainGalleryActivity();
    }

    private void startRate(){
        final RateDialog rateDialog = new RateDialog();
        rateDialog.show(getSupportFragmentManager(), "RateDialog");
    }

    private void openSettingsActivity(){
        final Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void openMainGalleryActivity(){
        final Intent intent = new Intent(this, MainGalleryActivity.class);
        // Started without finish(), so this activity stays beneath the gallery and leaving the
        // gallery comes back here.
        startActivity(intent);
    }

    private void shareApp(){
        share();
    }

    private void share(){
        // A new WaitDialog and task are made for every share, as an AsyncTask instance can be
        // executed only once.
        final ShareImageTask shareTask = new ShareImageTask(this, new WaitDialog());
        shareTask.execute();
    }

    /**
     * Static nested class that reaches the activity only through a WeakReference.
     */
    private static class ShareImageTask extends AsyncTask<Void, Void, Void>{

        private WeakReference<MainMenuActivity> activityReference;
        private WeakReference<WaitDialog> waitDialogReference;
        /**
         * Strong copy of the dialog, taken from the weak reference at construction; onPreExecute
         * shows it and onPostExecute dismisses it.
         */
        private WaitDialog waitDialog;

        ShareImageTask(MainMenuActivity activity, WaitDialog waitDialog){
            activityReference = new WeakReference<>(activity);
            waitDialogReference = new WeakReference<>(waitDialog);
            this.waitDialog = waitDialogReference.get();
        }

        @Override
        protected void onPreExecute(){
            final MainMenuActivity activity = activityReference.get();
            // Runs on the UI thread before the background work and shows the dialog through the
            // activity's fragment manager.
            waitDialog.show(activity.getSupportFragmentManager(), "WaitDialog");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread so that decoding and the file write stay off the UI thread.
            shareImage();

            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            // Runs on the UI thread after doInBackground, whether the share completed, fell back
            // to text or stopped early.
            waitDialog.dismiss();
        }

        private void shareImage(){
            final MainMenuActivity activity = activityReference.get();
            // A null bitmap means decoding failed, and only then is the text-only share used.
            final Bitmap bitmap = loadBitmapSafety(activity, R.drawable.img_0);

            if(bitmap != null){
                shareWithImg(activity, bitmap);
            }
            else{
                shareWithoutImg(activity);
            }
        }

        private Bitmap loadBitmapSafety(Context context, int fileIdentifier){
            return loadBitmapSafety(context, fileIdentifier, 1);
        }

        // On OutOfMemoryError retries with a larger sample size, giving up at 4
        private Bitmap loadBitmapSafety(Context context, int fileIdentifier, int inSampleSize){
            final BitmapFactory.Options options = new BitmapFactory.Options();

            // Example: if every attempt runs out of memory, sample sizes 1, 2, 3 and 4 are tried
            // and the fourth failure returns null.
            options.inSampleSize = inSampleSize;

            try{
                return BitmapFactory.decodeResource(context.getResources(), fileIdentifier, options);
            }
            catch (OutOfMemoryError ex){
                if (inSampleSize == 4)
                    return null;
                else
                    return loadBitmapSafety(context, fileIdentifier, inSampleSize + 1);
            }
            catch (Exception ex){
                // Errors other than running out of memory give null at once, without a retry.
                return null;
            }
        }

        private void shareWithImg(Context context, Bitmap bitmap){
            final String path;
            try{
                // getExternalFilesDir returns null when external storage is unavailable, which
                // makes toString() throw the exception caught below.
                path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
            }
            catch(NullPointerException ex){
                // This runs on the worker thread, so the Toast is posted to the main looper and
                // the share is abandoned.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "An error occured, please try later", Toast.LENGTH_LONG).show());
                return;
            }
            final File file = new File(path);

            // If the directory neither exists nor can be created, the method returns with no
            // message.
            if(file.exists() || file.mkdirs()){
                // The name comes from Constants and is the same each time, so every share
                // overwrites the same file.
                final File myWallpaper = new File(file, Constants.SHARE_JPG);

                try (final OutputStream out = new FileOutputStream(myWallpaper))
                {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A write failure is only logged, and no chooser is shown.
                    return;
                }
                // The authority must match the app's FileProvider declaration and the file must
                // lie under one of its configured paths, or IllegalArgumentException is thrown.
                Uri uri = FileProvider.getUriForFile(context, "com.dorridor.dubainight.provider", myWallpaper);
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                String link = Constants.GP_ADDITIONAL_LINK + context.getPackageName();
                // The body is share_text, a space, then GP_ADDITIONAL_LINK followed by the package
                // name.
                intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_text) + " " + link);
                context.startActivity(Intent.createChooser(intent,
                        context.getResources().getString(R.string.share)));

            }
        }

        /**
         * Text-only share with the app name as subject, used when no bitmap could be decoded.
         */
        private void shareWithoutImg(Context context){
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String link = Constants.GP_ADDITIONAL_LINK + context.getPackageName();
            String message = context.getResources().getString(R.string.share_text) + " " + link;
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, message);
            context.startActivity(Intent.createChooser(intent,
                    context.getResources().getString(R.string.share)));
        }

    }

}
