/*
 * Callbacks a host implements to open consent, privacy and terms screens.
 */
package com.dorridor.dubainight.screens;

public interface MainMenuFragmentListener{

        void openWithdrawConsentActivity();

        void openPrivacyPolicy();

        void openTermsOfUse();

    }
