/*
 * Copies the watched component's size into the patients-studies dialog size in the client settings
 * on every resize event.
 */
package imageviewer.jobs;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import imageviewer.settings.ClientSettings;

class DisplaySizeListener extends ComponentAdapter {
    final PatientsStudiesPanel owner;

    DisplaySizeListener(PatientsStudiesPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void componentResized(final ComponentEvent e) {
        final Dimension size = e.getComponent().getSize();
        ClientSettings.getInstance().getPatientsStudiesDlgSize().setSize(size);
    }
}
