// Stand-in for the commercial JIDE filter class com.jidesoft.filter.WildcardFilter (not served): keeps the
// values whose text matches a pattern where * stands for any run of characters and ? for one character. With
// beginWith the match is anchored at the start, with endWith at the end.
package com.jidesoft.filter;

import java.util.regex.Pattern;

public class WildcardFilter extends AbstractFilter {
    private String pattern;
    private boolean beginWith = true;
    private boolean endWith = true;
    private boolean caseSensitive = false;

    public WildcardFilter() {
    }

    public WildcardFilter(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() { return pattern; }
    public void setPattern(String pattern) { this.pattern = pattern; }
    public boolean isBeginWith() { return beginWith; }
    public void setBeginWith(boolean beginWith) { this.beginWith = beginWith; }
    public boolean isEndWith() { return endWith; }
    public void setEndWith(boolean endWith) { this.endWith = endWith; }
    public boolean isCaseSensitive() { return caseSensitive; }
    public void setCaseSensitive(boolean caseSensitive) { this.caseSensitive = caseSensitive; }

    /** The regular expression the pattern stands for. */
    protected String toRegex() {
        StringBuilder regex = new StringBuilder();
        if (!beginWith) {
            regex.append(".*");
        }
        StringBuilder literal = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            if (ch == '*' || ch == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(ch == '*' ? ".*" : ".");
            } else {
                literal.append(ch);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        if (!endWith) {
            regex.append(".*");
        }
        return regex.toString();
    }

    @Override
    public boolean isValueFiltered(Object value) {
        if (pattern == null || pattern.length() == 0) {
            return false;
        }
        Object val = groupValue(value);
        if (val == null) {
            return true;
        }
        int flags = Pattern.DOTALL | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return !Pattern.compile(toRegex(), flags).matcher(val.toString()).matches();
    }
}
