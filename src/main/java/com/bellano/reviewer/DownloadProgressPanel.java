/*
 * Overlay panel showing the path and host of a URL being downloaded, with a 0 to 100 progress bar
 * above them, fed as a ProgressListener. The public setters may be called from any thread. Each
 * update runs directly when already on the event dispatch thread and is otherwise queued with
 * invokeLater.
 */
package com.bellano.reviewer;

import com.bellano.util.MessageBundle;
import com.bellano.util.event.ProgressListener;

import info.clearthought.layout.TableLayout;

import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Displays information about an URL file being downloaded.
 * Combines an informative label with a progress bar.
 */
public class DownloadProgressPanel extends AppletOverlayPanel
	implements ProgressListener
{
	private JLabel			fileLabel;		// an informative label for the file name
	private JLabel			hostLabel;		// an informative label for the host name
	private JProgressBar	progressBar;	// a progress bar
	
	public DownloadProgressPanel( JDocumentViewer viewer )
	{
		super( viewer );
		
		buildUi();
	}
	
	/**
	 * Shows the file and host, and resets the bar to 0 for the new download.
	 */
	public void setDownloadUrl( URL fileUrl, int fileSize )
	{
		showDownload( fileUrl, fileSize );
	}

	/*
	 * Sets the progress of downloading to 100%
	 */
	public void complete()
	{
		updateProgress( 100 );
	}
	
	public void setProgress( int percent )
	{
		updateProgress( percent );
	}
	
	/*
	 * Builds up the UI of the panel
	 */
	private void buildUi()
	{
		MessageBundle bundle;

		bundle = JDocumentViewer.getResources();
		
		int horizontalGap = 4;
		int verticalGap = 4;
		// Columns are gap, caption, gap, a value column that takes the remaining width, and gap.
		// The FILL row 4 pushes the progress bar in row 5 to the bottom of the panel.
		double horizontalLayout[] = { horizontalGap, TableLayout.PREFERRED, horizontalGap, 
			TableLayout.FILL, horizontalGap };
		double verticalLayout[]   = { verticalGap, TableLayout.PREFERRED, verticalGap, TableLayout.PREFERRED, TableLayout.FILL, 
			TableLayout.PREFERRED, verticalGap };

		setLayout( new TableLayout( horizontalLayout, verticalLayout ) );
		
		add( new JLabel( bundle.getString( "ID-DV-1000" ) ), "1, 1" );
		add( fileLabel = new JLabel(), "3, 1" );
		
		add( new JLabel( bundle.getString( "ID-DV-1001" ) ), "1, 3" );
		add( hostLabel = new JLabel(), "3, 3" );
		
		// Spans columns 1 to 3 of row 5. Its 0 to 100 range lets setProgress and complete pass
		// percentages directly.
		add( progressBar = new JProgressBar( 0, 100 ), "1, 5, 3, 5" );
	}
	
	private void showDownload( final URL fileUrl, final int fileSize )
	{
		if( SwingUtilities.isEventDispatchThread() )
			setLabels( fileUrl, fileSize );
		else
			try {
				SwingUtilities.invokeLater( new Runnable() {
					public void run()
					{
						setLabels( fileUrl, fileSize );
					}
				} );
			} catch( Throwable e ) {
			}
	}
	
	private void setLabels( URL fileUrl, int fileSize )
	{
		// URL.getFile returns the path together with any query string, not only the file name.
		fileLabel.setText( fileUrl.getFile() );
		hostLabel.setText( fileUrl.getHost() );
		progressBar.setValue( 0 );
	}
	
	private void updateProgress( final int percent )
	{
		// Skips a value equal to the bar's current one, so repeated reports queue no further
		// events. The comparison reads the bar from the calling thread.
		if( progressBar.getValue() != percent )
			if( SwingUtilities.isEventDispatchThread() )
				progressBar.setValue( percent );
			else
				try {
					SwingUtilities.invokeLater( new Runnable() {
						public void run()
						{
							progressBar.setValue( percent );
						}
					} );
				} catch( Throwable e ) {
				}
	}
}
