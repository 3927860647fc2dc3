/*
 * Builds filters from the default factory manager by value type and factory name; isValueFiltered
 * returns true for a value the filter removes and false for one it keeps.
 */
package com.jidesoft.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class FilterFactoryManagerTest {
    @Test
    public void greaterFilterForNumbersKeepsOnlyStrictlyGreaterValues() {
        // The factory is found under Integer.class, yet the filter is then given a Double: 3.0
        // equals the bound 3, so the comparison is expected to be numeric.
        Filter filter = FilterFactoryManager.getDefaultInstance().getFilterFactory(Integer.class, "greater").createFilter(3);
        assertTrue(filter.isValueFiltered(3.0));
        assertFalse(filter.isValueFiltered(4));
        // A null value is expected to be removed, not kept, and not to throw.
        assertTrue(filter.isValueFiltered(null));
        assertTrue(filter instanceof GreaterThanFilter);
    }

    @Test
    public void notInFilterUnwrapsAnArrayAndDateFactoryFiltersLastMonth() {
        // Casting to Object passes the String[] as one argument rather than as the whole argument
        // array, so the factory receives a single array to unwrap into CT and MR.
        Filter notIn = FilterFactoryManager.getDefaultInstance().getFilterFactory(String.class, "not.in")
                .createFilter((Object) new String[]{"CT", "MR"});
        assertTrue(notIn.isValueFiltered("MR"));
        assertFalse(notIn.isValueFiltered("US"));

        Filter lastMonth = FilterFactoryManager.getDefaultInstance().getFilterFactory(java.util.Date.class, "lastMonth").createFilter();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -1);
        assertFalse(lastMonth.isValueFiltered(date.getTime()));
        // The current moment is passed as a Calendar, not a Date, and is still expected to fall
        // outside last month.
        assertTrue(lastMonth.isValueFiltered(Calendar.getInstance()));
    }
}
