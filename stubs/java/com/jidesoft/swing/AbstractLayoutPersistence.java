/*
 * Stand-in for the commercial JIDE AbstractLayoutPersistence (jide-oss lacks it): the settings
 * shared by layout persistences (version, name, XML or binary format, format check, XML load
 * callback).
 */
package com.jidesoft.swing;

import com.jidesoft.utils.PersistenceUtilsCallback;

public abstract class AbstractLayoutPersistence implements LayoutPersistence {
    protected short _version = 1;
    private String layoutPersistenceName;
    private boolean xmlFormat;
    private boolean needFormatCheck = true;
    private PersistenceUtilsCallback.Load loadCallback;
    private PersistenceUtilsCallback.Save saveCallback;

    public short getVersion() {
        return _version;
    }

    public void setVersion(short version) {
        _version = version;
    }

    /** Only layouts written with the current version are read. */
    protected boolean isVersionCompatible(int version) {
        return version == _version;
    }

    public String getLayoutPersistenceName() {
        return layoutPersistenceName;
    }

    public void setLayoutPersistenceName(String name) {
        this.layoutPersistenceName = name;
    }

    public boolean isXmlFormat() {
        return xmlFormat;
    }

    public void setXmlFormat(boolean xmlFormat) {
        this.xmlFormat = xmlFormat;
    }

    /** Whether a loaded stream is first checked for XML. */
    public boolean isNeedFormatCheck() {
        return needFormatCheck;
    }

    public void setNeedFormatCheck(boolean needFormatCheck) {
        this.needFormatCheck = needFormatCheck;
    }

    public PersistenceUtilsCallback.Load getLoadCallback() {
        return loadCallback;
    }

    public void setLoadCallback(PersistenceUtilsCallback.Load loadCallback) {
        this.loadCallback = loadCallback;
    }

    public PersistenceUtilsCallback.Save getSaveCallback() {
        return saveCallback;
    }

    public void setSaveCallback(PersistenceUtilsCallback.Save saveCallback) {
        this.saveCallback = saveCallback;
    }
}
