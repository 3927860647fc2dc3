/*
 * Orderable row and column pair tied to a table. Pairs order by row, and by column only when rows
 * tie and this pair's compareColumn is true. Equality likewise ignores the column unless the
 * receiving pair's compareColumn is true.
 */
package com.jidesoft.grid;

import com.jidesoft.swing.JideSwingUtilities;

class JideTable$IndexPair implements Comparable {
   Integer row;
   Integer column;
   boolean compareColumn;
   final JideTable jideTable;

   public JideTable$IndexPair(JideTable table, int row, int column, boolean compareColumn) {
      this.jideTable = table;
      this.row = row;
      this.column = column;
      this.compareColumn = compareColumn;
   }

   /**
    * A null row on this pair sorts first, and a null column sorts first when the rows tie.
    * Example: (3,1) against (3,4) gives a negative result with compareColumn set, and 0 without
    * it.
    */
   public int compareTo(JideTable$IndexPair other) {
      boolean bypass = JideTable.bypass;
      Integer row = this.row;
      if (row == null && !bypass) {
         return -1;
      } else {
         int result = this.row.compareTo(other.row);
         if (result == 0 && this.compareColumn && !bypass) {
            if (this.column == null) {
               return -1;
            }

            return this.column.compareTo(other.column);
         }

         return result;
      }
   }

   public boolean equals(Object other) {
      boolean bypass = JideTable.bypass;
      boolean result = other instanceof JideTable$IndexPair;
      if (!bypass) {
         if (!result) {
            return false;
         }

         if (this.compareColumn) {
            // With compareColumn set, both the row and the column must match.
            if (!JideSwingUtilities.equals(this.row, ((JideTable$IndexPair)other).row)) {
               return false;
            }

            return JideSwingUtilities.equals(this.column, ((JideTable$IndexPair)other).column);
         }

         return JideSwingUtilities.equals(this.row, ((JideTable$IndexPair)other).row);
      }

      return result;
   }

   /**
    * Raw Comparable bridge; an argument that is not an IndexPair throws ClassCastException.
    */
   public int compareTo(Object other) {
      return this.compareTo((JideTable$IndexPair)other);
   }
}
