/*
 * Runs a settings screen that, when a network is connected, requests a required interstitial as
 * soon as its layout is set, then adds a toolbar, an adaptive banner and a PreferencesFragment.
 * Back and the toolbar up arrow both open ExitActivity and finish this screen, except while the
 * loading overlay is up after showInterstitialAd. Restoring defaults resets the fragment and
 * requests an interstitial at once. Sharing runs in a background task that decodes a drawable,
 * writes it as a JPEG to app-specific external storage and opens a chooser, falling back to a
 * text-only share. Picking a background saves its position to shared preferences and closes the
 * list dialog through the listener stored when it opened.
 */
package com.dorridor.dubainight.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.ads.Ads;
import com.dorridor.dubainight.preferences.AppsPrefs;
import com.dorridor.dubainight.preferences.Constants;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class SettingsActivityForDoubleTap extends AppCompatActivity
                                          implements PreferencesClickListener,
                                          RSDialogClickListener,
                                          BackgroundsListClickListener,
                                          GDPR_DlgListener
{
    /**
     * onPreExecute and onPostExecute run on the main thread, where the wait dialog is shown and
     * dismissed; doInBackground runs on a worker thread and does the decoding, file writing and
     * intent launch.
     */
    private static class ShareImageTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Weak so that a share still running does not keep the activity reachable after it
         * finishes.
         */
        private WeakReference<SettingsActivityForDoubleTap> activityReference;
        private WeakReference<WaitDialog> waitDialogReference;
        /**
         * The same dialog, read once from the weak reference in the constructor and used for both
         * show and dismiss.
         */
        private WaitDialog waitDialog;

        ShareImageTask(SettingsActivityForDoubleTap settingsActivity, WaitDialog waitDialog)
        {
            activityReference = new WeakReference<>(settingsActivity);
            waitDialogReference = new WeakReference<>(waitDialog);
            this.waitDialog = waitDialogReference.get();
        }

        @Override
        protected void onPreExecute()
        {
            SettingsActivityForDoubleTap activity = activityReference.get();
            // Shown before the background work starts and dismissed in onPostExecute whichever
            // share path was taken.
            waitDialog.show(activity.getSupportFragmentManager(), "WaitDialog");
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            shareImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            waitDialog.dismiss();
        }

        private void shareImage()
        {
            SettingsActivityForDoubleTap activity = activityReference.get();
            // A null bitmap, from a failed decode or repeated out-of-memory, selects the text-only
            // share below.
            Bitmap image_bitmap = loadBitmapSafety(activity, R.drawable.img_0);
            if (image_bitmap != null)
                shareWithImg(activity, image_bitmap);
            else
                shareWithoutImg(activity);
        }

        private Bitmap loadBitmapSafety(final Context context, final int resources_id)
        {
            // Starts at sample size 1, which is full resolution.
            return loadBitmapSafety(context, resources_id, 1);
        }

        // On out-of-memory, retries with a larger sample size, giving up at 4.
        private Bitmap loadBitmapSafety(final Context context,
                                        final int resources_id,
                                        final int inSampleSize)
        {
            Bitmap bitmap = null;
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of n keeps about one pixel in n along each side; the decoder rounds
            // down to a power of two, so 3 behaves like 2.
            options.inSampleSize = inSampleSize;

            try {
                // decodeResource returns null when the resource cannot be decoded, and that null
                // is returned unchanged.
                bitmap = BitmapFactory.decodeResource(context.getResources(), resources_id, options);
            } catch (OutOfMemoryError oome) {
                // Trace: out-of-memory at 1 retries at 2, then 3, then 4. A failure at 4 returns
                // null, so at most four decode attempts are made.
                if (inSampleSize == 4)
                    return null;
                else
                    bitmap = loadBitmapSafety(context, resources_id, inSampleSize + 1);
            } catch (Exception e) {
                // Any other exception also yields null, which leads to the text-only share.
                bitmap = null;
            }
            return bitmap;
        }

        private void shareWithImg(final Context context, final Bitmap image_bitmap)
        {
            String external_dir_path;
            try {
                // getExternalFilesDir returns null when shared storage is not available, and
                // toString on it throws the NullPointerException caught below.
                external_dir_path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
            } catch (NullPointerException e) {
                // This runs on the worker thread, so the toast is posted to the main looper. The
                // share then ends with no text fallback.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "An error occured, please try later", Toast.LENGTH_LONG).show());
                return;
            }

            final File external_dir_file = new File(external_dir_path);
            if (!external_dir_file.exists()) {
                // If the pictures directory cannot be created, the method returns and nothing is
                // shared and no message is shown.
                boolean dir_created = external_dir_file.mkdirs();
                if (!dir_created)
                    return;
            }

            // Always the same file name, so each share overwrites the previous image.
            final File share_image_file = new File(external_dir_file, Constants.SHARE_JPG);
            try (OutputStream outputStream = new FileOutputStream(share_image_file)) {
                // JPEG at quality 100. Try-with-resources closes the stream, and any write failure
                // is logged and ends the share.
                image_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws IllegalArgumentException.
            final Uri uri = FileProvider.getUriForFile(context,
                                                       "com.dorridor.dubainight.provider",
                                                       share_image_file);
            final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The link is the constant prefix plus this app's package name, appended to the share
            // text after a space.
            final String app_link = Constants.GP_ADDITIONAL_LINK +
                                    context.getPackageName();
            sharingIntent.putExtra(Intent.EXTRA_TEXT,
                                    context.getResources().getString(R.string.share_text) 
                                           + " " + app_link);
            // The chooser asks the user to pick a target app every time and is titled with the
            // share string.
            context.startActivity(Intent.createChooser(sharingIntent,
                                                       context.getResources().getString(R.string.share)));
        }

        private void shareWithoutImg(final Context context)
        {
            // Plain-text share with the app name as subject and the same text and link as the
            // image share.
            final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            final String app_link = Constants.GP_ADDITIONAL_LINK +
                                    context.getPackageName();
            final String share_text = context.getResources().getString(R.string.share_text) + 
                                      " " + app_link;
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                                   context.getResources().getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, share_text);
            context.startActivity(Intent.createChooser(sharingIntent,
                                                       context.getResources().getString(R.string.share)));
        }
    }

    /**
     * How long the loading overlay stays visible before the interstitial is requested.
     */
    private static final int LOADING_AD_DELAY_IN_MILLIS = 1000;
    private LinearLayout preferencesLoadingScreen;
    /**
     * True from a successful showInterstitialAd until the runnable runs; while true, back presses
     * are ignored.
     */
    private boolean isLoading = false;
    /**
     * Created in onCreate on the main thread, so the runnable runs on the main thread.
     */
    private Handler mHandler;
    private Runnable runnable;
    /**
     * The PreferencesFragment added in onCreate, asked to restore defaults once the user confirms.
     */
    private SettingsActivityRestoreDataListener settingsActivityRestoreDataListener;
    /**
     * Null until openBackgroundsList runs; setBackgroundFromList needs it set.
     */
    private BLR_CloseListener blrCloseListener;
    private RadioButton radioBtnBLR;
    private int backgroundPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preferences_layout);

        // Requested right after setContentView and before the toolbar, banner and fragment are set
        // up, and only when a network is connected.
        if (isNetworkAvailable())
            Ads.showObligatoryInterstitialAd();

        setUpToolbar();
        setUpBanner();

        final PreferencesFragment preferencesFragment = new PreferencesFragment();
        settingsActivityRestoreDataListener = preferencesFragment;
        // Uses the platform fragment manager, while the dialogs below use the support manager.
        getFragmentManager().beginTransaction()
                            .replace(R.id.frame_layout_preferences_container, preferencesFragment)
                            .commit();

        // May be null if the layout lacks this view, so every use checks for null first.
        preferencesLoadingScreen = findViewById(R.id.preferencesLoadingScreen);

        mHandler = new Handler();
        // After the delay this runnable requests the interstitial if online, hides the overlay and
        // clears isLoading.
        runnable = new Runnable() {
            @Override
            public void run()
            {
                if (isNetworkAvailable())
                    Ads.showInterstitialAd();

                if (preferencesLoadingScreen != null)
                    preferencesLoadingScreen.setVisibility(View.GONE);
                isLoading = false;
                // Drops any further posts of this runnable queued by repeated showInterstitialAd
                // calls, so the sequence finishes once.
                mHandler.removeCallbacks(runnable);
            }
        };
    }

    @Override
    public void onBackPressed()
    {
        // Back is swallowed while the overlay is up, so the screen cannot close before the delayed
        // ad request runs.
        if (isLoading)
            return;

        // Instead of returning to the previous screen, back opens ExitActivity and finishes this
        // one.
        startActivity(new Intent(this, ExitActivity.class));
        finish();
    }

    private void setUpBanner()
    {
        final RelativeLayout banner_stub = findViewById(R.id.bannerSettings);
        // Sized from the current screen width before being added to the banner container and
        // loaded.
        final AdView banner_ad = new AdView(getApplicationContext());
        AdSize adSize = getAdSize();
        banner_ad.setAdSize(adSize);
        banner_ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        banner_stub.addView(banner_ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        banner_ad.loadAd(adRequest);
    }

    private AdSize getAdSize()
    {
        final Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Converts pixels to dp: for example 720 px at density 2.0 gives 360.
        int adWidth = (int)(adWidthPixels / density);
        // The library picks the banner height for that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void openGP()
    {
        moreWallpapers();
    }

    @Override
    public void rateApp()
    {
        rate();
    }

    @Override
    public void shareApp()
    {
        shareApplication();
    }

    @Override
    public void openLicenceDialog()
    {
        final LicenceDialog licenceDialog = new LicenceDialog();
        licenceDialog.show(getSupportFragmentManager(), "LicenceDialog");
    }

    @Override
    public void openTermsOfServices()
    {
        go2TermsOfServices();
    }

    @Override
    public void openPrivacyPolicy()
    {
        go2PrivacyPolicy();
    }

    @Override
    public void restoreSettings()
    {
        // Defaults are restored only after this dialog calls back agreeToRestoreSettings.
        final RestoreSettingsDialog restoreSettingsDialog = new RestoreSettingsDialog();
        restoreSettingsDialog.show(getSupportFragmentManager(), "RestoreSettingsDialog");
    }

    @Override
    public void agreeToRestoreSettings()
    {
        settingsActivityRestoreDataListener.restoreDefaultSettings();
        // Requested at once through Ads, with no overlay, delay or back blocking.
        Ads.showInterstitialAd();
    }

    @Override
    public void openBackgroundsList()
    {
        final BackgroundsListDialog backgroundsListDialog = new BackgroundsListDialog();
        // Kept so that setBackgroundFromList can close this dialog after a pick.
        blrCloseListener = backgroundsListDialog;
        backgroundsListDialog.show(getSupportFragmentManager(), "BackgroundsListDialog");
    }

    @Override
    public void showInterstitialAd()
    {
        // With no interstitial object nothing happens, and isLoading stays false.
        if (Ads.getInterstitialAd() == null)
            return;

        // Only when an ad is available and loaded does the overlay appear, back get blocked and
        // the runnable get posted for 1000 ms later.
        if (Ads.isInterstitialAdAvailable() && Ads.getInterstitialAd().isLoaded()) {
            isLoading = true;
            if (preferencesLoadingScreen != null)
                preferencesLoadingScreen.setVisibility(View.VISIBLE);
            mHandler.postDelayed(runnable, LOADING_AD_DELAY_IN_MILLIS);
        }
    }

    @Override
    public void openWithdrawConsentDlg()
    {
        final GDPR_Dlg gdprDlg = new GDPR_Dlg();
        gdprDlg.show(getSupportFragmentManager(), "GDPR_Dlg");
    }

    @Override
    public void withdrawClickBtnOk()
    {
        AppsPrefs.resetFTUE(getApplicationContext());
    }

    @Override
    public void chooseBackgroundFromList(RadioButton rbBLR, int position)
    {
        radioBtnBLR = rbBLR;
        backgroundPosition = position;
        // Both fields must be stored first, because setBackgroundFromList reads them.
        setBackgroundFromList();
    }

    private void setUpToolbar()
    {
        final Toolbar toolbar = findViewById(R.id.toolbarPL);

        // The action bar is set up only when the layout has this toolbar, and setSupportActionBar
        // makes getSupportActionBar non-null.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.settings));

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The up arrow goes through onBackPressed, so it also leads to ExitActivity
                    // and is ignored while loading.
                    onBackPressed();
                }
            });
        }
    }

    private void setBackgroundFromList()
    {
        // The radio button is checked before the dialog closes.
        radioBtnBLR.setChecked(true);

        final SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(
                "LiveWallpaperPrefs",
                MODE_PRIVATE).edit();
        // Stored as a string, e.g. position 3 becomes "3"; apply writes to disk asynchronously.
        editor.putString("prefs_background", String.valueOf(backgroundPosition)).apply();

        // Needs openBackgroundsList to have run first, otherwise blrCloseListener is null.
        blrCloseListener.closeBackgroundListDialog();
    }

    private void rate()
    {
        final RateDialog rateDialog = new RateDialog();
        rateDialog.show(getSupportFragmentManager(), "RateDialog");
    }

    private void shareApplication()
    {
        share();
    }

    private void share()
    {
        // A new wait dialog and task are made for each share request.
        WaitDialog waitDialog = new WaitDialog();
        ShareImageTask shareImageTask = new ShareImageTask(
                SettingsActivityForDoubleTap.this,
                waitDialog);
        shareImageTask.execute();
    }

    private boolean isNetworkAvailable()
    {
        final Context context = getApplicationContext();
        final ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);

        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True only when there is an active network and it is connected; a null active network
        // counts as offline.
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    private void moreWallpapers()
    {
        try {
            // If no app handles the first link, the second is opened; a failure on the second is
            // not caught.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GP_MORE_APPS_MAIN_LINK)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                                     Uri.parse(Constants.GP_MORE_APPS_ADDITIONAL_LINK)));
        }
    }

    private void go2TermsOfServices()
    {
        // Both legal pages take their URLs from string resources and open in whichever app handles
        // ACTION_VIEW.
        final String TERMS_OF_SERVICES_LINK = getResources().getString(R.string.terms_of_services_link);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_OF_SERVICES_LINK));
        startActivity(intent);
    }

    private void go2PrivacyPolicy()
    {
        final String PRIVACY_POLICY_LINK = getResources().getString(R.string.privacy_policy_link);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_LINK));
        startActivity(intent);
    }
}
