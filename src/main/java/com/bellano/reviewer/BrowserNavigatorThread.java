/*
 * Runs the applet context's showDocument call on its own thread instead of the caller's.
 * JCatalogViewer creates one of these for each page it sends to a browser frame. The thread is a
 * low-priority daemon, and the URL and frame are fixed when it is constructed.
 */
package com.bellano.reviewer;

import java.net.URL;

//	===========================================================================
class                      BrowserNavigatorThread
	extends                    Thread
//	===========================================================================
{
	private URL    url;
	private String frame;

//	===========================================================================
	public	               BrowserNavigatorThread  (JCatalogViewer aViewer, URL url, String frame)
//	===========================================================================
	{
		super("BrowserNavigatorThread");
		viewer = aViewer;
		// As a daemon, a pending navigation does not keep the JVM running.
		setDaemon(true);
		setPriority(Thread.MIN_PRIORITY);
		this.url   = url;
		this.frame = frame;
	}

//	===========================================================================
	public void                      run        ()
//	===========================================================================
	{
		// The URL and frame go to the viewer's applet context exactly as given to the constructor.
		viewer.getAppletContext ().showDocument (url, frame);
	}
    
    private final JCatalogViewer viewer;
} // BrowserNavigatorThread
