package com.bellano.reviewer;

import com.bellano.image.LoadableImage;

/**Runnable object that passes an image to the view panel of its owner for rendering,
 * or notifies the panel when there is no image.
 * Consider this class to be an inner class of <b>DocumentViewPanel</b>.
 */
class ImageLoadTask implements Runnable {

	/**The loadable image.*/
	private final LoadableImage image;

	/**The owning image loader.*/
	private final DocumentViewPanel.DocumentLoader owner;

	/**Creates a new <b>ImageLoadTask</b> instance for the specified image.*/
	ImageLoadTask(DocumentViewPanel.DocumentLoader owner, LoadableImage image) {
		this.owner = owner;
		this.image = image;
	}

	/**Passes the image to the view panel, or notifies the panel if the image is missing.*/
	public void run() {
		if (image != null) {
			// The canvas gets the image before imageChanged fires, so the panel sees the new image
			// when it is notified.
			DocumentViewPanel.getCanvas(DocumentViewPanel.DocumentLoader.getPanel(owner)).setDocument(image);
			DocumentViewPanel.imageChanged(DocumentViewPanel.DocumentLoader.getPanel(owner));
		} else {
			// A null image is reported as unavailable rather than passed to the canvas.
			DocumentViewPanel.DocumentLoader.getPanel(owner).imageUnavailable();
		}
	}
}
