/*
 * Carries an OpCodeFactory as the event source; EventObject rejects a null source.
 */
package com.bellano.dwf.event;

import com.bellano.dwf.OpCodeFactory;

import java.util.EventObject;

public class DocumentEvent  extends EventObject
{
   public DocumentEvent(OpCodeFactory o) {
      super(o);
   }
}
