package com.dorridor.dubainight.screens;

/**
 * Callback for a tapped gallery image. It takes two int arguments.
 */
public interface ImageClickListener {
    void imageClickListener(int idImageLeftInt, int idImageLeft);
}
