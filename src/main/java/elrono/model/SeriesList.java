package elrono.model;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

/**
 * A transferable list of {@link Series}.
 */
public class SeriesList implements Transferable {

    /** The name. */
    private String name = "";
    /** List of series. */
    private ArrayList series = new ArrayList();

    /**
     * Add an item.
     * @param o the series to add
     */
    public void add(Series o) {
        // Series does not override equals, so duplicates are detected by identity. Adding the same
        // series twice keeps one entry at its first position.
        if (!series.contains(o)) {
            series.add(o);
        }
    }

    /**
     * Returns the size.
     * @return the size
     */
    public int size() {
        return series.size();
    }

    /**
     * Gets the series.
     * @param n the index
     * @return the series.
     */
    public Series get(final int n) {
        // Unlike Series.getImage, an out-of-range index throws IndexOutOfBoundsException rather
        // than returning null.
        return (Series) series.get(n);
    }

    /**
     * Gets the name.
     * @return the name
     */
    public String getName() {
        return name;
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
        // Only the representation class is compared, so the flavor from getLocalFlavor matches.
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
                    + ";class=" + SeriesList.class.getName();
            fl = new DataFlavor(mt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fl;
    }
}
