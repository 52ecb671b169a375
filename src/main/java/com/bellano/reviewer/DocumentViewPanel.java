package com.bellano.reviewer;

import com.bellano.dwf.DrawingViewer;
import com.bellano.dwf.DwfRectangle;
import com.bellano.image.LoadableImage;
import com.bellano.image.ViewerPanel;
import com.bellano.io.ProgressInputStream;
import com.bellano.io.event.StreamProgressListener;
import com.bellano.net.ResourceCache;
import com.bellano.net.UrlUtils;
import com.bellano.redline.RedLineLoader;
import com.bellano.redline.RedlineViewer;
import com.bellano.util.ErrorLogger;
import com.bellano.util.event.LoadListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Shows the displayed document: a DWF drawing with its redlines in a
 * <b>RedlineViewer</b>, or an image in a <b>ViewerPanel</b>. Documents are
 * loaded on a <b>DocumentLoader</b> thread while the download progress is shown
 * over the viewer. Each loaded document is reported as a "document" property
 * change carrying a <b>ReportDocument</b>.
 */
public class DocumentViewPanel extends ExclusiveVisibilityPanel
{
	private JDocumentViewer		viewer;
	private RedlineViewer		redlineViewer;
	private ViewerPanel			imageViewer;
	private DownloadProgressPanel	progressPanel;
	/** The thread loading the current document, or null. */
	private DocumentLoader			loader;
	/** URL and type of the document being loaded or shown. */
	private URL					documentUrl;
	private String				documentType;
	private ReportDocument		document;

	public DocumentViewPanel( JDocumentViewer viewer )
	{
		if( viewer == null )
			throw new IllegalArgumentException( "Invalid document viewer applet." );
		this.viewer = viewer;

		redlineViewer = new RedlineViewer();
		redlineViewer.setVisible( false );
		imageViewer = new ViewerPanel();
		imageViewer.setVisible( false );
		add( redlineViewer );
		add( imageViewer );

		progressPanel = new DownloadProgressPanel( viewer );

		// Dragging the drawing pans it while no tool is active.
		MouseInputAdapter panner = new MouseInputAdapter() {
			private Point	start;
			private Point	startPosition;

			public void mousePressed( MouseEvent e )
			{
				DrawingViewer drawing = redlineViewer.getDrawingViewer();

				start = null;
				if( redlineViewer.isEnabled() && redlineViewer.getToolState().getActive() == null && drawing.getDocument() != null && drawing.getViewPosition() != null ) {
					start = e.getPoint();
					startPosition = new Point( drawing.getViewPosition() );
				}
			}

			public void mouseDragged( MouseEvent e )
			{
				if( start != null ) {
					DrawingViewer drawing = redlineViewer.getDrawingViewer();
					DwfRectangle db = drawing.getDrawingBounds();
					DwfRectangle vb = drawing.getViewBounds();
					// Drawing y runs bottom-up, so dragging down moves the view up the drawing.
					int x = startPosition.x - (int) ( ( e.getX() - start.x ) / drawing.getZoom() );
					int y = startPosition.y + (int) ( ( e.getY() - start.y ) / drawing.getZoom() );
					x = (int) Math.max( db.x1, Math.min( x, db.x2 - vb.getWidth() ) );
					y = (int) Math.max( db.y1, Math.min( y, db.y2 - vb.getHeight() ) );
					drawing.setViewPosition( new Point( x, y ) );
				}
			}

			public void mouseReleased( MouseEvent e )
			{
				start = null;
			}
		};
		redlineViewer.getView().addMouseListener( panner );
		redlineViewer.getView().addMouseMotionListener( panner );
	}

	public RedlineViewer getRedlineViewer()
	{
		return	redlineViewer;
	}

	public ViewerPanel getImageViewer()
	{
		return	imageViewer;
	}

	/**
	 * The loaded document, or null while none is shown.
	 */
	public ReportDocument getDocument()
	{
		return	document;
	}

	public boolean isDrawingShown()
	{
		return	redlineViewer.isVisible() && document != null;
	}

	public boolean isImageShown()
	{
		return	imageViewer.isVisible() && document != null;
	}

	/**
	 * Starts loading the document; a load still running is cancelled.
	 */
	public void openDocument( URL url, String mimeType )
	{
		cancelLoading();
		setDocument( null );
		documentUrl = url;
		documentType = mimeType;
		progressPanel.setDownloadUrl( url, ResourceCache.getInstance().getInfo( url ).getContentLength() );
		progressPanel.showOverlay();
		loader = new DocumentLoader( this, url, mimeType );
		loader.start();
	}

	/**
	 * Cancels loading and removes the shown document.
	 */
	public void clearDocument()
	{
		cancelLoading();
		documentUrl = null;
		documentType = null;
		redlineViewer.setVisible( false );
		imageViewer.setVisible( false );
		setDocument( null );
	}

	/**
	 * Zooms the shown document by the factor around the centre of the view; a
	 * factor above 1 zooms in.
	 */
	public void zoom( double factor )
	{
		if( isDrawingShown() ) {
			DwfRectangle vb = redlineViewer.getDrawingViewer().getViewBounds();
			if( vb != null ) {
				long w = (long) ( vb.getWidth() / factor );
				long h = (long) ( vb.getHeight() / factor );
				int cx = (int) ( ( (long) vb.x1 + vb.x2 ) / 2 );
				int cy = (int) ( ( (long) vb.y1 + vb.y2 ) / 2 );
				redlineViewer.getDrawingViewer().setViewBounds( new DwfRectangle( (int) ( cx - w / 2 ), (int) ( cy - h / 2 ), (int) ( cx + w / 2 ), (int) ( cy + h / 2 ) ) );
			}
		} else if( isImageShown() ) {
			Rectangle vb = imageViewer.getViewBounds();
			if( vb != null ) {
				int w = (int) ( vb.width / factor );
				int h = (int) ( vb.height / factor );
				imageViewer.setViewBounds( new Rectangle( vb.x + ( vb.width - w ) / 2, vb.y + ( vb.height - h ) / 2, w, h ) );
			}
		}
	}

	/**
	 * Shows the whole document.
	 */
	public void fitToWindow()
	{
		if( isDrawingShown() ) {
			DwfRectangle db = redlineViewer.getDrawingViewer().getDrawingBounds();
			if( db != null )
				redlineViewer.getDrawingViewer().setViewBounds( new DwfRectangle( db ) );
		} else if( isImageShown() ) {
			Dimension size = imageViewer.getDocument().getSize();
			if( size != null )
				imageViewer.setViewBounds( new Rectangle( 0, 0, size.width, size.height ) );
		}
	}

	/**
	 * Saves the shown document to the file.
	 */
	public void saveDocument( File file ) throws IOException
	{
		if( document == null )
			throw new IOException( "No document is shown." );
		document.writeTo( file, document.getProperties() );
	}

	/**
	 * Called on the event thread when the loader found no image.
	 */
	void imageUnavailable()
	{
		loadFinished();
		clearDocument();
		ReviewMessageDialog.showError( viewer, JDocumentViewer.getResources().getString( "ERR-CV-1" ) );
	}

	/**
	 * Called on the event thread when the loader read the drawing.
	 */
	void drawingLoaded( RedLineLoader drawing )
	{
		loadFinished();
		redlineViewer.setDocument( drawing );
		redlineViewer.setVisible( true );
		revalidate();
		repaint();
		setDocument( new DrawingReport( this, drawing, documentUrl, documentType ) );
	}

	private void loadFinished()
	{
		loader = null;
		progressPanel.hideOverlay();
	}

	private void cancelLoading()
	{
		if( loader != null ) {
			loader.cancel();
			loader = null;
			progressPanel.hideOverlay();
		}
	}

	private void setDocument( ReportDocument newDocument )
	{
		ReportDocument old = document;

		document = newDocument;
		firePropertyChange( "document", old, document );
	}

	public void setEnabled( boolean enabled )
	{
		super.setEnabled( enabled );
		redlineViewer.setEnabled( enabled );
		imageViewer.setEnabled( enabled );
	}

	static ViewerPanel getCanvas( DocumentViewPanel panel )
	{
		return	panel.imageViewer;
	}

	/**
	 * Called on the event thread after the loader gave the image to the canvas.
	 */
	static void imageChanged( DocumentViewPanel panel )
	{
		panel.loadFinished();
		panel.imageViewer.setVisible( true );
		panel.revalidate();
		panel.repaint();
		panel.setDocument( new ImageReport( panel, panel.imageViewer.getDocument(), panel.documentUrl, panel.documentType ) );
	}

	/**
	 * Thread loading a document: a DWF drawing into a RedLineLoader, any other
	 * type into a LoadableImage. The result is handed to the panel on the event
	 * thread; a cancelled loader hands over nothing.
	 */
	static class DocumentLoader extends Thread
	{
		private final DocumentViewPanel	panel;
		private final URL				url;
		private final String			type;
		private volatile boolean		cancelled;

		DocumentLoader( DocumentViewPanel panel, URL url, String type )
		{
			super( "DocumentLoaderThread" );
			this.panel = panel;
			this.url = url;
			this.type = type;
			setDaemon( true );
		}

		/**
		 * Stops the loader; what it has read is dropped.
		 */
		public void cancel()
		{
			cancelled = true;
			interrupt();
		}

		public void run()
		{
			if( MimeTypes.isDwfType( type ) )
				loadDrawing();
			else
				loadImage();
		}

		private void loadImage()
		{
			LoadableImage image = new LoadableImage();

			image.addListener( new LoadListener() {
				public void loadProgress( URL url, int percent )
				{
					panel.progressPanel.setProgress( percent );
				}

				public void loadCompleted()
				{
					panel.progressPanel.complete();
				}

				public void bytesLoaded( int bytes )
				{
				}
			} );
			final Runnable task = new ImageLoadTask( this, image.load( url, type, panel ) ? image : null );

			// The task runs only if no other document was opened in the meantime; cancel is
			// called on the event thread too.
			SwingUtilities.invokeLater( new Runnable() {
				public void run()
				{
					if( !cancelled )
						task.run();
				}
			} );
		}

		private void loadDrawing()
		{
			RedLineLoader drawing = null;

			try {
				ProgressInputStream input = new ProgressInputStream(
					new BufferedInputStream( url.openStream(), 4096 ),
					ResourceCache.getInstance().getInfo( url ).getContentLength() );
				input.addProgressListener( new StreamProgressListener() {
					public void progressChanged( int percent )
					{
						panel.progressPanel.setProgress( percent );
					}

					public void bytesRead( int bytes )
					{
					}

					public void readCompleted()
					{
						panel.progressPanel.complete();
					}
				} );
				try {
					drawing = new RedLineLoader();
					drawing.load( input );
				} finally {
					input.close();
				}
			} catch( Exception e ) {
				if( !cancelled )
					ErrorLogger.log( e );
				drawing = null;
			}

			final RedLineLoader loaded = drawing;
			SwingUtilities.invokeLater( new Runnable() {
				public void run()
				{
					if( !cancelled ) {
						if( loaded != null )
							panel.drawingLoaded( loaded );
						else
							panel.imageUnavailable();
					}
				}
			} );
		}

		static DocumentViewPanel getPanel( DocumentLoader loader )
		{
			return	loader.panel;
		}
	}

	/**
	 * Something a popup edits that Escape cancels.
	 */
	interface Cancelable
	{
		void cancel();
	}

	/**
	 * Something a popup edits that Escape restores to the state saved when the
	 * popup opened.
	 */
	interface Restorable
	{
		void restore( int state );
	}

	/**
	 * A popup over the view that Escape hides, cancelling what it edits.
	 */
	static class CancelingPopup
	{
		private Component		popup;
		private final Cancelable	view;

		CancelingPopup( Component popup, Cancelable view )
		{
			this.popup = popup;
			this.view = view;
			popup.addKeyListener( new EscapeHideListener( this ) );
		}

		static Component getPopup( CancelingPopup owner )
		{
			return	owner.popup;
		}

		static void setPopup( CancelingPopup owner, Component popup )
		{
			owner.popup = popup;
		}

		static Cancelable getView( CancelingPopup owner )
		{
			return	owner.view;
		}
	}

	/**
	 * A popup over the view that Escape hides, restoring the state saved when
	 * it opened.
	 */
	static class RestoringPopup
	{
		private Component		popup;
		private final Restorable	view;
		private int				savedState;

		RestoringPopup( Component popup, Restorable view, int savedState )
		{
			this.popup = popup;
			this.view = view;
			this.savedState = savedState;
			popup.addKeyListener( new EscapeResetListener( this ) );
		}

		static Component getPopup( RestoringPopup owner )
		{
			return	owner.popup;
		}

		static void setPopup( RestoringPopup owner, Component popup )
		{
			owner.popup = popup;
		}

		static Restorable getView( RestoringPopup owner )
		{
			return	owner.view;
		}

		static int getSavedState( RestoringPopup owner )
		{
			return	owner.savedState;
		}

		static void setSavedState( RestoringPopup owner, int state )
		{
			owner.savedState = state;
		}
	}

	/**
	 * The loaded document as the mail tab, the uploader and the printer use it.
	 * Printing prints the view as shown.
	 */
	private abstract static class LoadedReport implements ReportDocument
	{
		protected final DocumentViewPanel	panel;
		protected final URL					url;
		protected final String				type;

		LoadedReport( DocumentViewPanel panel, URL url, String type )
		{
			this.panel = panel;
			this.url = url;
			this.type = type;
		}

		/** The file name of the document, e.g. "plan.dwf". */
		public String getTitle()
		{
			return	UrlUtils.fileNameOf( url );
		}

		public String getVersion()
		{
			return	"";
		}

		public Properties getProperties()
		{
			Properties properties = new Properties();

			properties.setProperty( "title", getTitle() );
			properties.setProperty( "url", url.toExternalForm() );
			properties.setProperty( "type", type );
			return	properties;
		}

		public int print( Graphics g, PageFormat format, int pageIndex )
		{
			if( pageIndex > 0 )
				return	Printable.NO_SUCH_PAGE;

			Component view = panel.isDrawingShown() ? panel.redlineViewer : panel.imageViewer;
			Graphics2D g2 = (Graphics2D) g.create();
			// The view is scaled to fit the imageable area, keeping its aspect.
			double scale = Math.min( format.getImageableWidth() / Math.max( 1, view.getWidth() ),
				format.getImageableHeight() / Math.max( 1, view.getHeight() ) );
			g2.translate( format.getImageableX(), format.getImageableY() );
			g2.scale( scale, scale );
			view.printAll( g2 );
			g2.dispose();
			return	Printable.PAGE_EXISTS;
		}
	}

	/**
	 * A drawing is written with its redlines.
	 */
	private static class DrawingReport extends LoadedReport
	{
		private final RedLineLoader		drawing;

		DrawingReport( DocumentViewPanel panel, RedLineLoader drawing, URL url, String type )
		{
			super( panel, url, type );
			this.drawing = drawing;
		}

		public void writeTo( File file, Properties props ) throws IOException
		{
			if( !drawing.export( file.getAbsolutePath(), 1, true ) )
				throw new IOException( "Failed to write the drawing." );
		}
	}

	/**
	 * An image is written as it was downloaded.
	 */
	private static class ImageReport extends LoadedReport
	{
		private final LoadableImage		image;

		ImageReport( DocumentViewPanel panel, LoadableImage image, URL url, String type )
		{
			super( panel, url, type );
			this.image = image;
		}

		public void writeTo( File file, Properties props ) throws IOException
		{
			if( !image.saveToFile( file.getAbsolutePath() ) )
				throw new IOException( "Failed to write the image." );
		}
	}
}
