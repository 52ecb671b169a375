/*
 * An Observable with public setChanged and clearChanged. The package-visible constructor requires
 * a NotifierTag but never reads it.
 */
package com.bellano.redline;

import java.util.Observable;

final class LayerNotifier extends Observable
{
	private LayerNotifier(RedlineLayer layer)
	{ 
	  this.owner = layer;
	}

	public void setChanged()
	{
		super.setChanged();
	}

	public void clearChanged()
	{
		super.clearChanged();
	}

	LayerNotifier(RedlineLayer layer, NotifierTag accessTag)
	{
		this(layer);
	}

 private final RedlineLayer owner;
}
