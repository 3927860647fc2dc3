/*
 * Wraps one AccessibleContext and forwards nearly every call to it. Name, description, role,
 * state, parent, children, locale, listener registration and the typed sub-interfaces therefore
 * all come from the wrapped context. The wrapper keeps no state beyond the wrapped reference,
 * which is set once in the constructor.
 */
package com.jidesoft.combobox;

import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleEditableText;
import javax.accessibility.AccessibleIcon;
import javax.accessibility.AccessibleRelationSet;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleTable;
import javax.accessibility.AccessibleText;
import javax.accessibility.AccessibleValue;

/**
 * Accessible context that passes every query, change and listener to wrappedContext, the context
 * it is built with. The one exception is the index in the parent.
 */
class AbstractComboBox$AccessibleJComboBox$DelegatingAccessibleContext extends AccessibleContext {
    /**
     * The context each forwarded call goes to. It is never null-checked, so a null passed to the
     * constructor throws NullPointerException on first use.
     */
    private AccessibleContext wrappedContext;
    
    AbstractComboBox$AccessibleJComboBox$DelegatingAccessibleContext(final AccessibleContext wrappedContext) {
        this.wrappedContext = wrappedContext;
    }
    
    public String getAccessibleName() {
        return this.wrappedContext.getAccessibleName();
    }
    
    /**
     * Setters change the wrapped context itself, so a name set here is also seen by anyone holding
     * the wrapped context directly.
     */
    public void setAccessibleName(final String accessibleName) {
        this.wrappedContext.setAccessibleName(accessibleName);
    }
    
    public String getAccessibleDescription() {
        return this.wrappedContext.getAccessibleDescription();
    }
    
    public void setAccessibleDescription(final String accessibleDescription) {
        this.wrappedContext.setAccessibleDescription(accessibleDescription);
    }
    
    public AccessibleRole getAccessibleRole() {
        return this.wrappedContext.getAccessibleRole();
    }
    
    /**
     * The state set is the wrapped context's own, so the wrapper reports exactly the same states.
     */
    public AccessibleStateSet getAccessibleStateSet() {
        return this.wrappedContext.getAccessibleStateSet();
    }
    
    public Accessible getAccessibleParent() {
        return this.wrappedContext.getAccessibleParent();
    }
    
    public void setAccessibleParent(final Accessible accessibleParent) {
        this.wrappedContext.setAccessibleParent(accessibleParent);
    }
    
    /**
     * -1 reports no position in the parent, whatever index the wrapped context would give.
     */
    public int getAccessibleIndexInParent() {
        return -1;
    }
    
    public int getAccessibleChildrenCount() {
        return this.wrappedContext.getAccessibleChildrenCount();
    }
    
    /**
     * The index n is passed on unchecked, so handling of an out-of-range value is left to the
     * wrapped context.
     */
    public Accessible getAccessibleChild(final int n) {
        return this.wrappedContext.getAccessibleChild(n);
    }
    
    public Locale getLocale() {
        return this.wrappedContext.getLocale();
    }
    
    /**
     * Listeners are registered on the wrapped context, so they receive the property changes that
     * context fires.
     */
    public void addPropertyChangeListener(final PropertyChangeListener propertyChangeListener) {
        this.wrappedContext.addPropertyChangeListener(propertyChangeListener);
    }
    
    public void removePropertyChangeListener(final PropertyChangeListener propertyChangeListener) {
        this.wrappedContext.removePropertyChangeListener(propertyChangeListener);
    }
    
    /**
     * Each typed accessor returns the wrapped context's object. It may be null when the wrapped
     * context does not support that interface.
     */
    public AccessibleAction getAccessibleAction() {
        return this.wrappedContext.getAccessibleAction();
    }
    
    public AccessibleComponent getAccessibleComponent() {
        return this.wrappedContext.getAccessibleComponent();
    }
    
    public AccessibleSelection getAccessibleSelection() {
        return this.wrappedContext.getAccessibleSelection();
    }
    
    public AccessibleText getAccessibleText() {
        return this.wrappedContext.getAccessibleText();
    }
    
    public AccessibleEditableText getAccessibleEditableText() {
        return this.wrappedContext.getAccessibleEditableText();
    }
    
    public AccessibleValue getAccessibleValue() {
        return this.wrappedContext.getAccessibleValue();
    }
    
    public AccessibleIcon[] getAccessibleIcon() {
        return this.wrappedContext.getAccessibleIcon();
    }
    
    public AccessibleRelationSet getAccessibleRelationSet() {
        return this.wrappedContext.getAccessibleRelationSet();
    }
    
    public AccessibleTable getAccessibleTable() {
        return this.wrappedContext.getAccessibleTable();
    }
    
    /**
     * Firing through the wrapper notifies the listeners held by the wrapped context, the same ones
     * added above.
     */
    public void firePropertyChange(final String s, final Object o, final Object o2) {
        this.wrappedContext.firePropertyChange(s, o, o2);
    }
}
