/*
 * Receives a ScheduledRetriever's countdown updates and the filter of each completed query.
 */
package imageviewer.background;

import imageviewer.hanging.StudyFilter;

public interface RetrieverListener {
    public void onProgress(ScheduledRetriever retriever, long timeLeftInSecs);
    public void onResult(ScheduledRetriever retriever, StudyFilter filter);
}
