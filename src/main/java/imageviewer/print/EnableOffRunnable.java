/*
 * Runnable that disables the panel's print button first and then reports the start, with its
 * source, task count and message, to the handler's progress dialog.
 */
package imageviewer.print;

class EnableOffRunnable implements Runnable { final Object source; final int maxTaskCount; final String message; final ProgressHandler handler;
        EnableOffRunnable(ProgressHandler handler, Object source, int maxTaskCount, String message) { this.handler = handler; this.source = source; this.maxTaskCount = maxTaskCount; this.message = message; }
        @Override
        public void run() {
            handler.panel.printButton.setEnabled(false);
            handler.dialog.progressStarted(source, maxTaskCount, message);
        }
    }
