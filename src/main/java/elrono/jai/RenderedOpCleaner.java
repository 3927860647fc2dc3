/*
 * Disposes a node's current rendering first and then the node itself. A null node is ignored.
 */
package elrono.jai;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

/**
 * Frees what one node of a rendered operation chain holds: its rendering, and with it the
 * rendering's tiles in the tile cache. The node, its properties and its links to sources and
 * sinks stay, so it renders again when it is next used.
 */
public final class RenderedOpCleaner
{
    private RenderedOpCleaner()
    {
    }

    public static void dispose(RenderedOp op)
    {
        if (op == null)
        {
            return;
        }
        PlanarImage rendering = op.getCurrentRendering();
        // A node that has not been rendered yet has no current rendering, so only the node itself
        // is disposed.
        if (rendering != null)
        {
            rendering.dispose();
        }
        op.dispose();
    }
}
