/*
 * Host callbacks PWFragment calls from its share and set buttons.
 */
package com.dorridor.dubainight.screens;

public interface PWFListener{

    void setWallpaperActivity();

    void shareImage();

}
