/*
 * Stand-in for the JAI codec's TIFF parameters, which no registry serves: it carries the extra
 * pages written after the first one.
 */
package com.sun.media.jai.codec;

import java.util.Iterator;

public class TIFFEncodeParam {

    private Iterator<?> extraImages;

    public void setExtraImages(Iterator<?> extraImages) {
        this.extraImages = extraImages;
    }

    public Iterator<?> getExtraImages() {
        return extraImages;
    }
}
