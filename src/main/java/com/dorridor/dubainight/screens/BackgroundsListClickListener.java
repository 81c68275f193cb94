/*
 * Callback carrying the tapped radio button and its list position.
 */
package com.dorridor.dubainight.screens;

import android.widget.RadioButton;

public interface BackgroundsListClickListener {
    public void chooseBackgroundFromList(RadioButton radioButton, int positionNew);
}
