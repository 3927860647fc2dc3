/*
 * Callback through which a task running on its own hands each ErrorEvent to its receiver.
 */
package elrono.events;

/**
 * Receives the errors of a task that runs on its own.
 */
public interface ErrorListener
{
  void onError(ErrorEvent event);
}
