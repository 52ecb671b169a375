/*
 * Builds custom AWT cursors from entries in a bundled cursors.properties resource and keeps each
 * one under the name it was requested by. A single instance is created when the class loads, and
 * its constructor copies every key of the bundle into a Properties table. loadCursor turns a name
 * into the key "Cursor.<name>", adding a ".<width>x<height>" suffix unless the name already ends
 * in one. It then reads the .File, .HotSpot and optional .Name entries, loads the image and asks
 * the default Toolkit for the cursor. The static getCursor forwards to that instance.
 */
package com.bellano.reviewer;

import com.bellano.util.ImageResources;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class CursorManager 
{
	private static final CursorManager	instance = new CursorManager();
	
	/**
	 * Maps the name passed to loadCursor to the Cursor made for it. Only cursors the Toolkit
	 * actually created are stored, so a failed name is resolved again on every call.
	 */
	private Hashtable	cursorCache;
	private Properties	properties;
	
	private CursorManager()
	{
		this.cursorCache = new Hashtable();
		this.properties = new Properties();
		
		// Runs once. If the resource is absent, the table stays empty and every later loadCursor
		// call ends in MissingResourceException.
		this.loadProperties();
	}
	
	/**
	 * Throws IllegalArgumentException for a null or empty name. Throws MissingResourceException
	 * when the .File or .HotSpot entry or the image is missing. A name already cached returns its
	 * stored Cursor without touching the properties.
	 */
	public Cursor loadCursor( String cursorName )
	{
		boolean		explicitResolution;
		Dimension	bestSize;
		String		cursorId;
		Cursor		cursor;
		
		if( ( cursorName == null ) || ( cursorName.length() == 0 ) )
			throw new IllegalArgumentException( "Invalid cursor name." );

		if( this.cursorCache.containsKey( cursorName ) )
			return (Cursor) this.cursorCache.get( cursorName );

		explicitResolution = false;
		cursorId = "";
		
		// a name ending in ".<width>x<height>" already selects a resolution
		if( cursorName.lastIndexOf( '.' ) != -1 ) {
			StringTokenizer tkn;
			
			// Takes the text after the last dot and splits it on 'x'. For "Arrow.16x16" this
			// yields "16" and "16", both all digits, so the name is used as the key unchanged.
			// "Arrow" has no dot, and "Arrow.big" yields a single token, so both get the best-size
			// suffix.
			tkn = new StringTokenizer( cursorName.substring( cursorName.lastIndexOf( '.' )+1 ), "x" );
			
			if( tkn.countTokens() == 2 ) {
				boolean	typeMatches;
				
				typeMatches = true;
				
				while( tkn.hasMoreTokens() ) {
					String				str;
					
					str = tkn.nextToken();
					
					for( int i = 0, strLen = str.length(); i < strLen; i++ )
						if( !Character.isDigit( str.charAt( i ) ) ) {
							typeMatches = false;
							break;
						}
					
					if( !typeMatches )
						break;
				}
				
				if( typeMatches )
					explicitResolution = true;
			}
		}

		if( !explicitResolution ) {
			// The suffix follows the platform's preferred size for a 32x32 request. For example, a
			// result of 32x32 makes "Arrow" look up "Cursor.Arrow.32x32.File". If the Toolkit
			// returns null, no suffix is added.
			bestSize = Toolkit.getDefaultToolkit().getBestCursorSize( 32, 32 );
			
			if( bestSize != null )
				cursorId = "." + Integer.toString( bestSize.width ) +
					"x" + Integer.toString( bestSize.height );
		}
		
		// Holds the properties lock through lookup, image loading and cursor creation, so these
		// steps run one caller at a time.
		synchronized( this.properties ) {
			StringBuffer	keyBuffer;
			String			key;
			String			fileName;
			String			hotSpotStr;
			String			cursorName_fromprops;
			
			keyBuffer = new StringBuffer( "Cursor." + cursorName + cursorId );
			key = keyBuffer.toString();
			
			fileName = this.properties.getProperty( key + ".File" );
			if( fileName == null )
				throw new MissingResourceException( 
					"The specified cursor was not found.", null, null );
			
			// Expected as "x,y", for example "4,7".
			hotSpotStr = this.properties.getProperty( key + ".HotSpot" );
			if( hotSpotStr == null )
				throw new MissingResourceException( 
					"The specified cursor was not found.", null, null );
			
			cursorName_fromprops = this.properties.getProperty( key + ".Name" );
			if( cursorName_fromprops == null )
				cursorName_fromprops = cursorName;
			
			StringTokenizer hotSpotTkn = new StringTokenizer( hotSpotStr, "," );
			Point	hotSpot = new Point( 0, 0 );
			
			// A part that is not an integer stops parsing there and leaves the rest at 0. For
			// example, "4,abc" gives the hot spot (4,0).
			try {
				hotSpot.x = Integer.parseInt( hotSpotTkn.nextToken() );
				hotSpot.y = Integer.parseInt( hotSpotTkn.nextToken() );
			} catch( NumberFormatException e ) {
				/* ignore error */
			}
			
			Image image = null;
			
			if( ( image = ImageResources.load( "com.bellano.reviewer", "cursors/" + fileName ) ) == null )
				throw new MissingResourceException( 
					"The image of the specified cursor was not found.",
					null, null );
			
			cursor = null;
			
			if( ( cursor = Toolkit.getDefaultToolkit().createCustomCursor(
					image, 
					hotSpot, 
					cursorName_fromprops ) ) != null ) {
				// Stored under the requested name rather than the resolved key, so a repeat call
				// skips the resolution suffix entirely.
				this.cursorCache.put( cursorName, cursor );
			}
		}
		// end synchronized
		
		return	cursor;
	}

	/**
	 * Copies each key and string value of the bundle into the shared table. An error while reading
	 * the stream becomes a MissingResourceException naming cursors.properties.
	 */
	private void loadProperties()
	{
		ResourceBundle	cursorsProperties;
		InputStream		inStream;
		
		cursorsProperties = null;
		
		if( ( inStream = this.getClass().getResourceAsStream( "/com/bellano/reviewer/cursors/cursors.properties" ) ) != null ) {
			try {
				cursorsProperties = new PropertyResourceBundle( inStream );
			} catch( Exception e ) {
				throw new MissingResourceException(	
					"Failed to load the cursors property resource bundle.",
					"cursors.properties", "" );
			}
		}
		
		if( cursorsProperties != null ) {
			Enumeration	keys;
			
			keys = cursorsProperties.getKeys();
			
			while( keys.hasMoreElements() ) {
				String	key;
				String	value;
				
				key = (String) keys.nextElement();
				value = cursorsProperties.getString( key );
				
				this.properties.setProperty( key, value );
			}
		}
	}
	
	public static Cursor getCursor( String cursorName ) 
	{
		return	instance.loadCursor( cursorName );
	}
}
