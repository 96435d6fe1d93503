/*
 * Stand-in for the JAI codec's image encoder, which no registry serves.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

public interface ImageEncoder {

    void encode(RenderedImage image) throws IOException;
}
