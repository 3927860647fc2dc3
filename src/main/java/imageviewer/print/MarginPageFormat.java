/*
 * Presents a wrapped PageFormat with a smaller imageable area. Only imageable Y and imageable
 * height differ from the wrapped format; every other getter and both setters pass straight through
 * to it.
 */
package imageviewer.print;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

/**
 * Adds a top and bottom margin to a PageFormat
 */
public class MarginPageFormat extends PageFormat {

    private PageFormat delegate   = null;
    private int        topMargin    = 0;
    private int        bottomMargin = 0;

    public MarginPageFormat(PageFormat delegate, int topMargin, int bottomMargin) {
        this.delegate     = delegate;
        this.topMargin    = topMargin;
        this.bottomMargin = bottomMargin;
    }

    /**
     * The copy wraps a clone of the wrapped format and keeps both margins, so setters on the copy
     * reach that clone and not the original.
     */
    @Override
    public Object clone() {
        return new MarginPageFormat((PageFormat) delegate.clone(), topMargin, bottomMargin);
    }

    @Override
    public double getHeight() {
        return delegate.getHeight();
    }

    /**
     * Both margins come off the height while Y moves down by the top margin alone. With Y 72,
     * height 648, top 37 and bottom 30, the result is Y 109 and height 581, ending at 690, which
     * is the old bottom 720 less 30.
     */
    @Override
    public double getImageableHeight() {
        return delegate.getImageableHeight() - topMargin - bottomMargin;
    }

    @Override
    public double getImageableWidth() {
        return delegate.getImageableWidth();
    }

    @Override
    public double getImageableX() {
        return delegate.getImageableX();
    }

    @Override
    public double getImageableY() {
        return delegate.getImageableY() + topMargin;
    }

    @Override
    public double[] getMatrix() {
        return delegate.getMatrix();
    }

    @Override
    public int getOrientation() {
        return delegate.getOrientation();
    }

    @Override
    public Paper getPaper() {
        return delegate.getPaper();
    }

    @Override
    public double getWidth() {
        return delegate.getWidth();
    }

    /**
     * Orientation and paper changes go to the wrapped format, so they also change any page that
     * shares it.
     */
    @Override
    public void setOrientation(int orientation) {
        delegate.setOrientation(orientation);
    }

    @Override
    public void setPaper(Paper paper) {
        delegate.setPaper(paper);
    }
}
