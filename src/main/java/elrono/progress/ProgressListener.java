package elrono.progress;

/**
 * Receives the progress of a long task: its start with the number of steps (999999999 when the
 * count is unknown), each step reached, and its end.
 */
public interface ProgressListener
{
  /**
   * The task has started.
   * @param source the task
   * @param maximum the number of steps
   * @param message what the task does
   */
  void progressStarted(Object source, int maximum, String message);

  /**
   * The task has reached a step.
   * @param source the task
   * @param value the steps done
   * @param message what the task does now
   */
  void progressChanged(Object source, int value, String message);

  /**
   * The task has ended.
   * @param source the task
   * @param message its closing message
   */
  void progressFinished(Object source, String message);
}
