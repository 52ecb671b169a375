package com.bellano.reviewer.catalog;

/**
 * This interface specifies tree elements that can be associated with a URI.
 */
public interface LinkElement extends CatalogElement {
}
