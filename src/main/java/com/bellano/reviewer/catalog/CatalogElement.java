package com.bellano.reviewer.catalog;

/**
 * Catalog element with a tree, a container, an identifier, a title, an icon index and a
 * reassignable owner.
 */
public interface CatalogElement {
    CatalogTree getTree();

    CatalogContainer getContainer();

    String getIdentifier();

    String getTitle();

    int getIconIndex();

    CatalogSource getOwner();

    void setOwner(CatalogSource owner);
}
