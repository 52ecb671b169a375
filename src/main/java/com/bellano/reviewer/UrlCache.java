/*
 * Process-wide map from URL to any cached object, created on the first getInstance call. Because
 * the map is a Hashtable, a null URL or entry makes put throw NullPointerException.
 */
package com.bellano.reviewer;

import java.net.URL;
import java.util.Hashtable;

/**
 * An URL content cache.
 */
public class UrlCache
{
	private static	UrlCache		instance;
	
	private			Hashtable		cache = new Hashtable();
	
	private					UrlCache()					{}
	
	public					Object				get( URL url )
	{
		return	cache.get( url );
	}	
	
	public void put( URL url, Object entry )
	{
		cache.put( url, entry );
	}

	public static final UrlCache getInstance()
	{
		if( instance == null )
			instance = new UrlCache();
		return	instance;
	}
}
