/*
 * Callbacks for seven independent study status flags. Each receives the study UID and that flag's
 * new value, so one call reports a change to one flag only.
 */
package elrono.listener;

/**
 * Told when a reading status of a study changes.
 */
public interface StudyChangeListener
{
  void onStatusReadChanged(String studyUid, boolean status);

  void onStatusDictatedChanged(String studyUid, boolean status);

  void onStatusTranscribedChanged(String studyUid, boolean status);

  void onStatusRepPresentChanged(String studyUid, boolean status);

  void onStatusRepCompleteChanged(String studyUid, boolean status);

  void onStatusVerifiedChanged(String studyUid, boolean status);

  void onStatusLockedForReadingChanged(String studyUid, boolean status);
}
