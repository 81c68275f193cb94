/*
 * Lets a caller ask the background list dialog to close.
 */
package com.dorridor.dubainight.screens;

public interface BLR_CloseListener {

    public void closeBackgroundListDialog();
}
