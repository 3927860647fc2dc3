/*
 * Holds a list of DataSet objects shared between threads, registers itself as a listener on each
 * set it adds, and can keep the list ordered by revision number. Most methods lock on the internal
 * list. That list is also the monitor that add and addAllFrom notify and that waitForItems waits
 * on. assignOrder gives each set a revision based on its kind of object, and sortItems then orders
 * the list by those revisions through DataSetOrderComparator. refreshStatus sets each set's stream
 * state and adds or removes a lossy-version query parameter on its URL to match. copyFiltered
 * builds a new list of fresh DataSet copies and can leave out non-image objects.
 */
package elrono.dataset;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import elrono.net.Strings;
import elrono.util.StringUtil;

public class DataSetList implements DataSetListener {

	/**
	 * When true, each change callback from a member set and each assignOrder call re-sort the list
	 * by revision.
	 */
	private boolean sorted = false; 
	
	/**
	 * Raw list of DataSet objects; it is also the lock for every synchronized block here and the
	 * monitor for the wait/notify handshake with waitForItems.
	 */
	private final ArrayList items = new ArrayList();

	@Override
	public void onChanged(DataSet set) {
		// A change to any one member re-sorts the whole list, so a set whose revision changed
		// moves to its new place.
		if(sorted) {
			sortItems();
		}
	}
	
	@Override
	public void onExported(DataSet set,File exportedFile) {
		
	}
	
	public void propagate(Object userObject) {
		synchronized(items) {
			for(int i=0;i<items.size();i++) {
				((DataSet) items.get(i)).setUserObject(userObject);
			}			
		}
	}
	
	public void setSorted(boolean value) {
		this.sorted = value; 
	}
	
	public void setPriority(int priority) {
		synchronized(items) {
			for(int i=0;i<items.size();i++) {
				((DataSet) items.get(i)).setReadMode(priority);
			}			
		}
	}
	
	public void detachAll() {
		synchronized(items) {
			for(int i=0;i<items.size();i++) {
				((DataSet) items.get(i)).removeListener(this);
			}			
		}		
	}
	
	public void attachAll() {
		synchronized(items) {
			for(int i=0;i<items.size();i++) {
				((DataSet) items.get(i)).addListener(this);
			}			
		}				
	}
	
	public boolean isEmpty() {
		synchronized(items) {
			return items.isEmpty();
		}
	}
	
	/**
	 * Returns the live internal list, not a copy; code that uses it should lock on it the same way
	 * the methods here do.
	 */
	public Object getList() {
		return items; 
	}
	
	public void clearAll() {
		synchronized(items) {
			// Listeners are removed before the list is cleared, so the dropped sets no longer call
			// back into this list.
			detachAll();
			items.clear();			
		}
	}
	
	public int size() {
		synchronized(items) {
			return items.size();
		}
	}
	
	public DataSet get(int index) {
		synchronized(items) {
			return (DataSet) items.get(index); 
		}
	}
	
	public DataSet removeFirst() {
		synchronized(items) {
			// size() takes the same lock again, which Java's reentrant monitors allow.
			if(size() > 0) {
				DataSet set = (DataSet) items.remove(0); 
				// The removed set is detached, so its later changes no longer re-sort this list.
				set.removeListener(this);
				return set;
			}
			return null;
		}
	}
	
	public boolean contains(DataSet dataset) {
		synchronized(items) {
			return items.contains(dataset);
		}
	}

	public boolean hasKey(Object value) {
		synchronized(items) {
			for(int i=0;i<items.size();i++) {
				if(StringUtil.areEqual(((DataSet) items.get(i)).getUserObject(),value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes every set whose study instance UID matches uid, not just the first one.
	 */
	public void removeByName(String uid) {
		synchronized(items) {
			Iterator<DataSet> it = items.iterator();
			while(it.hasNext()) {
				DataSet StudyData = (DataSet) it.next();
				if(StringUtil.areEqual(StudyData.getStudyInstanceUid(),uid)) {
					it.remove();
				}
			}
		}		
	}
	
	public void add(DataSet set) {
		synchronized(items) {
			items.add(set);
			set.addListener(this);
			// Wakes any thread blocked in waitForItems.
			items.notifyAll();
		}		
	}
	
	public void addAllFrom(DataSetList otherList) {
		synchronized(items) {
			// The other list's DataSet objects are shared, not copied, and this list is added as a
			// listener on each of them.
			items.addAll(otherList.items);
			synchronized(otherList.items) {
				for(int i=0;i<otherList.items.size();i++) {
					((DataSet) otherList.items.get(i)).addListener(this);
				}				
			}
			items.notifyAll();
		}
	}
	
	/**
	 * Blocks until the list holds at least one item and rechecks on each notifyAll or after at
	 * most one second. It returns early if the thread is interrupted; any other exception is
	 * ignored and the wait goes on.
	 */
	public void waitForItems() {
		synchronized(items) {
			boolean active = true; 
			while(active) {
				if((items.isEmpty())) { 
					try {
						items.wait(1000);
					}
					catch(InterruptedException e) {
						active = false; 
					}
					catch(Exception e) {}
				}
				else {
					break;
				}
			}
		}
	}
	
	/**
	 * Example with minOrder=10, maxOrder=1000 and sopOffset=5: an image set at index 0 gets 10; a
	 * single-frame image after it gets 1000, and the next one gets 1005; a multi-frame image gets
	 * 10; a presentation state gets 100. Image slots are used in list order.
	 */
	public void assignOrder(int minOrder,int maxOrder,int sopOffset) {
		synchronized(items) {
			if(sorted) {
				// Detaching stops onChanged from re-sorting the list while this loop walks it by
				// index.
				detachAll();
			}
			int xmlSet = minOrder;
			int imageSet = maxOrder;
			for(int i=0;i<items.size();i++) {
				DataSet set = (DataSet) items.get(i);
				if(set.getMediaStorageSopClassUid().length()> 0) {
					if(set.isPresentationState() || set.isRtIonRecord() || set.isKeyObjectSelection()) {
						set.setRevision(100); 
					}
					else if(set.isImageStorage() || set.isEncapsulatedPdf() || set.isRtBeamsRecord()) {
						// If this is the first entry place into xml bucket.
						// In any other case if frame count > 1 assume multi-frame. 
						if(i==0) {
							// Place into low order bucket
							set.setRevision(xmlSet);								
						}
						else if(set.getFrameCount() > 1) {
							// Place into low order bucket
							set.setRevision(xmlSet);								
						}
						else {
							// Place into image set 
							set.setRevision(imageSet);	
							imageSet += sopOffset;
						}
					}
					else {
						// Any other known SOP class gets a very large revision, so sorting puts it
						// after the other sets.
						set.setRevision(1000000000);
					}					
				}
				else {
					// A set with an empty SOP class is handled like a single image and takes the
					// next image slot.
					set.setRevision(imageSet);	
					imageSet += sopOffset;
				}
			}
			if(sorted) {
				// The list is sorted once, after all revisions are set, and the listeners are
				// attached again afterwards.
				sortItems();
				attachAll();
			}
		}
	}
	
	public void sortItems() { 
		synchronized(items) {
			Collections.sort(items,new DataSetOrderComparator());
		}
	}
	
	public void offsetAll(int offset) {
		synchronized(items) {
			for(int i=0;i<items.size();i++) {
				DataSet set = (DataSet) items.get(i); 
				// Shifts every revision by the same offset without sorting, so the relative order
				// does not change.
				set.setRevision(set.getRevision()+offset);
			}			
		}
	}
	
	/** Number of distinct series instance UIDs. */
	public int getSeriesCount() {
		synchronized(items) {
			HashSet names = new HashSet();
			for(int i=0;i<items.size();i++) {
				names.add(((DataSet) items.get(i)).getSeriesInstanceUid());
			}
			return names.size();
		}
	}

	public void setPriorIndex(int priority) {
		setPriority(priority);
	}

	public void setLoadMode(int status) {
		refreshStatus(status);
	}

	/**
	 * Counts distinct study instance UIDs; all null UIDs together count as one value.
	 */
	public int countDistinctNames() {
		synchronized(items) {
			HashSet names = new HashSet();
			for(int i=0;i<items.size();i++) {
				DataSet set = (DataSet) items.get(i); 
				names.add(set.getStudyInstanceUid());
			}
			return names.size();
		}
	}
	
	public void refreshStatus(int status) {
		synchronized(items) {
			for(int i=0;i<items.size();i++) {
				DataSet dataset = (DataSet) items.get(i); 
				if(dataset.isImageStorage()) {
					// Status inherited from parent 
					dataset.setStreamState(status);
				}
				else {
					// By default, all non image objects are complete
					dataset.setStreamState(1);
				}
				// State 1 removes the lossy marker from the URL and state 0 adds it; any other
				// state leaves the URL unchanged.
				if(dataset.getStreamState()==1) {
					removeLossyVersion(dataset);
				}
				else if(dataset.getStreamState()==0) {
					addLossyVersion(dataset);
				}
			}			
		}
	}
	
	public DataSetList copyFiltered(boolean imagesOnly) {
		DataSetList list = new DataSetList();
		synchronized(items) {
			for(int i=0;i<items.size();i++) {
				DataSet source = (DataSet) items.get(i); 
				boolean include = true;
				if(imagesOnly) {
					// With imagesOnly, sets with an empty SOP class are still kept; only sets
					// whose class is known and is not image storage are dropped.
					if(source.getMediaStorageSopClassUid().length() > 0) {
						if(source.isImageStorage()==false) {
							include = false; 
						}
					}
				}
				if(include) {
					DataSet target = new DataSet(source.getFileUrl(),true); 
					target.setSopClassUid(source.getMediaStorageSopClassUid());
					target.setSopInstanceUid(source.getSopInstanceUid());
					target.setDocumentRoot(source.getDocumentRoot());
					target.setInstanceNumber(source.getInstanceNumber());
					target.setFrameCount(source.getFrameCount());
					target.setSeriesInstanceUid(source.getSeriesInstanceUid());
					target.setSeriesDescription(source.getSeriesDescription());
					target.setModality(source.getModality());
					target.setSeriesNumber(source.getSeriesNumber());
					target.setStudyInstanceUid(source.getStudyInstanceUid());
					target.setStudyDate(source.getStudyDate());
					target.setStudyTime(source.getStudyTime());
					target.setStudyDescription(source.getStudyDescription());
					target.setStudyId(source.getStudyId());
					target.setAccessionNumber(source.getAccessionNumber());
					target.setReferringPhysician(source.getReferringPhysician());
					target.setAlternateValue(source.getAlternateValue());
					target.setAlternateValue2(source.getAlternateValue2());
					target.setPatientId(source.getPatientId());
					target.setPatientIdIssuer(source.getPatientIdIssuer());
					target.setPatientName(source.getPatientName());
					target.setPatientBirthDate(source.getPatientBirthDate());
					target.setPatientSex(source.getPatientSex());
					target.setStreamState(source.getStreamState());
					target.setRevision(source.getRevision());
					// add registers the new list as a listener on each copy, which the source sets
					// do not get.
					list.add(target);
				}
			}
		}
		return list; 
	}

	/**
	 * Examples: "a" becomes "a?imageVersion=lossy", and "a?p=1" becomes
	 * "a?p=1&imageVersion=lossy".
	 */
	private void addLossyVersion(DataSet dataset) {		
		String url = dataset.getFileUrl();
		
		if(Strings.isEmpty(url)) {
			return; 
		}
		
		int index1 = url.indexOf("?imageVersion=lossy");
		int index2 = url.indexOf("&imageVersion=lossy");
		// If the marker is already present, the URL is stored back unchanged.
		if((index1==-1)&&(index2==-1)) {
			if(url.indexOf("?")==-1) {
				url +="?imageVersion=lossy";
			}
			else {
				url +="&imageVersion=lossy";
			}				
		}

		dataset.setFileUrl(url);
	}
	
	private void removeLossyVersion(DataSet dataset) {
		
		String url = dataset.getFileUrl();
		if(Strings.isEmpty(url)) {
			return; 
		}
		int index1 = url.indexOf("?imageVersion=lossy");
		int index2 = url.indexOf("&imageVersion=lossy");
				
		// Examples: "a?imageVersion=lossy&x=1" becomes "a?x=1", and "a?imageVersion=lossy" becomes
		// "a".
		if(index1 != -1) {
			int length ="?imageVersion=lossy".length();
			String front = url.substring(0,index1);
			String back = url.substring(index1+length);
			if(back.length() >1) {
				url= front + "?" + back.substring(1);
			}
			else {
				url = front;
			}
		}
		else if(index2 != -1) {
			int length ="&imageVersion=lossy".length();
			String front = url.substring(0,index2);
			String back = url.substring(index2+length);
			if(back.length() > 1) {
				url= front + back;
			}
			else {
				url = front;
			}
		}
		dataset.setFileUrl(url);
	}
	
}
