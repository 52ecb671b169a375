/*
 * Loads an image document from a URL on a background thread and passes the resulting loader, or
 * null when reading fails or throws, to an ImageShowRunnable on the Swing event thread. The busy
 * flag covers the whole load and hand-off. The worker waits until the runnable has finished before
 * it clears busy.
 */
package com.bellano.reviewer;

import com.bellano.image.ImageLoader;

import java.net.URL;

import javax.swing.SwingUtilities;

class ImageLoaderThread extends LoaderThreadBase
{
    private final Reviewer editor;

    public ImageLoaderThread(Reviewer parentFrame, URL documentURL, String filenameExtension)
    {
        super(parentFrame, "ImageDocumentLoaderThread", documentURL, filenameExtension);
        editor = parentFrame;
    }

    public void run()
    {
        // Busy is cleared in finally, so it resets even when loading throws; then null is
        // published, as when reading fails.
        setBusy(true);
        ImageLoader imageLoader = null;
        try
        {
            imageLoader = new ImageLoader();
            imageLoader.load(url);
            if(imageLoader.readImage(path, flags,
                    editor))
                publishImage(imageLoader);
            else
                publishImage(null);
        }
        catch(Throwable e)
        {
            // Catching Throwable means even Errors raised while decoding still publish null rather
            // than leaving the view without a result.
            e.printStackTrace();
            publishImage(null);
        }
        finally
        {
            setBusy(false);
        }
    }

    private void publishImage(ImageLoader imageLoader)
    {
        try
        {
            // invokeAndWait blocks this worker until the runnable completes on the event thread.
            // Any failure of that call, including an interrupt, is printed and not passed on.
            SwingUtilities.invokeAndWait(new ImageShowRunnable(this, imageLoader));
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }
}
