package javax.media.jai;

/**
 * An AttributedImage is a RenderedImageAdapter with an
 * attached generic Object member variable.
 */
public class AttributedImage extends RenderedImageAdapter {

    /** Attribute to be associated with the image. */
    protected Object attribute;

    /**
     * Contructs a AttributedImage with a reference a PlanarImage
     * and a reference to an Object serving as an attribute of the image.
     *
     * @param image     Image on which to direct all operations.
     * @param attribute An Object stored as an image attribute.
     */
    public AttributedImage(PlanarImage image, Object attribute) {
        super(image);
        // The attribute may be null; equals treats two null attributes as equal.
        this.attribute = attribute;
    }

    /**
     * Retrieves a reference to the image for which the image is a wrapper.
     */
    public PlanarImage getImage() {
        // The constructor accepts only a PlanarImage, so this cast holds for an instance as built.
        return (PlanarImage)theImage;
    }

    /**
     * Sets the Object serving as the image attribute.
     *
     * @param attribute An Object stored as an image attribute.
     */
    public void setAttribute(Object attribute) {
        this.attribute = attribute;
    }

    /**
     * Retrieves a reference to the image attribute.
     */
    public Object getAttribute() {
        return attribute;
    }

    /**
     * Check that the wrapped image as well as the Object member are
     * equal.  The attribute object need not be the same reference if
     * they are equal in value.
     *
     * @param obj An AttributedImage for the comparison.
     * @return True if argument is non-null and equal to host
     *         AttributedImage, otherwise false.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof AttributedImage)) {
            return false;
        }

        AttributedImage that = (AttributedImage)obj;
        Object thatAttribute = that.getAttribute();

        // Images are compared with equals. Attributes match when both are null or when equals says
        // they match, so distinct but equal objects count as the same.
        return
           (this.getImage().equals(that.getImage())) &&
           (this.attribute == null ? thatAttribute == null :
        		   thatAttribute != null && this.attribute.equals(thatAttribute));
    }

    /**
     * Creates a string description of the image and attibute.
     */
    public String toString() {
       // Produces, for example, "Attribute=(null)  Image=" followed by the image's own string,
       // with two spaces before "Image".
       return new StringBuffer().
                     append("Attribute=(").
                     append(getAttribute()).
                     append(")  Image=").
                     append(getImage()).
                     toString();
    }
}
