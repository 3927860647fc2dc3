/*
 * Keeps the loaded report nodes, at most one per SOP instance UID, and tells weakly held listeners
 * when one is registered. registerNode adds and notifies while holding the nodes lock, and
 * removeNodesByKey drops every node whose study UID equals the key. The collectMatching methods
 * test every node against an image, mark the image, label it with the node's code meaning and
 * value, and gather that node's findings or features. The node list and listener list are each
 * guarded by their own monitor.
 */
package elrono.report;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import elrono.DataSetLoader;
import elrono.model.DicomImage;

public class ContentNodeRegistry {
	private DataSetLoader owner= null;
	private final ArrayList nodes= new ArrayList();
	/**
	 * Holds WeakReferences, so registering does not keep a listener alive; cleared entries are
	 * pruned in getListeners.
	 */
	private final ArrayList listeners= new ArrayList();
	
	public ContentNodeRegistry(DataSetLoader owner){
		this.owner= owner;
	}
	
	protected ArrayList getListeners(){
		// Stays null when no live listener exists, and callers test for that. Live listeners are
		// copied into a snapshot so callbacks run outside the listeners lock.
		ArrayList listeners= null;
		
		synchronized(this.listeners){
			if(!this.listeners.isEmpty()){
				Iterator iterator= this.listeners.iterator();
				while(iterator.hasNext()){
					WeakReference ref= (WeakReference)iterator.next();
					ReportListener listener= (ReportListener)ref.get();	
					if(listener != null){
						if(listeners == null)
							listeners= new ArrayList();
						listeners.add(listener);
					}else
						iterator.remove();
				}		 
			}
		}
		
		return listeners;
	}

	public void addListener(ReportListener listener){
		synchronized(this.listeners){
			listeners.add(new WeakReference(listener));
		}
	}
	
	public void notifyNodeAdded(ContentNode node){
		ArrayList listeners= getListeners();
		for(int i= 0; listeners != null && i < listeners.size(); i++)
			((ReportListener)listeners.get(i)).reportAdded(node);
	}

	public void notifyNodeRemoved(ContentNode node){
		ArrayList listeners= getListeners();
		for(int i= 0; listeners != null && i < listeners.size(); i++)
			((ReportListener)listeners.get(i)).reportRemoved(node);
	}
	
	public void registerNode(ContentNode node){
		synchronized(nodes){
			if(!nodes.contains(node)){
				nodes.add(node);
				// Notification happens inside the nodes lock, so listener callbacks run while that
				// lock is held.
				notifyNodeAdded(node);
			}
		}
	}
	
	public void removeNodesByKey(String key){
		
		//Remove all nodes that match key...		
		synchronized(nodes){
			for(int i= 0; i < nodes.size(); i++){
				if(((ContentNode)nodes.get(i)).getStudyInstanceUid().equals(key)){
					nodes.remove(i);
					// Steps back after a removal so the element that shifted into slot i is tested
					// as well.
					i--;
				}
			}
		}
	}
		
	public ArrayList collectMatchingEntries(DicomImage image){
		ArrayList entries;
		
		synchronized(nodes){
			entries= new ArrayList();
			for(int i= 0; i < nodes.size(); i++){
				if(((ContentNode)nodes.get(i)).hasImageMatch(image)){
					// When several nodes match, the last one sets the label and subtitle, while
					// entries from every matching node are appended.
					image.setCadMarked(true);
					image.setLabel(((ContentNode)nodes.get(i)).getCodeMeaning());
					image.setSubtitle(((ContentNode)nodes.get(i)).getCodeValue());
					((ContentNode)nodes.get(i)).collectEntries(entries, image);
				}
			}
		}		
		return entries;
	}

	public ArrayList collectMatchingReferences(DicomImage image){
		ArrayList references;
		
		synchronized(nodes){
			references= new ArrayList();
			for(int i= 0; i < nodes.size(); i++){
				if(((ContentNode)nodes.get(i)).hasImageMatch(image)){
					// Same marking as in collectMatchingEntries.
					image.setCadMarked(true);
					image.setLabel(((ContentNode)nodes.get(i)).getCodeMeaning());
					image.setSubtitle(((ContentNode)nodes.get(i)).getCodeValue());
					((ContentNode)nodes.get(i)).collectReferences(references, image);
				}
			}
		}				
		return references;
	}
}
