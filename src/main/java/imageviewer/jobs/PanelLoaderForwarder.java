/*
 * Turns message-sink callbacks into refresh control on a PatientsStudiesPanel: errors pause
 * refresh and plain messages resume it. The text is ignored.
 */
package imageviewer.jobs;

import imageviewer.error.MessageSink;

class PanelLoaderForwarder implements MessageSink {
    final PatientsStudiesPanel owner;

    PanelLoaderForwarder(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void showError(String errorMessage) {
        owner.pauseRefresh();
    }

    @Override
    public void showMessage(String message) {
        owner.resumeRefresh();
    }
}
