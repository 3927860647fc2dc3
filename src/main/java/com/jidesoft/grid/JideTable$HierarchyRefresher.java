package com.jidesoft.grid;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

class JideTable$HierarchyRefresher implements HierarchyListener {
   final JideTable this$0;

   JideTable$HierarchyRefresher(JideTable table) {
      this.this$0 = table;
   }

   /**
    * Each hierarchy change replaces the registered refresher with a fresh one. The old one is
    * removed before resizeAndRepaintTable runs and the new one is added last, so exactly one stays
    * registered.
    */
   public void hierarchyChanged(HierarchyEvent event) {
      JideTable$HierarchyRefresher refresher = this.this$0.hierarchyRefresher;
      boolean bypass = JideTable.bypass;
      if (!bypass) {
         if (refresher != null) {
            this.this$0.removeHierarchyListener(this.this$0.hierarchyRefresher);
            this.this$0.hierarchyRefresher = null;
         }

         JideTable.resizeAndRepaintTable(this.this$0);
         this.this$0.hierarchyRefresher = new JideTable$HierarchyRefresher(this.this$0);
         refresher = this;
      }

      refresher.this$0.addHierarchyListener(this.this$0.hierarchyRefresher);
   }
}
