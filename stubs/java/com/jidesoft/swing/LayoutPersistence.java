/*
 * Stand-in for the commercial JIDE LayoutPersistence (jide-oss lacks it): something whose layout
 * can be saved to and loaded from a stream, or reset to its default.
 */
package com.jidesoft.swing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface LayoutPersistence {
    void beginLoadLayoutData();

    boolean loadLayoutFrom(InputStream in);

    void saveLayoutTo(OutputStream out) throws IOException;

    void resetToDefault();

    short getVersion();

    void setVersion(short version);

    String getLayoutPersistenceName();

    void setLayoutPersistenceName(String name);
}
