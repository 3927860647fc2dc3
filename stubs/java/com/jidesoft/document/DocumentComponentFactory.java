/*
 * Stand-in for the commercial JIDE DocumentComponentFactory (not served): makes the document of
 * a name found in a saved layout that the pane does not hold.
 */
package com.jidesoft.document;

public interface DocumentComponentFactory {
    DocumentComponent create(String name);
}
