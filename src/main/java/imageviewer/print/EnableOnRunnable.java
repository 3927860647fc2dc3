/*
 * Runnable that re-enables the panel's print button and then reports the finish, with its source
 * and message, to the handler's progress dialog.
 */
package imageviewer.print;

class EnableOnRunnable implements Runnable { final Object source; final String message; final ProgressHandler handler;
        EnableOnRunnable(ProgressHandler handler, Object source, String message) { this.handler = handler; this.source = source; this.message = message; }
        @Override
        public void run() {
            handler.panel.printButton.setEnabled(true);
            handler.dialog.progressFinished(source, message);
        }
    }
