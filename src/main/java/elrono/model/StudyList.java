package elrono.model;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

/**
 * Transferable list of studies for drag and drop within the same JVM. It keeps insertion order and
 * skips duplicates.
 */
public class StudyList implements Transferable {

    /** The name. */
    private String name = "";
    /** List of studies. */
    private ArrayList studies = new ArrayList();

    /**
     * Add an item.
     * @param s the study to add
     */
    public void add (Study s) {
        // Duplicates are judged by Study.equals; the first occurrence keeps its position.
        if(!studies.contains(s)) {
            studies.add(s);
        }        
    }
        
    /**
     * Returns the size.
     * @return the size
     */   
    public int size() {
        return studies.size();
    }    
    
    /**
     * Gets the study.
     * @param n the index
     * @return the study.
     */   
    public Study get(final int n) {
        // An out-of-range index throws IndexOutOfBoundsException from ArrayList.get.
        return (Study) studies.get(n);
    }
    
    /**
     * Sets the name.
     * @param n the new name
     */
    public void setName(final String n) {
        name = n;
    }
    
    //
    // Transferable-implementation
    //
    /**
     * Gets the transfer-data.
     * For the {@code DnD}.
     * @param flavor the dataflavor asked
     * @exception UnsupportedFlavorException if the flavor is not supported
     * @return always {@code this}
     */
    @Override
    public Object getTransferData(final DataFlavor flavor)
        throws UnsupportedFlavorException {
        // Only the representation class is compared; the MIME type is ignored.
        if (flavor.getRepresentationClass() != null
            && flavor.getRepresentationClass().equals(getClass())) {
            return this;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /**
     * Gets the transfer-data flavors.
     * For the {@code DnD}.
     * @return the data-flavors
     */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor df = getLocalFlavor();
        // If the flavor could not be built, an empty array is returned, never null.
        DataFlavor[] dfs = (df == null) ? null : new DataFlavor[]{df};
        if (dfs == null) {
            return new DataFlavor[0];
        } else {
            return dfs;
        }
    }

    /**
     * Checks if this flavor good.
     * For the {@code DnD}.
     * @param f the flavor
     * @return true or false
     */
    @Override
    public boolean isDataFlavorSupported(final DataFlavor f) {
        if (f.getRepresentationClass() != null
            && f.getRepresentationClass().equals(getClass())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the local-flavor.
     * For the {@code DnD}.
     * @return the dataflavor
     */
    public static DataFlavor getLocalFlavor() {
        DataFlavor fl = null;
        try {
            // A JVM-local object flavor passes this list by reference within the same JVM. On
            // failure the trace is printed and null is returned.
            String mt = DataFlavor.javaJVMLocalObjectMimeType
                + ";class=" + StudyList.class.getName();
            fl = new DataFlavor(mt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fl;
    }    
}
