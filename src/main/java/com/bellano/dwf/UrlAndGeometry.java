package com.bellano.dwf;

/**
 * <p>The UrlAndGeometry class encapsulates data that let the user
 * retrieve a URL (address).</p>
 *
 * <p>The data includes the URL to retrieve and the geometry that
 * is used to operate on the mouse events.</p>
 *
 */
public class UrlAndGeometry {

    //////
    //Fields.
    /////
    protected DwfUrl url;
    /**
     * Both fields are set through setters that reject null, so an instance built by the
     * constructor always holds a URL and a geometry.
     */
    protected BoundingBoxContainer geometry;

    /**
     * <p>Object constructor.</p>
     *
     * @param url The URL associated with the object.
     * @param geometry The gemetry that is used to operate on the mouse
     * events.
     * @exception IllegalArgumentException Thrown if the url parameter
     * is null or the geometry parameter is null.
     */
    public UrlAndGeometry(DwfUrl url,
			  BoundingBoxContainer geometry) {
	// The setters run in this order, so a null url is reported before the geometry is checked.
	setUrl(url);
	setGeometry(geometry);
    }

    /**
     * <p>Sets the URL.</p>
     *
     * @param url The URL associated with the object.
     * @exception IllegalArgumentException Thrown if the url parameter
     * is null.
     */
    public void setUrl(DwfUrl url) throws IllegalArgumentException {
	if (url == null) {
	    throw new IllegalArgumentException("url == null");
	}
	this.url = url;
    }

    /**
     * <p>Sets the geometry.</p>
     *
     * @param geometry The gemetry that is used to operate on the mouse
     * events.
     * @exception IllegalArgumentException Thrown if the geometry
     * parameter is null.
     */
    public void setGeometry(BoundingBoxContainer geometry) throws IllegalArgumentException {
	if (geometry == null) {
	    throw new IllegalArgumentException("geometry == null");
	}
	this.geometry = geometry;
    }

}
