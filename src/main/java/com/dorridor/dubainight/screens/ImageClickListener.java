package com.dorridor.dubainight.screens;

/**
 * Callback for a tapped gallery image: its row, and its side in the row (0 left, 1 right).
 */
public interface ImageClickListener {
    void imageClickListener(int position, int rightOrLeft);
}
