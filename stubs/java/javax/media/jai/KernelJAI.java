/*
 * Stand-in for JAI's javax.media.jai.KernelJAI (JAI is not served): a convolution kernel whose
 * key element is its centre.
 */
package javax.media.jai;

import java.io.Serializable;

public class KernelJAI implements Serializable
{
    private final int width;
    private final int height;
    private final int xOrigin;
    private final int yOrigin;
    private final float[] data;

    public KernelJAI(int width, int height, float[] data)
    {
        this(width, height, width / 2, height / 2, data);
    }

    public KernelJAI(int width, int height, int xOrigin, int yOrigin, float[] data)
    {
        if (data == null || data.length < width * height)
            throw new IllegalArgumentException("Kernel data too short");
        this.width = width;
        this.height = height;
        this.xOrigin = xOrigin;
        this.yOrigin = yOrigin;
        this.data = data.clone();
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getXOrigin()
    {
        return xOrigin;
    }

    public int getYOrigin()
    {
        return yOrigin;
    }

    public float[] getKernelData()
    {
        return data.clone();
    }

    public float getElement(int x, int y)
    {
        return data[y * width + x];
    }
}
