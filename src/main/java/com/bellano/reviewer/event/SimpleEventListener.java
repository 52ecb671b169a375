/*
 * Callback with one method that is handed a SimpleEvent.
 */
package com.bellano.reviewer.event;

public interface SimpleEventListener {
  void onEvent(SimpleEvent event);
}
