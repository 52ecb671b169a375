/*
 * Titled overlay panel that wraps a JOptionPane showing a message, its type icon and one localized
 * button. Pressing the button sets the pane's value, and the property listener turns that into
 * close(). show builds and opens a fresh dialog, while showWarning and showError add a localized
 * title and the matching message type.
 */
package com.bellano.reviewer;

import com.bellano.util.MessageBundle;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;

/**
 * ReviewMessageDialog displays a titled message with a message type icon
 * and a single option that closes it.
 */
public class ReviewMessageDialog extends TitledPanel {
	private JOptionPane		optionPane;
	
	/**
	 * buildUi has to come first, because the three setters write to optionPane.
	 */
	protected ReviewMessageDialog( JDocumentViewer viewer, String title, String message, int messageType )
	{
		super( viewer );
		
		buildUi();
		
		setTitleText( title );
		setMessage( message );
		setMessageType( messageType );
	}
	
	public void setTitleText( String title )
	{
		setTitle( title );
	}
	
	public void setMessage( String message )
	{	
		optionPane.setMessage( message );
	}
	
	public void setMessageType( int messageType )
	{
		optionPane.setMessageType( messageType );
	}
	
	private void buildUi()
	{
		MessageBundle bundle = JDocumentViewer.getResources();		
		
		optionPane = new JOptionPane();
		optionPane.setOptions( new Object[] {
			bundle.getString( "ID-DV-1100" )
		} );
		optionPane.addPropertyChangeListener( new PropertyChangeListener() {
			public void propertyChange( PropertyChangeEvent e )
			{
				// Any change of the pane's value closes the panel, whichever option caused it.
				if( e.getPropertyName().equals( JOptionPane.VALUE_PROPERTY ) ) {
					close();
				}
			}
		} );
		
		getContentPanel().setLayout( new BorderLayout() );
		getContentPanel().add( optionPane, BorderLayout.CENTER );
	}
	
	/**
	 * Each call creates a new, independent dialog instance.
	 */
	public static void show( JDocumentViewer viewer, String title, String message, int messageType )
	{
		ReviewMessageDialog dialog;
		
		dialog = new ReviewMessageDialog( viewer, title, message, messageType );
		dialog.open();
	}
	
	public static void showWarning( JDocumentViewer viewer, String message )
	{
		MessageBundle bundle;
		
		bundle = JDocumentViewer.getResources();

		ReviewMessageDialog.show( viewer, bundle.getString( "ID-DV-1101" ), message, JOptionPane.WARNING_MESSAGE );
	}

	public static void showError( JDocumentViewer viewer, String message )
	{
		MessageBundle bundle;
		
		bundle = JDocumentViewer.getResources();
		
		ReviewMessageDialog.show( viewer, bundle.getString( "ID-DV-1102" ), message, JOptionPane.ERROR_MESSAGE );	
	}
}
