package com.bellano.image;

import com.bellano.io.ProgressInputStream;
import com.bellano.io.event.StreamProgressListener;
import com.bellano.net.ResourceCache;
import com.bellano.net.ResourceInfo;
import com.bellano.net.UrlUtils;
import com.bellano.util.event.LoadListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * The <code>LoadableImage</code> is an image container, which downloads and
 * stores one image.
 * 
 */
public class LoadableImage {
   /** current image */
   protected Image image;
   /** URL of source image */
   protected URL url;
   /** MIME content type */
   protected String contentType = "";
   /** vector of event listeners */
   protected Vector listeners = new Vector();
   
   /**
    * Creates a new <code>LoadableImage</code> instance.
    */
   public LoadableImage() {
   }
   
   /**
    * Returns the associated image.
    * 
    * @return the image
    */
   public Image getImage() {
      return image;
   }
   
   /**
    * Returns the size of the associated image. If there is no image,
    * <code>null</code> will be returned.
    * 
    * @return the size of the image
    */
   public Dimension getSize() {
      return image == null ? null : new Dimension(image.getWidth(null), image.getHeight(null));
   }
   
   /**
    * Returns the bounds of the associated image. If there is no image,
    * <code>null</code> will be returned.
    * 
    * @return the bounds of the image
    */
   public Rectangle getBounds() {
      return image != null ? new Rectangle(0, 0, image.getWidth(null), image.getHeight(null))
                           : null;
   }
   
   /**
    * Adds a new event listener.
    * 
    * @param listener
    *           the new event listener
    */
   public void addListener(LoadListener listener) {
      // Null listeners are ignored. Adding the same listener twice makes it notified twice.
      if (listener != null) listeners.addElement(listener);
   }
   
   /**
    * Loads an image to memory.
    * 
    * @param url
    *           the location of the image
    * @param type
    *           the expected MIME type  
    * @param parent
    *           the component used to track the loading of the image
    * @return <code>true</code> if the image was loaded successfully, otherwise
    *         <code>false</code>
    */
   public boolean load(final URL url, String type, Component parent) {
      try {
         // When the cache reports the resource as not found, the load fails without opening a
         // stream. The previous image, URL and type stay in place.
         ResourceInfo info = ResourceCache.getInstance().getInfo(url);
         if (!info.isFound()) return false;
         
         // Open a progress-sensitive input stream
         ProgressInputStream input;
         // The content length from the cache lets the stream turn bytes read into the percentages
         // of the progress events.
         input = new ProgressInputStream(
               new BufferedInputStream(url.openStream(), 1024),
               info.getContentLength()
         );
         
         // Attach a listener for event forwarding
         input.addProgressListener(new StreamProgressListener() {
            public void progressChanged(int percent) {
               fireProgress(url, percent);
            }

            public void bytesRead(int deltaBytes) {
               fireBytesRead(deltaBytes);
            }

            public void readCompleted() {
               fireComplete();
            }
         });
            
         // Download the image
         ByteArrayOutputStream out = new ByteArrayOutputStream(input.getLength());
         int bytesRead;
         // Copies in 4 KB chunks until read returns 0 or -1. The whole image is held in memory
         // before decoding.
         byte[] buffer = new byte[0x1000];
         while ((bytesRead = input.read(buffer)) > 0) {
            out.write(buffer, 0, bytesRead);            
         }

         // Both streams are closed before decoding, so the toolkit and BmpDecoder always get a
         // complete byte array.
         out.flush();
         out.close();
         input.close();
         byte[] imageData = out.toByteArray();

         // create the image
         Image image;
         // Only GIF, JPEG and PNG go to the AWT toolkit. Every other type, including an empty
         // string, goes to BmpDecoder. type must not be null.
         if (type.equalsIgnoreCase("image/gif") || type.equalsIgnoreCase("image/jpeg")
               || type.equalsIgnoreCase("image/x-png")) {
            image = Toolkit.getDefaultToolkit().createImage(imageData);
         } else {
            image = BmpDecoder.loadImage(new ByteArrayInputStream(imageData));            
         }

         if (image != null) {
            // Wait for the image to load completely
            MediaTracker tracker = new MediaTracker(parent);
            // Toolkit images load asynchronously. Waiting here means width and height are known
            // before getSize or getBounds is used.
            tracker.addImage(image, 0);
            try {
               tracker.waitForAll();
            } catch (InterruptedException ex) {
               // An interrupt fails the load and leaves the previous image, URL and type
               // unchanged.
               return false;
            }
            // Data the toolkit cannot decode fails the load too.
            if (tracker.isErrorAny()) return false;
         } else {
            return false;
         }

         // Fields change only after a complete, successful load, so a failed call never leaves a
         // partly updated state.
         this.url = url;
         this.contentType = type;
         this.image = image;
         return true;
      } catch (IOException ex) {
         // Any I/O failure is reported as false rather than thrown.
         return false;
      }
   }
   
   /**
    * Saves the associated image to a local file.
    * 
    * @param pathname
    *            the absolute path of the local file
    * @return <code>true</code> if the image was saved successfully; otherwise
    *         <code>false</code>
    */
   public boolean saveToFile(String pathname) {
      // Download the remotely located file to local disk
      return (url != null) ? UrlUtils.copyToFile(url, new File(pathname)) : false;
   }
   
   /**
    * Notifies all registered listeners about image load progress.
    * 
    * @param url the URL of the image
    * @param percent the load progress
    */
   protected void fireProgress(URL url, int percent) {
      // Listeners run on the thread that calls load, in the order they were added.
      for (int i = 0; i < listeners.size(); i++) {
         ((LoadListener)listeners.elementAt(i)).loadProgress(url, percent);
      }
   }
   
   /**
    * Notifies all registered listeners about image load completion.
    */
   protected void fireComplete() {
      for (int i = 0; i < listeners.size(); i++) {
         ((LoadListener)listeners.elementAt(i)).loadCompleted();
      }
   }
   
   /**
    * Notifies all registered listeners about image load progress.
    * 
    * @param deltaBytes
    *           number of bytes read
    */
   protected void fireBytesRead(int deltaBytes) {
      for (int i = 0; i < listeners.size(); i++) {
         ((LoadListener)listeners.elementAt(i)).bytesLoaded(deltaBytes);
      }
   }
}
