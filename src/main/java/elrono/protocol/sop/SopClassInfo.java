package elrono.protocol.sop;

import elrono.util.StringUtil;

/**
 * Describes a SOP class by its UID, name, keyword, category and sort order.
 *
 */
public class SopClassInfo {

    private String uid;
    
    private String name;
    
    private String keyword;
    
    private String category;
    
    /**
     * Kept as given; nothing in this class compares or sorts by it.
     */
    private int sortOrder;
    
    /**
     * 
     * @param uid
     * @param name
     * @param keyword
     * @param category
     * @param sortOrder
     */
    public SopClassInfo(String uid, String name, String keyword, String category,int sortOrder){
        this.uid = uid;
        this.name = name;
        this.keyword = keyword;
        this.category = category;
        this.sortOrder = sortOrder; 
    }
    
    @Override
    public String toString(){
        // Formats as name[uid], for example "Foo[1.2.3]".
        return name + '['+uid+']';
    }
   
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof SopClassInfo)){
            return false;
        }
        
        SopClassInfo sop = (SopClassInfo) obj;
        return StringUtil.areEqual(this.getUid(), sop.getUid());
    }
    
    //---------------------------------------------------------
    //
    //                       Accessors
    //
    //---------------------------------------------------------
    
    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @return the sortOrder
     */
    public int getSortOrder() {
        return sortOrder;
    }
    
}
