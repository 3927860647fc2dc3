/*
 * Maps one Swing KeyStroke to an action id, with an optional context string. copy and clone build
 * independent instances through copyFrom. saveTo and loadFrom persist the key stroke and the
 * action id on an element, while the context is carried over only by copying.
 */
package imageviewer.hanging;

import javax.swing.KeyStroke;

import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KeyBinding implements Cloneable {
    private KeyStroke keyStroke;
    private String actionId;
    private String context;


    public KeyBinding() {
    }

    public KeyBinding( final KeyStroke keyStroke, final String actionId) {
        this.keyStroke = keyStroke;
        this.actionId = actionId;
    }


    public KeyBinding copy() {
        final KeyBinding newKeyBinding = new KeyBinding();
        newKeyBinding.copyFrom( this);
        return newKeyBinding;
    }

    /**
     * A null source leaves this binding unchanged. The key stroke is rebuilt through
     * KeyStroke.getKeyStroke from the source's key code, modifiers and release flag rather than
     * taken over directly.
     */
    public void copyFrom( final KeyBinding the) {
        if ( the != null) {
            actionId = the.actionId;
            context = the.context;

            if ( the.keyStroke != null)
                keyStroke = KeyStroke.getKeyStroke( the.keyStroke.getKeyCode(),
                        the.keyStroke.getModifiers(),
                        the.keyStroke.isOnKeyRelease());
            else
                keyStroke = null;
        }
    }


    public KeyStroke getKeyStroke() {
        return keyStroke;
    }
    public String getActionId() {
        return actionId;
    }
    public String getContext() {
        return context;
    }

    public void setKeyStroke( final KeyStroke newKeyStroke) {
        keyStroke = newKeyStroke;
    }
    public void setActionId( final String newActionId) {
        actionId = newActionId;
    }
    public void setContext( final String newContext) {
        context = newContext;
    }


    private static final String KEY_BINDING_SAVETO_TAG_KEY_STROKE = "KeyStroke";
    private static final String KEY_BINDING_SAVETO_TAG_ACTION_ID = "ActionId";


    public void saveTo(final Document doc, final Element elem) {
        XmlUtil.writeKeyStroke( elem, KEY_BINDING_SAVETO_TAG_KEY_STROKE, keyStroke);
        // The action id is stored as an attribute of elem itself, next to whatever writeKeyStroke
        // adds.
        elem.setAttribute( KEY_BINDING_SAVETO_TAG_ACTION_ID, actionId);
    }

    public void loadFrom(final Node node) {
        // A missing key stroke becomes null, while a missing action id keeps the current value.
        keyStroke = XmlUtil.readKeyStroke( node, KEY_BINDING_SAVETO_TAG_KEY_STROKE, (KeyStroke) null);
        actionId = XmlUtil.readAttribute( node, KEY_BINDING_SAVETO_TAG_ACTION_ID, actionId);
    }


    @Override
    public Object clone() {
        return copy();
    }
}
