/*
 * Makes a set of list selection models behave as one selection. When one model gains a selected
 * anchor, every other model in _models is cleared. The Object-typed add and remove methods cast
 * their arguments and forward to the ListSelectionModel versions, which attach or detach a
 * listener on the model.
 */
package com.jidesoft.grid;

import com.jidesoft.swing.SelectionModelGroup;

import java.io.Serializable;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListSelectionModelGroup extends SelectionModelGroup implements Serializable {
   protected ListSelectionListener createSelectionListener() {
      return new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent event) {
            boolean bypass = JideTable.bypass;
            Object source = event.getSource();
            // An event whose source is not a ListSelectionModel skips the anchor checks and clears
            // all the models.
            if (source instanceof ListSelectionModel || bypass) {
               ListSelectionModel sourceModel = (ListSelectionModel)event.getSource();
               // The anchor is the index most recently selected, and -1 means the model has no
               // anchor.
               int anchor = sourceModel.getAnchorSelectionIndex();
               if (bypass) {
                  if (anchor == 0) {
                     return;
                  }
               } else {
                  // only a selection that was actually made clears the other models
                  if (anchor == -1) {
                     return;
                  }

                  // A change that deselected the anchor does not clear the others. The
                  // clearSelection calls below fire events whose anchors are no longer selected,
                  // so they stop here instead of clearing again.
                  if (!sourceModel.isSelectedIndex(anchor)) {
                     return;
                  }
               }
            }

            for (ListSelectionModel model : (List<ListSelectionModel>)ListSelectionModelGroup.this._models) {
               // The source model keeps its own selection; each other model is cleared.
               if (bypass || model != event.getSource()) {
                  model.clearSelection();
               }

               if (bypass) {
                  break;
               }
            }
         }
      };
   }

   protected void addSelectionListener(ListSelectionModel model, ListSelectionListener listener) {
      model.addListSelectionListener(listener);
   }

   protected void removeSelectionListener(ListSelectionModel model, ListSelectionListener listener) {
      model.removeListSelectionListener(listener);
   }

   protected void removeSelectionListener(Object model, Object listener) {
      this.removeSelectionListener((ListSelectionModel)model, (ListSelectionListener)listener);
   }

   protected void addSelectionListener(Object model, Object listener) {
      this.addSelectionListener((ListSelectionModel)model, (ListSelectionListener)listener);
   }
}
