package com.bellano.awt;

import com.bellano.awt.image.ImageLoader;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.URL;
import java.util.ArrayList;

/**
 * <b><code>ImageStrip</code> instance, be it a single image or a band, is nothing more
 * but a logical organization of the pixels in the image source: a horizontal row of
 * equally sized tiles.</b>
 * <p>
 */

public class ImageStrip {

    /** Individual imges */

    private ArrayList images = new ArrayList();

    /** Size of an image in the strip */

    private Dimension tileSize;

    /**
     * <b>Protected constructor, use the conversion methods</b>
     *
     */

    protected ImageStrip(ArrayList images, Dimension tileSize) {

        // The list is stored as given, without a copy.
        this.images = images;
        this.tileSize = tileSize;

    }


    /**
     * <b>Get the count of the individual images in the strip</b>
     *
     */

    public int getCount() {

        return images.size();

    }


    /**
     * <b>Get the image at the given index.</b>
     *
     */

    public Image getImage(int index) throws ArrayIndexOutOfBoundsException {

        return (Image) images.get(index);

    }


    /**
     * <b>Get the dimension of an image in the strip.</b>
     *
     */

    public Dimension getTileSize() {

        return tileSize;

    }



    /**
     * <b>Get an image strip from an <code>URL</code>. The size of an image in the strip
     * is determined as an image having equal height and width. The images are stored into
     * a new <code>ArrayList</code>.</b>
     *
     */

    public static ImageStrip fromUrl(URL url) {

        Image image;

        // Null from the loader becomes a null strip rather than an exception. Tiles are square,
        // with a side equal to the image height.
        if((image = ImageLoader.loadImage(url)) != null)
            return split(image, new Dimension(image.getHeight(null), image.getHeight(null)));
        else
            return null;

    }


    /**
     * <b>Get an image strip from an <code>Image</code>. The size of an image in the strip
     * is determined as an image having equal height and width. The images are stored into
     * a new <code>ArrayList</code>.</b>
     *
     */

    public static ImageStrip fromImage(Image image) {

        if(image == null)
            throw new IllegalArgumentException("Invalid source image.");

        // Tiles are square, with a side equal to the height. For example, a 160x32 image gives
        // five 32x32 tiles.
        int size = image.getHeight(null);
        return split(image, new Dimension(size, size));

    }



    /**
     * <b>Convert a single image into an image strip.</b>
     *
     */

    public static ImageStrip split(Image source, Dimension imageSize) throws IllegalArgumentException {

       if(source == null)
            throw new IllegalArgumentException("source == null");

       if(imageSize == null)
            throw new IllegalArgumentException("imageSize == null");

        PixelGrabber grabber;
        Image tile;
        // Integer division drops a trailing partial tile. For example, 100 pixels wide with
        // 32-wide tiles gives 3 tiles, and the last 4 columns are ignored.
        int count = source.getWidth(null)/imageSize.width;
        int i;
        int[] pixels;

        ArrayList images = new ArrayList(count);
        // MediaTracker needs a Component. The throwaway Label is used only for that.
        MediaTracker tracker = new MediaTracker(new Label());

        for(i=0; i<count; i++) {

            // Each tile gets its own array, because the MemoryImageSource built from it keeps
            // using that array.
            pixels = new int[imageSize.width*imageSize.height];

            // Grabs columns i*width up to (i+1)*width from row 0. The scanline equals the tile
            // width, so tile row r starts at pixels[r*width].
            grabber = new PixelGrabber(source,
                                       i*imageSize.width,
                                       0,
                                       imageSize.width,
                                       imageSize.height,
                                       pixels,
                                       0,
                                       imageSize.width);


            // Forces default ARGB ints, which is the layout MemoryImageSource assumes when given
            // no color model.
            grabber.setColorModel(ColorModel.getRGBdefault());

            try {

                grabber.grabPixels();

            } catch (InterruptedException ie) {

                // An interrupted grab abandons the whole strip; no partial strip is returned.
                return null;

            }

            // An aborted grab likewise yields null for the whole strip.
            if((grabber.getStatus() & ImageObserver.ABORT) != 0)
                return null;

            tile = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(imageSize.width,
                                                                                 imageSize.height,
                                                                                 pixels,
                                                                                 0,
                                                                                 imageSize.width));
            images.add(tile);
            // The tile index doubles as its tracker ID.
            tracker.addImage(tile, i);

        }

        try {

            // Blocks until every tile is produced, so the returned images are complete.
            tracker.waitForAll();

        } catch(InterruptedException ie) {

            return null;

        }

        return new ImageStrip(images, imageSize);

    }


}
