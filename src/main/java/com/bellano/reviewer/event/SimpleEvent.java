/*
 * Event that carries only its source and no further data.
 */
package com.bellano.reviewer.event;

import java.util.EventObject;

public class SimpleEvent extends EventObject
{
  public SimpleEvent(Object source)
  {
    super(source);
  }
}
