/*
 * Stand-in for the JAI codec factory, which no registry serves. Its TIFF encoder hands on to the
 * JDK's javax.imageio TIFF writer: the encoded image is the first page, the parameter's extra
 * images the further pages.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageCodec {

    public static ImageEncoder createImageEncoder(String name, final OutputStream out, final TIFFEncodeParam param) {
        final Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(name);
        if (!writers.hasNext()) {
            throw new IllegalArgumentException("No encoder for " + name);
        }
        return new ImageEncoder() {
            public void encode(RenderedImage image) throws IOException {
                ImageWriter writer = writers.next();
                try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
                    writer.setOutput(stream);
                    writer.prepareWriteSequence(null);
                    writer.writeToSequence(new IIOImage(image, null, null), null);
                    Iterator<?> extra = param == null ? null : param.getExtraImages();
                    while (extra != null && extra.hasNext()) {
                        writer.writeToSequence(new IIOImage((RenderedImage) extra.next(), null, null), null);
                    }
                    writer.endWriteSequence();
                } finally {
                    writer.dispose();
                }
            }
        };
    }
}
