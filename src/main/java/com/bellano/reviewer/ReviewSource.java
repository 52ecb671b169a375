/*
 * Declares a review source with a readable and settable name and an associated File.
 */
package com.bellano.reviewer;

import java.io.File;

public interface ReviewSource
{
	public String		getName();
	public void			setName( String name );
	public File			getFile();
}
