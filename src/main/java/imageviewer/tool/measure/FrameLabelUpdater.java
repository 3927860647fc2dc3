/*
 * Formats a frame position and frame count as text and writes it into both frame-value labels of a
 * StackToolPanel when run. StackToolPanel builds one instance per update in setFrameLabels and
 * passes it to GUIUtil.runOnEventThread.
 */
package imageviewer.tool.measure;

class FrameLabelUpdater implements Runnable {

    final StackToolPanel owner;
    final int frameIndex;
    final int frameCount;
    final boolean hasCount;

    FrameLabelUpdater(StackToolPanel issuer, int imageNumber,
            int nrImages, boolean isComplete) {
        this.owner = issuer;
        this.frameIndex = imageNumber;
        this.frameCount = nrImages;
        this.hasCount = isComplete;

    }

    @Override
    public void run() {
        String imgNr;

        imgNr = "?";
        // -1 for either number is shown as "?", and the position is shifted to count from 1: index
        // 4 of 20 with hasCount gives "5 / 20", and without it "5 / 20 (+)".
        if (frameIndex != -1) {
            imgNr = (frameIndex + 1) + "";
        }
        if (frameCount == -1) {
            owner.horizontalFrameValue.setText(imgNr + " / ?");
            owner.verticalFrameValue.setText(imgNr + " / ?");
        } else if (hasCount == true) {

            owner.horizontalFrameValue.setText(imgNr + " / " + frameCount);
            owner.verticalFrameValue.setText(imgNr + " / " + frameCount);
        } else {

            owner.horizontalFrameValue.setText(imgNr + " / " + frameCount + " (+)");
            owner.verticalFrameValue.setText(imgNr + " / " + frameCount + " (+)");
        }
    }
}
