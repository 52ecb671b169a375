package com.bellano.dwf;

import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// This class represents a list of DWF layers.
//
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


public class LayerList {


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    protected Vector layers = new Vector();


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    public int getCount() { return layers.size(); }


    /**
     * <b>Get a DWF layer by index.</b>
     *
     */

    public Layer getLayer(int i) throws ArrayIndexOutOfBoundsException {

        // Throws for i outside 0..getCount()-1.
        return (Layer)layers.elementAt(i);

    }


    /**
     * <b>Adds a DWF layer to the list.</b>
     *
     */

    public void addLayer(Layer layer) throws IllegalArgumentException {

        // Null is rejected so getLayer never returns null.
        if(layer == null)
            throw new IllegalArgumentException("urlLayer == null");

        // Append order is the index order seen by getLayer.
        layers.addElement(layer);

    }


    /**
     * <b>Clears all the layers from the layer list.</b>
     *
     */

    public void clear() { layers.removeAllElements(); }


}
