/*
 * Implemented by PreferencesFragment; settings activities call it once a restore is confirmed.
 */
package com.dorridor.dubainight.screens;

public interface SettingsActivityRestoreDataListener
{
    void restoreDefaultSettings();
}
