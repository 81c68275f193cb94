/*
 * Pairs the two drawable ids that ImageAdapter shows side by side in one row.
 */
package com.dorridor.dubainight.utils;

public class ImageItem {
    int imgLeftSRC, imgRightSRC;

    public ImageItem(int imgLeftSRC, int imgRightSRC) {
        this.imgLeftSRC = imgLeftSRC;
        this.imgRightSRC = imgRightSRC;
    }
}
