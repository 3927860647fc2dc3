/*
 * Table filter that matches cell values against the field's searching text. isValueFiltered
 * delegates the match to the field's compare methods. stricterThan weighs this filter's text
 * against another filter's text under the field's fromStart, fromEnd and wildcard settings. The
 * configureChanged flag, set from outside, makes stricterThan return false.
 */
package com.jidesoft.grid;

import java.util.Set;

public class QuickTableFilterField$FieldTableFilter extends AbstractTableFilter {
   /**
    * May be null; stricterThan treats another filter with null text as looser than this one.
    */
   String searchingText;
   private boolean configureChanged;
   final QuickTableFilterField quickTableFilterField;

   protected QuickTableFilterField$FieldTableFilter(QuickTableFilterField field) {
      this.quickTableFilterField = field;
   }

   public String getSearchingText() {
      return this.searchingText;
   }

   public void setSearchingText(String searchingText) {
      this.searchingText = searchingText;
   }

   public boolean isConfigureChanged() {
      return this.configureChanged;
   }

   public void setConfigureChanged(boolean configureChanged) {
      this.configureChanged = configureChanged;
   }

   @Override
   public boolean isValueFiltered(Object v) {
      // With JideTable.flowFlag set, a value counts as filtered whenever the field has a table,
      // and no comparison is made.
      if (JideTable.flowFlag) {
         return this.quickTableFilterField.hasTable();
      }
      // When the field has a table, the compare overload that takes row and column is used. A
      // value is filtered out when compare reports no match.
      if (this.quickTableFilterField.hasTable()) {
         return !this.quickTableFilterField.compare(v, this.searchingText, this.getRowIndex(), this.getColumnIndex());
      } else {
         return !this.quickTableFilterField.compare(v, this.searchingText);
      }
   }

   @Override
   public boolean stricterThan(com.jidesoft.filter.Filter anotherFilter) {
      if (JideTable.flowFlag) {
         return !this.isConfigureChanged() && this.getSearchingText() != null && this.quickTableFilterField.isFromStart();
      }
      // A changed configuration, wildcard matching or a filter of another class always gives
      // false.
      if (this.isConfigureChanged() || this.quickTableFilterField.isWildcardEnabled()) {
         return false;
      } else if (this.getClass() != anotherFilter.getClass()) {
         return false;
      } else {
         QuickTableFilterField$FieldTableFilter anotherTableFieldFilter = (QuickTableFilterField$FieldTableFilter)anotherFilter;
         String anotherSearchingText = anotherTableFieldFilter.getSearchingText();
         // Another filter without text makes this one stricter; this one without text, set against
         // a text, is not stricter.
         if (anotherSearchingText == null) {
            return true;
         } else if (this.getSearchingText() == null) {
            return false;
         } else {
            // When matching is anchored at both ends, only equal texts qualify.
            if (this.quickTableFilterField.isFromStart() && this.quickTableFilterField.isFromEnd()) {
               return this.getSearchingText().equals(anotherSearchingText);
            }

            // The other text must occur in this one with no wildcard in the part left over on the open side
            if (!this.quickTableFilterField.isFromStart() && !this.quickTableFilterField.isFromEnd()) {
               // Example: this text "xaby" over "ab" gives start 1 and prefix "x", which has no
               // '*', so true; this text "*ab" gives prefix "*", so false.
               int start = this.getSearchingText().indexOf(anotherSearchingText);
               if (start < 0) {
                  return false;
               }
               return start == 0 || !this.getSearchingText().substring(0, start).contains("*");
            }

            if (!this.quickTableFilterField.isFromStart() && this.quickTableFilterField.isFromEnd()) {
               // lastIndexOf takes the rightmost occurrence, since only an occurrence that ends at
               // the text's end can pass the check below.
               int start = this.getSearchingText().lastIndexOf(anotherSearchingText);
               if (start < 0) {
                  return false;
               }
               int matchEnd = start + anotherSearchingText.length();
               // Example: "xab" over "ab" gives matchEnd 3 at the end with prefix "x", which has no
               // wildcard, so true.
               return matchEnd == this.getSearchingText().length() && !this.getSearchingText().substring(0, start).contains("*");
            }

            if (this.quickTableFilterField.isFromStart() && !this.quickTableFilterField.isFromEnd()) {
               // Example: this text "abc" over "ab" gives start 0 and tail "c", so true; "abc*"
               // leaves tail "c*", so false.
               int start = this.getSearchingText().indexOf(anotherSearchingText);
               return start == 0 && !this.getSearchingText().substring(start + anotherSearchingText.length()).contains("*");
            }

            return false;
         }
      }
   }

   /**
    * Returns the field's _actualSearchingColumnIndices set directly, so the caller and the field
    * share one object.
    */
   public Set getActualSearchingColumnIndices() {
      return this.quickTableFilterField._actualSearchingColumnIndices;
   }
}
