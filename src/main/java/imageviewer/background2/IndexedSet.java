/*
 * Holds one instance UID and four int positions. It is immutable and only read through its
 * getters. The positions index tables held elsewhere, so they are only meaningful together with
 * those tables.
 */
package imageviewer.background2;

/**
 * One SOP instance to be announced by ClientWillLoadNotifier: its UID and the positions of its
 * series UID, study UID and AE titles in the notifier's string tables.
 */
class IndexedSet {
	private final String sopInstanceUid;
	private final int seriesIndex;
	private final int studyIndex;
	private final int callingAeIndex;
	private final int calledAeIndex;

	IndexedSet(String sopInstanceUid, int seriesIndex, int studyIndex, int callingAeIndex, int calledAeIndex) {
		this.sopInstanceUid = sopInstanceUid;
		this.seriesIndex = seriesIndex;
		this.studyIndex = studyIndex;
		this.callingAeIndex = callingAeIndex;
		this.calledAeIndex = calledAeIndex;
	}

	String getSopInstanceUid() {
		return sopInstanceUid;
	}

	int getSeriesIndex() {
		return seriesIndex;
	}

	int getStudyIndex() {
		return studyIndex;
	}

	int getCallingAeIndex() {
		return callingAeIndex;
	}

	int getCalledAeIndex() {
		return calledAeIndex;
	}
}
