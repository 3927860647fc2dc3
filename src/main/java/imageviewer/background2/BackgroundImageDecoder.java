/*
 * Decodes compressed DICOM images ahead of time on a low-priority worker thread. Callers pass
 * images to enqueue, which appends them to a shared FIFO and wakes the worker. run then takes them
 * one at a time with dequeue. An image is rendered only when its dataset's transfer syntax is a
 * JPEG, RLE, JPEG 2000 or JPEG-LS kind and the matching user setting turns background decoding on
 * for it. The queue object holds the data and is also the monitor that enqueue notifies and run
 * waits on.
 */
package imageviewer.background2;

import imageviewer.ImageViewer;
import imageviewer.settings.UserSettings;
import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.syntax.TransferSyntax;

import java.util.Vector;

public class BackgroundImageDecoder implements Runnable {

    private ImageViewer viewer = null;

    private boolean running = true;
    private boolean stopRequested = false;

    /**
     * FIFO of images waiting to be decoded, and the monitor for wait/notify; every access holds
     * its lock because enqueue runs on caller threads and dequeue runs on the worker.
     */
    private final Vector /*of DicomImage*/ queue = new Vector();

    private Thread thread = null;

    public BackgroundImageDecoder(ImageViewer v) {
        viewer = v;
    }

    public void enqueue(DicomImage image) {
        synchronized (queue) {
            queue.addElement(image);
            queue.notifyAll();
        }
    }

    /**
     * Returns the oldest queued image, or null when the queue is empty; never blocks.
     */
    public DicomImage dequeue() {
        DicomImage result = null;

        synchronized (queue) {
            if (queue.size() > 0)
                result = (DicomImage) queue.remove(0);
        }

        return result;
    }

    public boolean hasPending() {
        boolean result = false;

        synchronized (queue) {
            if (queue.size() > 0)
                result = true;
        }

        return result;
    }

    public void run() {
        thread = Thread.currentThread();

        while (running && !Thread.currentThread().isInterrupted()) {
            /*start waiting for a Dicom image to decode*/
            DicomImage image = dequeue();

            /*process the Dicom image dequeed*/
            if (image != null) {
                /*decode the Dicom image if this is a compressed image and "preloading" of it is enabled*/
                DataSet imageDataset = image.getDataSet();

                // JPEG baseline and JPEG extended share the backgroundDecodeJpegLossy flag, and
                // each other kind has its own flag; an image in any other transfer syntax is
                // dequeued and skipped.
                if ((TransferSyntax.isJpegBaseline(imageDataset.getTransferSyntaxUid()) &&
                        UserSettings.getInstance().backgroundDecodeJpegLossy) ||
                        (TransferSyntax.isJpegExtended(imageDataset.getTransferSyntaxUid()) &&
                                UserSettings.getInstance().backgroundDecodeJpegLossy) ||
                        (TransferSyntax.isRle(imageDataset.getTransferSyntaxUid()) &&
                                UserSettings.getInstance().backgroundDecodeRle) ||
                        (TransferSyntax.isJpeg2000(imageDataset.getTransferSyntaxUid()) &&
                                UserSettings.getInstance().backgroundDecodeJpeg2000) ||
                        (TransferSyntax.isJpegLs(imageDataset.getTransferSyntaxUid()) &&
                                UserSettings.getInstance().backgroundDecodeJpegLs) ||
                        (TransferSyntax.isJpegLossless(imageDataset.getTransferSyntaxUid()) &&
                                UserSettings.getInstance().backgroundDecodeJpegLossless)) {
                    // Fetching the raster is what makes the image decode here; the returned value
                    // is not kept.
                    image.getRenderedImage(false).getData();
                }
            }

            /*guarantee multi-thread*/
            Thread.yield();

            /*wait for next Dicom image to decode*/
            while (!hasPending() && running) {
                if (stopRequested)
                    running = false;
                else {
                    synchronized (queue) {
                        try {
                            // Timed wait: enqueue's notifyAll wakes it early, otherwise it
                            // re-checks hasPending after a second, which also covers an enqueue
                            // landing between that check and this wait.
                            queue.wait(1000);
                        } catch (Exception ex) { /*do nothing*/
                        }
                    }
                }
            }
        }
    }

    public Thread start() {
        thread = new Thread(this);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setName("BACKGROUND_IMAGE_DECODER");

        thread.start();

        return thread;
    }
}
