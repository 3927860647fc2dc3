/*
 * Run on the event thread for a RenderTextTask; puts the rendered text into the owner's report
 * pane and returns the view to its start.
 */
package imageviewer.dialogs;

class SetTextRunnable implements Runnable {

    final String text;
    final RenderTextTask task;

    SetTextRunnable( RenderTextTask task, String text ) {

        this.task = task;
        this.text = text;
    }

    @Override
    public void run(){

        task.owner.reportPane.setText(text);
        task.owner.reportPane.setCaretPosition(0);
    }
}
