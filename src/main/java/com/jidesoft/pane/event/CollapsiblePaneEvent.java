package com.jidesoft.pane.event;

import java.awt.AWTEvent;

/**
 * AWTEvent for collapsible panes.
 */
public class CollapsiblePaneEvent extends AWTEvent {
    /**
     * Construct a CollapsiblePaneEvent object with the specified source object and type.
     *
     * @param source   the object that originated the event.
     * @param id       the event id.
     */
    public CollapsiblePaneEvent(Object source, int id) {
        // The id is passed unchanged to AWTEvent, and this class adds no state.
        super(source, id);
    }
}
