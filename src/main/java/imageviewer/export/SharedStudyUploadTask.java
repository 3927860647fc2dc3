/*
 * Uploads datasets for a sharing job: the task keeps taking datasets off the job's pending list
 * until it is empty, and uploads each one as a numbered .dcm file under a folder named after the
 * job's operation id. Before each upload, the dataset joins the job's export queue, whose summed
 * progress UploadProgressListener reports. Rate-limit errors are retried without a limit, and
 * other errors are retried up to five attempts in all. When the job has a secondary attachment,
 * each upload also gets a record whose URL is a shared link to the file. Any failure marks the
 * whole job unsuccessful and ends this task.
 */
package imageviewer.export;

import com.dropbox.core.RateLimitException;

import elrono.dataset.DataSet;
import elrono.dicom2.Record;
import elrono.net.UrlParams;
import elrono.util.NumberFormatter;

class SharedStudyUploadTask implements Runnable {

    final FileExporter job;

    SharedStudyUploadTask(FileExporter owner) {
        job = owner;
    }

    @Override
    public void run() {
        try {
            DataSet cur;
            // The loop ends only when pollFirst returns null, meaning no dataset is left pending,
            // or when an exception reaches the outer catch.
            while (true) {
                cur = (DataSet) job.pendingDataSets.pollFirst();
                if (cur == null) {
                    break;
                }
                // Progress is reset to 0 before the dataset joins the queue, so the summed total
                // grows by at most 100 for each dataset.
                cur.setParseProgress(0);
                // The queue is locked while it is changed because UploadProgressListener iterates
                // over it under the same lock.
                synchronized (job.exportQueue) {
                    job.exportQueue.add(cur);
                }

               UploadProgressListener upl = new UploadProgressListener(this, cur);
               String path;
               boolean uploadOK = false;

               // Reading and incrementing the counter under job.lock means tasks that share a job
               // never take the same file number.
               synchronized (job.lock) {
                    path = "/SharedStudies/ShareOp_"+job.operationId+"/"+
                              NumberFormatter.padNumber(job.progressCount++, 8) + ".dcm";
                }

                // Other failures on tries 0 to 3 each pause 500 ms before the next attempt; a
                // failure on try 4, the fifth attempt, is rethrown.
                for (int tries = 0; tries < 5 && !uploadOK; ++tries) {
                   try {
                       job.shareUploader.uploadFile(cur.getFile(), path, upl, 0, 100);
                       uploadOK = true;
                   }
                   catch (RateLimitException rlex) {
                       // Wait and retry; a rate limit does not use up a try
                       rlex.printStackTrace();
                       Thread.sleep(1000);
                       // Cancels the loop's increment: a rate limit on try 2 leaves the next
                       // attempt still numbered 2, so rate limits alone never end the loop.
                       tries--;
                   }
                   catch (Throwable t) {
                      t.printStackTrace();
                      // Retry after a short pause unless out of tries or interrupted
                      if (!(tries < 4) || Thread.currentThread().isInterrupted()) {
                         // A rethrown error, or an InterruptedException from either sleep, goes to
                         // the outer catch, which fails the job and stops this task's draining.
                         throw t;
                      }
                      Thread.sleep(500);
                   }
               }

               if (job.secondaryAttachment != null) {
                   Record rec = cur.buildRecordTree( job.secondaryAttachment );
                   String sharedUrl = job.shareUploader.createSharedLink(path);
                   // Two extra query parameters are added only when the uploader's settings report
                   // an authorized session.
                   if(job.shareUploader.getSettings().isAuthorized()) {
                      sharedUrl = UrlParams.addParam(sharedUrl, "nldecryptwith","aes128");
                      sharedUrl = UrlParams.addParam(sharedUrl, "nlloadopid", job.operationId);
                   }
                   rec.setUrl(sharedUrl);
               }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // One failed dataset marks the whole job as failed; datasets still pending are not
            // taken by this task.
            job.succeeded = false;
        }
    }
}
