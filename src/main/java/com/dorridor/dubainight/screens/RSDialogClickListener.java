package com.dorridor.dubainight.screens;

/**
 * Implemented by the RestoreSettingsDialog host. The dialog's OK button calls it.
 */
public interface RSDialogClickListener {

    void agreeToRestoreSettings();

}
