/*
 * Stand-in for the commercial JIDE document listener (not served): hears the events of a
 * DocumentComponent.
 */
package com.jidesoft.document;

import java.util.EventListener;

public interface DocumentComponentListener extends EventListener {
    /**
     * This stub has one method for every event, unlike JIDE's listener, which has a method for
     * each kind of event.
     */
    void documentComponentChanged(DocumentComponentEvent event);
}
