package elrono.protocol.scus;

import java.awt.image.RenderedImage;

/**
 * This interface defines the set of attributes required by the application to set additional
 * information on the Films (grayscale or color) to be printed to the Print SCP.
 */
public interface PrintSettings
{
    // Methods related to configuration options setting.
    public String getMediumType();
    public String getPriority();
    public String getOwnerName();
    public int    getCopyCount();

    // Methods related to attributes to be set on the Film Box, one value per Film Box index.
    public int    getFilmBoxCount();
    /**
     * Index arguments run from 0 to getFilmBoxCount() - 1, and PrintSCU asks for each value once
     * per Film Box. getImage may return null, in which case PrintSCU leaves that Image Box unset.
     */
    public String getImageDisplayFormat(int index);
    public String getFilmSize(int index);
    public String getMagnificationType(int index);
    public String getSmoothingType(int index);
    public String getBorderDensity(int index);
    public String getOrientation(int index);
    public String getPolarity(int index);
    /**
     * Densities are plain ints and are passed on to the Film Box unchanged.
     */
    public int    getMinDensity(int index);
    public int    getMaxDensity(int index);
    public String getEmptyImageDensity(int index);
    public String getReferencedImageBox(int index);

    // The following methods give access to the image to be loaded in the Image Boxes of each
    // previously defined Film Box.
    public RenderedImage getImage(int filmBoxIndex, int imageBoxIndex);

}
