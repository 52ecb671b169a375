package com.bellano.reviewer.catalog;

/**
 * Catalog entry with a parent, details, title, href, icon index and a reassignable owner.
 */
public interface CatalogElement {
    CatalogTree getTree();

    CatalogContainer getDetails();

    String getIdentifier();

    String getTitle();

    int getIconIndex();

    CatalogSource getOwner();

    void setOwner(CatalogSource owner);
}
