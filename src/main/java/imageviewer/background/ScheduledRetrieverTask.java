/*
 * Timer task that runs one query through its owner's executeTask. It marks itself done in a
 * finally block, so completion is recorded even when the query throws.
 */
package imageviewer.background;

import imageviewer.hanging.StudyFilter;

class ScheduledRetrieverTask extends CompletableTask {
    final StudyFilter task;
    final ScheduledRetriever owner;

    ScheduledRetrieverTask(ScheduledRetriever service, StudyFilter task) {
        super();

        this.owner = service;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            this.owner.executeTask(this.task);
        } finally {
            this.markDone();
        }
    }
}
