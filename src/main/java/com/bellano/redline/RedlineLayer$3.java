package com.bellano.redline;

import java.util.Observable;

final class RedlineLayer$3 extends Observable
{
	private RedlineLayer$3(RedlineLayer layer)
	{ 
	  this.owner = layer;
	}

	/**
	 * Observable notifies observers only after setChanged, which is protected there; it is public
	 * here so the owning layer can call it.
	 */
	public void setChanged()
	{
		super.setChanged();
	}

	public void clearChanged()
	{
		super.clearChanged();
	}

	RedlineLayer$3(RedlineLayer layer, RedlineLayer$1 accessTag)
	{
		this(layer);
	}

 private final RedlineLayer owner;
}
