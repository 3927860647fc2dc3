/*
 * Holds one filter entry as strings: a key, a title, a hint and a value that can be replaced
 * later.
 */
package imageviewer.hanging;

public class FilterValue {
    
    public static String defaultValue = "";
    
    protected String key = ""; 
    protected String title = "";
    protected String hint = "";
    protected String value = "";
    protected String note = "";
    protected String tag = "";
    
    
    /**
     * Stores the arguments as given; note and tag keep their empty-string defaults.
     */
    public FilterValue(String key,String title,String hint,String data) {
        this.key   = key;
        this.title = title;
        this.hint  = hint;
        this.value = data;
    }
    
    public String getKey() {
        return key;
    }
    
    public String getHint() {
        return hint;
    }
    
    
    public String getValue() {
        return value;
    }
    
    public void setValue(String data) {
        this.value = data;
    }
    
    
}
