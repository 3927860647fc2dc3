package com.jidesoft.grid;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

class JideTable$HierarchyRefresher implements HierarchyListener {
   final JideTable jideTable;

   JideTable$HierarchyRefresher(JideTable table) {
      this.jideTable = table;
   }

   /**
    * Each hierarchy change replaces the registered refresher with a fresh one. The old one is
    * removed before resizeAndRepaintTable runs and the new one is added last, so exactly one stays
    * registered.
    */
   public void hierarchyChanged(HierarchyEvent event) {
      JideTable$HierarchyRefresher refresher = this.jideTable.hierarchyRefresher;
      boolean bypass = JideTable.bypass;
      if (!bypass) {
         if (refresher != null) {
            this.jideTable.removeHierarchyListener(this.jideTable.hierarchyRefresher);
            this.jideTable.hierarchyRefresher = null;
         }

         JideTable.resizeAndRepaintTable(this.jideTable);
         this.jideTable.hierarchyRefresher = new JideTable$HierarchyRefresher(this.jideTable);
         refresher = this;
      }

      refresher.jideTable.addHierarchyListener(this.jideTable.hierarchyRefresher);
   }
}
