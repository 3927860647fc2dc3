// Stand-in for the commercial JIDE filter resources (not served): the condition texts of the default filter
// factories, looked up by factory name.
package com.jidesoft.filter;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

public class FilterResource extends ListResourceBundle {
    private static final Object[][] CONTENTS = {
            {"equal", "equals"}, {"not.equal", "does not equal"},
            {"in", "is one of"}, {"not.in", "is not one of"},
            {"empty", "is empty"}, {"not.empty", "is not empty"}, {"all", "all"},
            {"greater", "is greater than"}, {"greaterOrEqual", "is greater than or equal to"},
            {"less", "is less than"}, {"lessOrEqual", "is less than or equal to"},
            {"between", "is between"}, {"not.between", "is not between"},
            {"beginWith", "begins with"}, {"endWith", "ends with"},
            {"contain", "contains"}, {"not.contain", "does not contain"},
            {"Date.greater", "is after"}, {"Date.greaterOrEqual", "is on or after"},
            {"Date.less", "is before"}, {"Date.lessOrEqual", "is on or before"},
            {"today", "is today"}, {"yesterday", "is yesterday"}, {"tomorrow", "is tomorrow"},
            {"thisWeek", "is in this week"}, {"thisMonth", "is in this month"},
            {"thisQuarter", "is in this quarter"}, {"thisYear", "is in this year"},
            {"lastWeek", "is in last week"}, {"lastMonth", "is in last month"},
            {"lastQuarter", "is in last quarter"}, {"lastYear", "is in last year"},
            {"nextWeek", "is in next week"}, {"nextMonth", "is in next month"},
            {"nextQuarter", "is in next quarter"}, {"nextYear", "is in next year"},
            {"month", "is in {0}"},
    };
    private static final FilterResource INSTANCE = new FilterResource();

    @Override
    protected Object[][] getContents() {
        return CONTENTS;
    }

    /**
     * The locale is ignored in this stub, which always returns the same single bundle of English
     * texts, unlike JIDE, which loads the filter resource bundle for the given locale.
     */
    public static ResourceBundle getResourceBundle(Locale locale) {
        return INSTANCE;
    }
}
