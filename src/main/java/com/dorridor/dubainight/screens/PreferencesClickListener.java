/*
 * Ten actions a settings host implements, from rating and sharing to ads, consent, legal pages and
 * restoring settings.
 */
package com.dorridor.dubainight.screens;

public interface PreferencesClickListener{
    void rateApp();
    void shareApp();
    void openBackgroundsList();
    void openGP();
    void showInterstitialAd();
    void openLicenceDialog();
    void openWithdrawConsentDlg();
    void openPrivacyPolicy();
    void openTermsOfServices();
    void restoreSettings();
}
