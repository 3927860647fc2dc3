package imageviewer.hangingprotocol;

import static org.junit.Assert.assertSame;

import imageviewer.commands.actions.BaseAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The action combos of the key binding and associated action dialogs: after the dialog selects the
 * stored action, the user can pick the first action again.
 */
public class ActionComboBoxModelTest {

    private static BaseAction action(String id) {
        return new BaseAction(id) {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
    }

    @Test
    public void keyBindingComboTakesTheFirstActionAfterTheStoredOne() throws Exception {
        BaseAction first = action("first");
        ActionComboBoxModel model = new ActionComboBoxModel(new ArrayList(Arrays.asList(first, action("second"))));
        Object[] picked = new Object[1];
        // on the event thread, in KeyBindingDialog's order
        SwingUtilities.invokeAndWait(() -> {
            model.selectFirst();
            JComboBox combo = new JComboBox(model);
            model.selectActionById("second");
            combo.setSelectedItem(first);
            picked[0] = model.getSelectedItem();
        });
        assertSame(first, picked[0]);
    }

    @Test
    public void associatedActionComboTakesTheFirstActionAfterTheStoredOne() throws Exception {
        BaseAction first = action("first");
        ActionComboBoxModel2 model = new ActionComboBoxModel2(new ArrayList(Arrays.asList(first, action("second"))));
        Object[] picked = new Object[1];
        // on the event thread, in AssociatedActionDialog's order
        SwingUtilities.invokeAndWait(() -> {
            model.selectFirst();
            JComboBox combo = new JComboBox(model);
            model.selectById("second");
            combo.setSelectedItem(first);
            picked[0] = model.getSelectedItem();
        });
        assertSame(first, picked[0]);
    }
}
