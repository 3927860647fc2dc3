// Stand-in for the commercial JIDE filter class com.jidesoft.filter.AbstractFilter (not served): the common
// part of the filters: name, enabled flag, an optional object grouper, and the condition texts.
package com.jidesoft.filter;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.jidesoft.grouper.ObjectGrouper;

public abstract class AbstractFilter implements Filter {
    private String name;
    private boolean enabled = true;
    private ObjectGrouper objectGrouper;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /** The grouper whose value is compared instead of the raw value, or null. */
    public ObjectGrouper getObjectGrouper() { return objectGrouper; }

    public void setObjectGrouper(ObjectGrouper grouper) { objectGrouper = grouper; }

    public boolean stricterThan(Filter filter) { return false; }

    /** The value to test: the grouped value when a grouper is set. */
    protected Object groupValue(Object value) {
        return objectGrouper != null ? objectGrouper.getValue(value) : value;
    }

    /**
     * The text of a filter condition, e.g. "is greater than": the resource "resourceKey.name" if there is
     * one, else the resource "name", else the name itself.
     */
    public static String getConditionString(Locale locale, String resourceKey, String name) {
        ResourceBundle bundle = FilterResource.getResourceBundle(locale);
        if (resourceKey != null) {
            try {
                return bundle.getString(resourceKey + "." + name);
            } catch (MissingResourceException e) {
                // fall through to the plain name
            }
        }
        try {
            return bundle.getString(name);
        } catch (MissingResourceException e) {
            return name;
        }
    }
}
