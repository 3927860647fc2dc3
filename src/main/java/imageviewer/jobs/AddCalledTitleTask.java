package imageviewer.jobs;

/**
 * Carries one title so it can be queued for later; duplicates are not checked.
 */
class AddCalledTitleTask implements Runnable {
    AddCalledTitleTask(PatientsStudiesPanel panel, String title) {
        this.outer = panel;
        this.title = title;
    }

    final PatientsStudiesPanel outer;

    final String title;

    /**
     * Adds the specified AE title to the called AE title combo box.
     */
    @Override
    public void run() {
        outer.calledAeCombo.addItem(this.title);
    }
}
