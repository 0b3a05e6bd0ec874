package com.selnelor.dlna.util.imagedecode;

import android.graphics.Bitmap;

/**
 * One way of decoding an image: prepare reads the source size, decode returns the bitmap scaled
 * down to fit the target size, interrupt stops a decode in progress.
 */
public abstract class DecodeMethod {
    /**
     * Filled by prepare. The scale decode picks depends on them, so prepare comes first.
     */
    protected int width;
    protected int height;
    protected int targetWidth;
    protected int targetHeight;

    public abstract void prepare() throws DecodeException;

    public abstract Bitmap decode();

    public abstract void interrupt();

    /**
     * The largest power of two not above value (1 for values below 2): the decoder takes only
     * powers of two as a sample size, so 3 gives 2 and 4 stays 4.
     */
    protected int getSquareFloor(int value) {
        int square = 1;
        // Zero or negative values skip the loop and give 1. For 6 the doubling goes 1, 2, 4 and
        // stops, since 8 is above 6.
        while (square * 2 <= value) {
            square *= 2;
        }
        return square;
    }
}
