package elrono.image.filter;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.util.Vector;

import javax.media.jai.RenderedOp;

/**
 * Class for the creation and modification of chains of filters
 */
public class ImageChain {
    /**
     * Determines whether a JAI image is derived (fully or partially) from
     * another JAI image.
     * @param image The JAI image to test
     * @param otherImage The JAI image that is checked to be a source of the first image
     * @return Whether the image is derived from otherImage
     */
    public static boolean isDerivedFrom(RenderedImage image, RenderedImage otherImage) {
        // A null image is never derived from anything, not even from a null otherImage.
        if (image == null)
            return false;
        
        // Only the first source of each RenderedOp is followed, so derivation through a second or
        // later source is not detected.
        RenderedImage curImage = image;
        while (curImage != null) {
            // The start image counts too, so an image is derived from itself.
            if (curImage.equals(otherImage)) {
                return true;
            }
            else {
                if (curImage instanceof RenderedOp) {
                    RenderedOp curImageOp = (RenderedOp)curImage;
                    if (curImageOp.getNumSources() > 0) {
                        // A source that is not a RenderedImage, or a plain image that is not a
                        // RenderedOp, ends the walk.
                        Object mySource = curImageOp.getSourceObject(0);
                        if (mySource instanceof RenderedImage) {
                            curImage = (RenderedImage)mySource;
                        }
                        else
                            curImage = null;
                    }
                    else
                        curImage = null;
                } else 
                    curImage = null;
                    
            }
        }
        return false;
    }
    /**
     * Find an operation node in a RenderedOp tree
     * @param image The image of which the parent operations will be searched
     * @param opName The name of the operation to look for
     * @param opType The type of the operation to look for. If this is null, only the operation name will be used.
     * @return The operation found
     */
    public static RenderedOp findOperation(RenderedImage image, String opName, String opType) {
        Object mySource = null;
        // If this is not a rendered op, there can be no children
        if (!(image instanceof RenderedOp))
            return null;
         
        // Walks from the top down the first-source chain and returns the match closest to the top.
        RenderedOp curOp = (RenderedOp)image;
        while (curOp != null) {
            Object LNO = curOp.getProperty("nodeOperation");
            String LNOStr = "";
            String curODStr = "";
            String ODStr = curOp.getOperationName();
    
            // With opType set and no "nodeOperation" property, LNOStr stays "", so only an empty
            // opType can match that node.
            if ((opType != null) && !LNO.equals(Image.UndefinedProperty))
                LNOStr = (String)curOp.getProperty("nodeOperation");
            
            boolean equal;
            if (opType != null)
                equal = ODStr.equals(opName) && LNOStr.equals(opType);
            else
                equal = ODStr.equals(opName);
            if (equal) 
                return curOp;
            else {
                if (curOp.getNumSources() > 0) {
                    mySource = curOp.getSourceObject(0);
                    // The search stops at the first source that is not a RenderedOp.
                    if (mySource instanceof RenderedOp) {
                        curOp = (RenderedOp)mySource;
                    } 
                    else 
                        curOp = null;
                }
                else
                    curOp = null;
            }
            mySource = null;
        }
        return null;
    }
    
    /**
     * Find an operation node in a chain of RenderedOp objects, and return its first source
     * @param image The image of which the parent operations will be searched
     * @param opName The name of the operation to look for
     * @param opType The type of the operation to look for. If this is null, only the operation name will be used.
     * @return The first source of the operation, or null if the operation is not found or has no sources
     */
    public static Object getOperationSource(RenderedImage image, String opName, String opType) {
        Object mySource = null;
        Object nextSource = null;
        
        // The returned source is the raw source object and need not be an image.
        RenderedOp curOp = findOperation(image, opName, opType);
        if (curOp == null)
            return null;

        // Got it now! The parent is the source to its child
        if (curOp.getNumSources() == 0)
            return null;
            
        return curOp.getSourceObject(0);
    }
    
    
    /**
     * Removes a specific combination of operation and operation type from a chain of 
     * RenderedOp objects. If more than one is found, the toplevel is removed.
     * @return If the operation was the toplevel, its source will be returned. Otherwise
     *     (also if the operation was not found) the same image will be returned.
     *     If the image is not a RenderedOp, null is returned.
     */
    public static RenderedImage removeOperation(RenderedImage image, String opName, String opType) {
        Object mySource = null;
        // If this is not a rendered op, there can be no children
        if (!(image instanceof RenderedOp))
            return null;
         
        RenderedOp curOp = (RenderedOp)image;
        RenderedOp preOp = null;
        while (curOp != null) {
            // Remember the first parent. This will return if the operation is not found.
            if (curOp.getNumSources() == 0)
                mySource = null;
            else {
                // The source is taken before the match test because it is what the sinks get
                // relinked to.
                mySource = curOp.getSourceObject(0);
            }
            Object LNO = curOp.getProperty("nodeOperation");
            String LNOStr = "";
            String curODStr = "";
            String ODStr = curOp.getOperationName();
    
            if ((opType != null) && !LNO.equals(Image.UndefinedProperty))
                LNOStr = (String)curOp.getProperty("nodeOperation");
            
            boolean equal;
            if (opType != null)
                equal = ODStr.equals(opName) && LNOStr.equals(opType);
            else
                equal = ODStr.equals(opName);
            if (equal) {
                // Every sink of the matched node gets the source slot holding the node replaced by
                // the node's own first source, bypassing the node.
                Vector curOpSinks = curOp.getSinks();
                if (curOpSinks != null) {
                    for (int i=0; i<curOpSinks.size(); i++) {
                        Object curSnk = curOpSinks.elementAt(i);
                        RenderedOp sinkOp = (RenderedOp)curSnk;
                        for (int j=0; j<sinkOp.getNumSources(); j++) {
                            if (sinkOp.getSourceObject(j) == curOp)
                                sinkOp.setSource(mySource, j);
                        }
                    }
                }
                // Below the top, the top image is still the head of the chain. When the top itself
                // matched, its source is the new head, which is null if it had none.
                if (preOp != null)
                    return image;
                else
                    return (RenderedImage)mySource;
            } else {
                // preOp only records that the current node is not the top.
                preOp = curOp;
                if (mySource instanceof RenderedOp) {
                    curOp = (RenderedOp)mySource;
                } 
                else 
                    curOp = null;
            }
            mySource = null;
        }
        // Not found: the chain is returned unchanged.
        return image;
    }
    /**
     * Removes a node from a chain of RenderedOp objects by connecting its sinks to its source.
     * @return If the node is not found, the original chain. If the node is the top of the chain, its source.
     *     If the image is not a RenderedOp, null.
     */
    public static RenderedImage removeNode(RenderedImage image, RenderedOp nodeToRemove) {
        Object mySource = null;
        // If this is not a rendered op, there can be no children
        if (!(image instanceof RenderedOp))
            return null;
        // Cannot delete node if not defined
        if (nodeToRemove == null)
            return image;
        
        RenderedOp curOp = (RenderedOp)image;
        RenderedOp preOp = null;
        while (curOp != null) {
            // Remember the first parent. This will return if the operation is not found.
            if (curOp.getNumSources() == 0)
                mySource = null;
            else {
                mySource = curOp.getSourceObject(0);
            }
    
            // Matches by equals against the given node instead of by operation name and type.
            boolean equal = curOp.equals(nodeToRemove);
            if (equal) {
                Vector curOpSinks = curOp.getSinks();
                if (curOpSinks != null) {
                    for (int i=0; i<curOpSinks.size(); i++) {
                        Object curSnk = curOpSinks.elementAt(i);
                        RenderedOp sinkOp = (RenderedOp)curSnk;
                        for (int j=0; j<sinkOp.getNumSources(); j++) {
                            if (sinkOp.getSourceObject(j) == curOp)
                                sinkOp.setSource(mySource, j);
                        }
                    }
                }
                // Same return rule as removeOperation: the top's source if the top was removed,
                // else the top.
                if (preOp != null)
                    return image;
                else
                    return (RenderedImage)mySource;
            } else {
                preOp = curOp;
                if (mySource instanceof RenderedOp) {
                    curOp = (RenderedOp)mySource;
                } 
                else 
                    curOp = null;
            }
            mySource = null;
        }
        return image;
    }
}
