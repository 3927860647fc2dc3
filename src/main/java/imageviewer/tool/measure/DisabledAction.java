/*
 * A Swing action that always reports itself disabled and does nothing when fired. It keeps its
 * owning container.
 */
package imageviewer.tool.measure;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DisabledAction extends AbstractAction {
    final ToolOptionsContainer owner;
    DisabledAction(ToolOptionsContainer container) {
        this.owner = container;
    }

    public void actionPerformed(ActionEvent event) {}

    public boolean isEnabled()  {
        return false;
    }
}
