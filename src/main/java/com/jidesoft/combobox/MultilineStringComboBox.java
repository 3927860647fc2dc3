package com.jidesoft.combobox;

import java.util.Locale;

/**
 * MultilineStringComboBox is a variation of AbstractComboBox with popup for String property. It allows user to use multiple lines.
 */
public class MultilineStringComboBox extends AbstractComboBox {

    public MultilineStringComboBox() {
        super(1);
        // setType precedes initComponent because createEditorComponent hands getType() to the
        // editor.
        setType(String.class);
        initComponent();
    }

    /**
     * Creates popup component
     */
    @Override
    public PopupPanel createPopupComponent() {
        // The title comes from the bundle for the JVM default locale, not the component's locale.
        return new MultilineStringPopupPanel(ViewerSession.getResourceBundle(Locale.getDefault()).getString("ComboBox.multilineStringTitle"));
    }

    /**
     * Creates the delegate for AbstractComboBox.
     *
     * @return the default delegate.
     */
    @Override
    public AbstractComboBox$EditorComponent createEditorComponent() {
        if (isEditable()) {
            return new AbstractComboBox$DefaultTextFieldEditorComponent(this, getType());
        }
        else {
            return new AbstractComboBox$DefaultRendererComponent(this, getType());
        }
    }
}
