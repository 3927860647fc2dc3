package elrono.progress;

/**
 * Lets a running task be cancelled, and lets the code working for it ask whether it was.
 */
public interface AuthCallback
{
  /** Asks the task to stop. */
  void cancel();

  /** True once the task was asked to stop. */
  boolean isCancelled();
}
