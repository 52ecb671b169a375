/*
 * Callback with one method that is handed a CatalogEvent.
 */
package com.bellano.reviewer.event;

public interface CatalogEventListener {
  void onCatalogEvent(CatalogEvent event);
}
