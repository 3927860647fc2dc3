/*
 * Runs the client's background jobs in order on one named daemon thread, so the worker never keeps
 * the JVM alive; stop interrupts the running job and discards queued ones.
 */
package elrono;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background worker of the DICOM client (retrieve, store or prefetch). Its thread is made on the
 * first job and ends when the worker is stopped.
 */
public class ClientWorker
{
  private final ExecutorService executor;

  public ClientWorker(final String name)
  {
    executor = Executors.newSingleThreadExecutor(r -> {
      Thread t = new Thread(r, name);
      t.setDaemon(true);
      return t;
    });
  }

  /**
   * Interrupts the running job and drops the queued ones.
   */
  public void stop()
  {
    executor.shutdownNow();
  }
}
