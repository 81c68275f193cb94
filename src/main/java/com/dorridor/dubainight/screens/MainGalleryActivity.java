/*
 * Hosts the image gallery screen: it lays out a toolbar, an adaptive banner and a GalleryFragment,
 * and shows an interstitial ad on entry and on back press when a connected network is active.
 * Image taps come back through imageClickListener and become a PreviewActivity launch carrying the
 * tapped position and side. The options menu leads to a rate dialog, the settings screen or an app
 * share. Sharing runs in ShareImageTask. It shows a WaitDialog on the UI thread, decodes a
 * drawable off that thread, and writes it as a JPEG to app-specific external storage. It then
 * offers the file through a FileProvider URI, or falls back to a text-only share when decoding
 * fails.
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class MainGalleryActivity extends AppCompatActivity implements ImageClickListener{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setUpToolbar and setUpBanner, which look up their views in this layout.
        setContentView(R.layout.main_gallery_activity);
        // The interstitial is requested only when a connected network is active, so an offline
        // start skips it.
        if(isNetworkAvailable()){
            Ads.showInterstitialAd();
        }
        setUpToolbar();
        setUpBanner();
        // A recreated activity gets its gallery back from the fragment manager.
        if(savedInstanceState == null){
            createGalleryFragment();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to mark the selection consumed; any other id goes to the
        // superclass.
        switch(item.getItemId()){
            case R.id.actionRate: {
                rate();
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

    @Override
    public void onBackPressed(){
        // super.onBackPressed may pop the Gallery back-stack entry, but finish() follows
        // unconditionally, so one back press always closes the activity.
        super.onBackPressed();
        finish();
        // The interstitial is requested after finish() has been called, and only with a connected
        // network.
        if(isNetworkAvailable()){
            Ads.showInterstitialAd();
        }
    }

    @Override
    public void imageClickListener(int position, int rightOrLeft){
        // Passes the tapped image's position and side on unchanged.
        createPreviewWallpaperActivity(position, rightOrLeft);
    }

    private void setUpBanner(){
        final RelativeLayout adContainer = findViewById(R.id.bannerGallery);
        // The banner is built in code and added to the bannerGallery container, which must be a
        // RelativeLayout.
        final AdView mAdView = new AdView(getApplicationContext());
        mAdView.setAdSize(getAdSize());
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainer.addView(mAdView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        // loadAd needs the ad size and ad unit id already set, so the setters above must stay
        // before it.
        mAdView.loadAd(adRequest);
    }

    /**
     * Converts the default display's width from pixels to density-independent units and asks for
     * an anchored adaptive banner of that width in the current orientation; for example 1080 px at
     * density 2.625 gives (int) 411.43 = 411 dp.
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
     * Adds the gallery into fragment_container and records the transaction under the back-stack
     * name Gallery.
     */
    private void createGalleryFragment(){
        GalleryFragment galleryFragment = new GalleryFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, galleryFragment).addToBackStack("Gallery").commit();

    }

    /**
     * Extras are read back by key, so a reader of this intent must use the names ImagePosition and
     * ImageRightOrLeft.
     */
    private void createPreviewWallpaperActivity(int position, int rightOrLeft){
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("ImagePosition", position);
        intent.putExtra("ImageRightOrLeft", rightOrLeft);
        startActivity(intent);
    }

    private void setUpToolbar(){
        final Toolbar toolbar = findViewById(R.id.toolbarMA);

        // A layout without toolbarMA leaves the activity with no support action bar set and no
        // up-navigation handler.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // getSupportActionBar() is non-null here because setSupportActionBar was just given a
            // toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Up navigation acts exactly like the back key, including finish() and the
                    // interstitial.
                    onBackPressed();
                }
            });
        }

    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    private boolean isNetworkAvailable(){
        final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void openSettings(){
        openSettingsActivity();
    }

    private void rate(){
        RateDialog rateDialog = new RateDialog();
        rateDialog.show(getSupportFragmentManager(), "RateDialog");
    }

    private void openSettingsActivity(){
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void shareApp(){
        share();
    }

    private void share(){
        // Each share gets a new WaitDialog and a new task, since an AsyncTask instance can be
        // executed only once.
        ShareImageTask shareTask = new ShareImageTask(this, new WaitDialog());
        shareTask.execute();
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity; the activity is
     * reached only through activityReference.
     */
    private static class ShareImageTask extends AsyncTask<Void, Void, Void>{

        private WeakReference<MainGalleryActivity> activityReference;
        private WeakReference<WaitDialog> waitDialogReference;
        /**
         * Plain field filled from the weak reference right after it is created; onPreExecute shows
         * this dialog and onPostExecute dismisses it.
         */
        private WaitDialog waitDialog;

        ShareImageTask(MainGalleryActivity activity, WaitDialog waitDialog){
            activityReference = new WeakReference<>(activity);
            waitDialogReference = new WeakReference<>(waitDialog);
            this.waitDialog = waitDialogReference.get();
        }

        @Override
        protected void onPreExecute(){
            // Runs on the UI thread before doInBackground, so the dialog is up while the image is
            // decoded and written.
            final MainGalleryActivity activity = activityReference.get();
            waitDialog.show(activity.getSupportFragmentManager(), "WaitDialog");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread, so decoding and the file write do not block the screen.
            shareImage();

            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            // Runs on the UI thread after doInBackground returns, whether the share completed,
            // fell back to text or stopped early.
            waitDialog.dismiss();
        }

        private void shareImage(){
            final MainGalleryActivity activity = activityReference.get();
            // The img_0 drawable is the image shared each time; a null result from the loader
            // selects the text-only share.
            final Bitmap bitmap = loadBitmapSafety(activity, R.drawable.img_0);

            if(bitmap != null){
                shareWithImg(activity, bitmap);
            }
            else{
                shareWithoutImg(activity);
            }
        }

        private Bitmap loadBitmapSafety(Context context, int fileIdentifier){
            // Starts at sample size 1, which is full resolution.
            return loadBitmapSafety(context, fileIdentifier, 1);
        }

        // On OutOfMemoryError retries with a larger sample size, giving up at 4
        private Bitmap loadBitmapSafety(Context context, int fileIdentifier, int inSampleSize){
            final BitmapFactory.Options options = new BitmapFactory.Options();

            // Example: if every attempt runs out of memory, sample sizes 1, 2, 3 and 4 are tried
            // in turn and the fourth failure returns null; a success at any step returns that
            // bitmap.
            options.inSampleSize = inSampleSize;

            try{
                // decodeResource can itself return null when the resource cannot be decoded, which
                // leads to the same text-only path as the catches.
                return BitmapFactory.decodeResource(context.getResources(), fileIdentifier, options);
            }
            catch (OutOfMemoryError ex){
                if (inSampleSize == 4)
                    return null;
                else
                    return loadBitmapSafety(context, fileIdentifier, inSampleSize + 1);
            }
            catch (Exception ex){
                // Any other exception gives null at once, without a retry.
                return null;
            }
        }

        private void shareWithImg(Context context, Bitmap bitmap){
            final String path;
            try{
                // getExternalFilesDir returns null when external storage is unavailable, and
                // toString() then throws the exception caught below.
                path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
            }
            catch(NullPointerException ex){
                // A Toast needs a Looper thread, so the message is posted to the main looper from
                // this worker thread; in this branch nothing is shared.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "An error occured, please try later", Toast.LENGTH_LONG).show());
                return;
            }
            final File file = new File(path);

            // Continues only if the Pictures directory exists or can be created; otherwise the
            // method ends with no share and no message.
            if(file.exists() || file.mkdirs()){
                // The file name is fixed, so every share overwrites the previous JPEG.
                final File myWallpaper = new File(file, Constants.SHARE_JPG);

                // try-with-resources closes the stream even when compress or flush throws.
                try (final OutputStream out = new FileOutputStream(myWallpaper))
                {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A failed write ends the share with only a logged stack trace.
                    return;
                }
                // The authority must match a FileProvider declared for this app whose paths cover
                // the external Pictures directory, or getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, "com.dorridor.dubainight.provider", myWallpaper);
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                // The body is share_text, one space, then GP_ADDITIONAL_LINK followed by this
                // app's package name.
                String link = Constants.GP_ADDITIONAL_LINK + context.getPackageName();
                intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_text) + " " + link);
                // createChooser makes the system picker appear each time instead of a remembered
                // default app.
                context.startActivity(Intent.createChooser(intent,
                        context.getResources().getString(R.string.share)));

            }
        }

        /**
         * Used when no bitmap is available; it sends plain text with the app name as subject and
         * the same share_text plus link as body.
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
