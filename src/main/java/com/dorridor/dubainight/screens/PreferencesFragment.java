/*
 * Ties the settings screen to the "LiveWallpaperPrefs" file and turns its events into calls on the
 * host activity. The host is cast in onAttach, so it must implement PreferencesClickListener
 * before any click or change arrives. Clicks are routed by preference key. Value changes are heard
 * only between onResume and onPause. restoreDefaultSettings writes the default background back
 * into the same file.
 */
package com.dorridor.dubainight.screens;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.dorridor.dubainight.R;

/**
 * The settings list on the "LiveWallpaperPrefs" file. A click on a preference calls the host's
 * PreferencesClickListener action of the same name, and any change of a stored value asks the
 * host to show an interstitial.
 */
public class PreferencesFragment extends PreferenceFragment
        implements SettingsActivityRestoreDataListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set once in onAttach and used by every callback without a null check, so each later call
     * relies on onAttach having run first.
     */
    private PreferencesClickListener preferencesClickListener;

    // The framework fragment calls onAttach(Activity) on every API level from 21 on.
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host of the wrong type fails at attach time, with a message naming the activity,
            // rather than failing later on the first click.
            preferencesClickListener = (PreferencesClickListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement PreferencesClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before addPreferencesFromResource; otherwise the inflated preferences
        // would read and write the default file instead of the one LiveWallpaperService and
        // PreviewActivity use.
        getPreferenceManager().setSharedPreferencesName("LiveWallpaperPrefs");
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause pair up, so a change made while the
        // fragment is not resumed asks for no interstitial.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Returning true marks the click as handled. Keys not listed fall to the default branch,
        // which lets ordinary preferences such as lists or switches keep their built-in behaviour.
        switch (preference.getKey()) {
            case "background":
                preferencesClickListener.openBackgroundsList();
                return true;
            case "rate":
                preferencesClickListener.rateApp();
                return true;
            case "share":
                preferencesClickListener.shareApp();
                return true;
            case "more_wallpapers":
                preferencesClickListener.openGP();
                return true;
            case "licence":
                preferencesClickListener.openLicenceDialog();
                return true;
            case "withdraw_consent":
                preferencesClickListener.openWithdrawConsentDlg();
                return true;
            case "privacy_policy":
                preferencesClickListener.openPrivacyPolicy();
                return true;
            case "terms_of_services":
                preferencesClickListener.openTermsOfServices();
                return true;
            case "restore_defaults":
                preferencesClickListener.restoreSettings();
                return true;
            default:
                return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is ignored, so a change to any stored value, including the background, asks for
        // an interstitial.
        preferencesClickListener.showInterstitialAd();
    }

    @Override
    public void restoreDefaultSettings() {
        // "0" is the same value LiveWallpaperService falls back to when nothing is stored. apply
        // updates memory at once and writes to disk later.
        getPreferenceManager().getSharedPreferences().edit()
                .putString("prefs_background", "0")
                .apply();
    }
}
