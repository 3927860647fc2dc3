/*
 * Keeps a tree of directory records (patients, studies, series and instances) along with an index
 * by type, and moves that tree between DICOMDIR data sets, folders of files and XML documents.
 * Top-level records sit in roots and are linked to each other through next/previous. byLevel lists
 * every registered record under its type string; addEntry and register keep the two in step, and
 * the tree methods take lock while they read or change them. Trees come in through linkEntries
 * (which walks a loaded DICOMDIR by offsets), loadDirectory, importPatients or loadFromXml, and go
 * out through createDataSet or saveToXml. Changes reach weakly held listeners through the four
 * fire methods, which call each listener without holding the listener lock.
 */
package elrono.dicom2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import elrono.AppSettings;
import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.OtherByteValue;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.ShortStringElement;
import elrono.dicom.ULDataElement;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;
import elrono.syntax.TransferSyntax;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExportContext {

// fields
   protected String baseUrl = "";
   /**
    * Written as the File Set ID by createDataSet; clear resets it to empty.
    */
   protected String label = "";
   /**
    * Set by the one-argument constructor and read by linkEntries and applyElement; createDataSet
    * replaces it with the data set it builds, and clear sets it to null.
    */
   protected DataSet dataSet = null;
   protected boolean dirty = false;
   /**
    * Guards roots and byLevel. Java monitors are reentrant, so a method that holds it can still
    * call find, register or getEntries, which take it again.
    */
   protected final Object lock = new Object();
   /**
    * Top-level records in insertion order; addEntry links each new one to the previous last one
    * through setNext/setPrevious, and createDataSet writes them in this order.
    */
   protected final Vector roots = new Vector();
   /**
    * Maps a record type string to a Vector of every registered record of that type, at any depth.
    * Keys are the exact getType strings, so lookups here are case-sensitive, unlike the
    * equalsIgnoreCase walk in collectByLevel.
    */
   protected final Hashtable byLevel = new Hashtable();
   /**
    * Nesting depth of beginUpdate/endUpdate pairs; isBusy reports true while it is above zero.
    */
   protected int holdCount = 0;
   /**
    * Holds WeakReference wrappers, so a listener reachable only from here can be garbage
    * collected; the fire methods drop cleared entries as they reach them.
    */
   protected final ArrayList listeners = new ArrayList();

// constructors
   public ExportContext() {
   } // end constructor

   /**
    * The tree stays empty until linkEntries (or init) walks this data set.
    */
   public ExportContext(DataSet dataSet) {
      this.dataSet = dataSet;
   } // end constructor

// listeners
   public void addListener(TaskListener listener) {
      // Locks the list, not lock, so registering never waits on tree work. A listener added twice
      // is kept twice and notified twice.
      synchronized (listeners) {
         listeners.add(new WeakReference(listener));
      } // end synchronized
   } // end addListener( TaskListener listener )

   /**
    * Calls onStarted on each live listener. The walk takes the list lock for one entry at a time
    * and calls the listener after releasing it, so a listener may add listeners or fire again. A
    * cleared reference is removed and the index is not advanced, because the next entry has moved
    * into its slot; for example, entries [A, cleared, B] give A at index 0, a removal at index 1,
    * then B at index 1.
    */
   public void fireTreeChanged(ExportContext store) {
      TaskListener listener = null;
      boolean more = true;
      int index = 0;
      while( more ) {
         listener = null;
         synchronized( listeners ) {
            if (index < listeners.size()) {
               WeakReference ref = (WeakReference)listeners.get( index );
               listener = (TaskListener)ref.get();
               if (listener != null) {
                  index++;
               } else {
                  listeners.remove( index );
               } // end if
            } else {
               more = false;
            } // end if
         } // end synchronized
         // This runs outside the synchronized block; because size is read again on each pass, a
         // listener appended meanwhile is still reached.
         if (listener != null) listener.onStarted( store );
      } // end while more
   } // end fireTreeChanged()

   /**
    * Same walk as fireTreeChanged, delivering onProgress with the study; register calls it for
    * each newly indexed Study while it holds lock.
    */
   public void fireStudyChanged( ExportContext store, Study study ) {
      TaskListener listener = null;
      boolean more = true;
      int index = 0;
      while( more ) {
         listener = null;
         synchronized( listeners ) {
            if (index < listeners.size()) {
               WeakReference ref = (WeakReference)listeners.get( index );
               listener = (TaskListener)ref.get();
               if (listener != null) {
                  index++;
               } else {
                  listeners.remove( index );
               } // end if
            } else {
               more = false;
            } // end if
         } // end synchronized
         if (listener != null) listener.onProgress( store, study );
      } // end while more
   } // end fireStudyChanged()

   /**
    * Same walk, delivering onResult with the patient; register calls it for each newly indexed
    * PatientNode.
    */
   public void firePatientChanged( ExportContext store, PatientNode patient ) {
      TaskListener listener = null;
      boolean more = true;
      int index = 0;
      while( more ) {
         listener = null;
         synchronized( listeners ) {
            if (index < listeners.size()) {
               WeakReference ref = (WeakReference)listeners.get( index );
               listener = (TaskListener)ref.get();
               if (listener != null) {
                  index++;
               } else {
                  listeners.remove( index );
               } // end if
            } else {
               more = false;
            } // end if
         } // end synchronized
         if (listener != null) listener.onResult( store, patient );
      } // end while more
   } // end firePatientChanged()

   /**
    * Same walk, delivering onStopped; beginUpdate, endUpdate and onCancel use it.
    */
   public void fireTreeRemoved(ExportContext store) {
      TaskListener listener = null;
      boolean more = true;
      int index = 0;
      while( more ) {
         listener = null;
         synchronized( listeners ) {
            if (index < listeners.size()) {
               WeakReference ref = (WeakReference)listeners.get( index );
               listener = (TaskListener)ref.get();
               if (listener != null) {
                  index++;
               } else {
                  listeners.remove( index );
               } // end if
            } else {
               more = false;
            } // end if
         } // end synchronized
         if (listener != null) listener.onStopped( store );
      } // end while more
   } // end fireTreeRemoved()

// operations
   public void clear() {
      Vector patients = null;
      Vector studies = null;
      // Empties the top-level list and the type index under lock; the records themselves are not
      // touched, so any references held elsewhere still point to each other.
      synchronized(lock) {
         patients = (Vector)byLevel.get( "PATIENT" );
         studies = (Vector)byLevel.get( "STUDY" );
         roots.clear();
         byLevel.clear();
      } // end synchronized
      // These fields are reset outside lock.
      dataSet = null;
      baseUrl = "";
      label = "";
      dirty = false;
      // Listeners get onStarted after the reset, the same call refresh makes.
      fireTreeChanged( this );
   } // end clear()

   /**
    * Returns null when path does not exist or is not a directory; otherwise it returns a new
    * context, even when no file could be read.
    */
   public static ExportContext loadDirectory(String path) {
      File file = new File( path );
      if (!file.exists()) return null;
      if (!file.isDirectory()) return null;
      ExportContext store = new ExportContext();
      try {
         // A bad URL only prints a stack trace; the base URL then stays empty and loading goes on.
         store.setBaseUrl( file.toURI().toURL().toString() );
      } catch (Exception e) {
         e.printStackTrace();
      } // end try - catch
      File[] files = file.listFiles();
      // Each entry of the folder goes to importFile, which recurses into subfolders.
      for(int i=0; i<files.length; i++) importFile( store, files[i], 0 );
      return store;
   } // end loadDirectory()

   /**
    * Every plain file is opened as a DataSet, read, closed and then asked to add its records to
    * store through buildRecordTree. An exception affects only the file it came from, so a folder
    * that mixes DICOM and other files still loads what it can.
    */
   private static void importFile(ExportContext store, File file, int depth) {
      if (file.isDirectory()) {
         File[] files = file.listFiles();
         for(int i=0; i<files.length; i++) importFile( store, files[i], depth + 1 );
      } else {
         DataSet dataSet = null;
         try {
            dataSet = new DataSet( file.getAbsolutePath(), false );
            dataSet.openStream();
            dataSet.readFile( true, 1 );
            dataSet.closeInput();
            dataSet.buildRecordTree( store );
         } catch (Exception e) {
            // files that cannot be read are skipped
         } // end try - catch
      } // end if
   } // end importFile()

   /**
    * Looks the key up in the index list for its exact type and returns the stored instance that
    * equals it, which may be a different object from key; returns null when the type has no list
    * or no equal record.
    */
   public Record find(Record key) {
      synchronized(lock) {
         Vector entries = (Vector)byLevel.get( key.getType() );
         if (entries != null) {
            int index = entries.indexOf( key );
            if (index != -1) return (Record)entries.elementAt( index );
         } // end if
         return null;
      } // end synchronized
   } // end find()

   /**
    * Adds entry as a new top-level record unless an equal record of its type is already indexed,
    * in which case that record is returned and entry is dropped. Callers must use the return
    * value; loadFromXml does this so that two studies of the same patient end up under one
    * PatientNode.
    */
   public Record addEntry(Record entry) {
      synchronized(lock) {
         Record result = find( entry );
         if (result != null) return result;
         result = null;
         // Links the new record after the current last root, so roots stays a doubly linked chain
         // in list order.
         if (roots.size() > 0) {
            result = (Record)roots.elementAt( roots.size() - 1 );
            result.setNext( entry );
            entry.setPrevious( result );
         } // end if
         entry.setParent( (Record)null );
         entry.setStore( this );
         roots.addElement( entry );
         // No existence check is needed here, because find has just ruled out an equal record.
         register(entry, false);
         return entry;
      } // end synchronized
   } // end addEntry()

   /**
    * Appends entry to the index list of its type, creating the list on first use. With
    * checkForExistence false the record is appended even if it is already present, so only callers
    * that know it is new should pass false. Newly added patients and studies are announced through
    * firePatientChanged or fireStudyChanged while lock is still held, so those listeners run
    * inside the lock.
    */
   public void register(Record entry, boolean checkForExistence) {
      synchronized(lock) {
         Vector entries = (Vector)byLevel.get( entry.getType() );
         if (entries == null) {
            entries = new Vector();
            byLevel.put( entry.getType(), entries );
         } // end if
         if (!checkForExistence || !entries.contains( entry )) {
            entries.addElement( entry );
            if (entry instanceof PatientNode) firePatientChanged( this, (PatientNode)entry );
            else if (entry instanceof Study) fireStudyChanged( this, (Study)entry );
         } // end if
      } // end synchronized
   } // end register()

   /**
    * Removes the record from the type index only; it stays in roots and under its parent, so
    * getAllAt, which walks the tree, still returns it.
    */
   public void removeEntry(Record entry) {
      synchronized(lock) {
         Vector entries = (Vector)byLevel.get( entry.getType() );
         if (entries != null) entries.removeElement( entry );
      } // end synchronized
   } // end removeEntry()

   /**
    * Appends the item to the Directory Record Sequence of the current data set; does nothing when
    * there is no data set or the data set lacks that element.
    */
   public void applyElement(SequenceItem si) {
      if (dataSet != null) {
         SequenceElement recordSequence = (SequenceElement)dataSet.getElement( "0004,1220" );
         if (recordSequence != null) recordSequence.addItem( si );
      } // end if
   } // end applyElement()

   /**
    * Copies every patient tree of the other store into this one. Patients come from walking
    * store's roots, not its index, and importTree copies each one, so this store receives new
    * Record objects rather than the originals.
    */
   public void importPatients(ExportContext store) {
      Vector entries = null;
      synchronized(lock) {
         entries = store.getAllAt( "PATIENT", false, null );
         for(int i=0; i<entries.size(); i++) {
            importTree( null, (Record)entries.elementAt( i ), 0 );
         } // end for i
      } // end synchronized
   } // end importPatients()

   /**
    * Copies one record under parent, or as a new root when parent is null, then recurses into the
    * children of the kinds it follows.
    */
   private void importTree(Record parent, Record entry, int depth) {
      Vector children = null;
      Record newEntry = null;
      synchronized(lock) {
         // A series is copied only if it has at least one child of a listed instance type; the
         // types are tried in turn and the first non-empty one ends the search. A series with none
         // of them returns here, so neither it nor its children reach this store.
         if (entry.getType().equalsIgnoreCase( "SERIES" )) {
            Vector images = entry.getChildrenByType( "IMAGE", false, null );
            if (images.size() == 0) {
               images = entry.getChildrenByType( "PRESENTATION", false, null );
               if (images.size() == 0) {
                  images = entry.getChildrenByType( "ENCAP DOC", false, null );
                  if (images.size() == 0) {
                     images = entry.getChildrenByType( "SR DOCUMENT", false, null );
                     if (images.size() == 0) {
                        images = entry.getChildrenByType( "RT DOSE", false, null );
                        if (images.size() == 0) {
                           images = entry.getChildrenByType( "RT STRUCTURE SET", false, null );
                           if (images.size() == 0) {
                              images = entry.getChildrenByType( "RT PLAN", false, null );
                              if (images.size() == 0) {
                                 images = entry.getChildrenByType( "RT TREAT RECORD", false, null );
                                 if (images.size() == 0) {
                                    images = entry.getChildrenByType( "KEY OBJECT DOC", false, null );
                                    if (images.size() == 0) return;
                                 } // if images
                              } // if images
                           } // if images
                        } // if images
                     } // if images
                  } // if images
               } // if images
            } // if images
         } // if series
         newEntry = null;
         if (parent == null) {
            // addEntry and addChild receive a fresh copy; the record they return is the one to
            // work with, since an equal record may already be present.
            newEntry = addEntry( entry.copy() );
         } else {
            newEntry = parent.addChild( entry.copy() );
         } // end if
         // For marked records the copy's URL is set to the source's getFullUrl result instead of
         // the value carried over by copy.
         if (newEntry.isMarked()) {
            newEntry.setUrl( entry.getFullUrl() );
         } // end if
         newEntry.setStore( this );
         // Passes true because addEntry may already have indexed the copy or returned an existing
         // record; the check keeps the index from holding it twice and avoids a second
         // notification.
         register(newEntry, true);
         if (entry.hasChildren()) {
            // Only these child types are followed: studies under a patient, series under a study,
            // and under a series the images first, then the other instance types appended in the
            // order listed.
            if (entry.getType().equalsIgnoreCase( "PATIENT" )) {
               children = entry.getChildrenByType( "STUDY", false, null );
            } else if (entry.getType().equalsIgnoreCase( "STUDY" )) {
               children = entry.getChildrenByType( "SERIES", false, null );
            } else if (entry.getType().equalsIgnoreCase( "SERIES" )) {
               children = entry.getChildrenByType( "IMAGE", false, null );
               entry.addChildrenByType( children, "PRESENTATION", false, null );
               entry.addChildrenByType( children, "ENCAP DOC", false, null );
               entry.addChildrenByType( children, "SR DOCUMENT", false, null );
               entry.addChildrenByType( children, "RT DOSE", false, null );
               entry.addChildrenByType( children, "RT STRUCTURE SET", false, null );
               entry.addChildrenByType( children, "RT PLAN", false, null );
               entry.addChildrenByType( children, "RT TREAT RECORD", false, null );
               entry.addChildrenByType( children, "KEY OBJECT DOC", false, null );
            } else {
               entry.getChildren( false, null );
            } // end if
            for(int i=0; i<children.size(); i++) {
               importTree( newEntry, (Record)children.elementAt( i ), depth + 1 );
            } // end for i
         } // end if
      } // end synchronized
   } // end importTree()

   /**
    * Names the DICOMDIR file (its URL) the context was read from; record URLs are relative to its
    * folder.
    */
   public void setFile(String fileUrl) {
      // Only stores the value as the base URL; nothing is read here.
      setBaseUrl( fileUrl );
   } // end setFile()

   /**
    * Builds the record tree from the DICOMDIR data set given to the constructor.
    */
   public void init() {
      // Needs a data set from the constructor, since linkEntries reads dataSet directly.
      linkEntries();
   } // end init()

   public static ExportContext forFolder(String path) {
      // Same result as loadDirectory: null for a missing path or a plain file.
      return loadDirectory( path );
   } // end forFolder()

   public DataSet getRecord(int transferSyntax) {
      // Builds a new DICOMDIR data set from the tree and also makes it this context's dataSet,
      // replacing the one given to the constructor.
      return createDataSet( transferSyntax );
   } // end getRecord()

   public void begin() {
      // Each begin must be matched by a finish to bring holdCount back to zero.
      beginUpdate();
   } // end begin()

   public void finish() {
      endUpdate();
   } // end finish()

   /** A cancelled query tells the listeners it stopped. */
   public void onCancel() {
      fireTreeRemoved( this );
   } // end onCancel()

   public boolean writeTo(Document doc) {
      // Appends a new root element to doc, so doc must not yet have a document element.
      return saveToXml( doc );
   } // end writeTo()

   // Members under the names the viewer calls them by

   public void add(ExportContext store) {
      // Copies the other store's patient trees; see importPatients.
      importPatients( store );
   } // end add()

   public Record mapPatient(PatientNode patient) {
      // Returns an existing equal patient when one is already indexed, which is not necessarily
      // the argument.
      return addEntry( patient );
   } // end mapPatient()

   public void reset() {
      clear();
   } // end reset()

   public void refresh() {
      // Sends onStarted to the listeners without changing the tree.
      fireTreeChanged( this );
   } // end refresh()

   public boolean loadTree(Document doc, RecordLabeler labeler) {
      return loadFromXml( doc, labeler );
   } // end loadTree()

   /**
    * Returns the live index list for the type, not a copy, so changes to it change the index.
    */
   public Vector getRecords(String type) {
      return getEntries( type );
   } // end getRecords()

   /**
    * Returns the whole index list for that type across the tree, just as getRecords(String) does.
    */
   public Vector getChildrenOfType(String type) {
      return getEntries( type );
   } // end getChildrenOfType()

   /**
    * Index list of all series, including those that getDisplayableSeries leaves out.
    */
   public Vector getAllSeries() {
      return getEntries( "SERIES" );
   } // end getAllSeries()

   public Record getFirstOfType(String type) {
      return getFirst( type );
   } // end getFirstOfType()

   /**
    * Unlike getRecords(String), this walks the tree and returns a new Vector, which can be sorted.
    */
   public Vector getRecords(String type, boolean sort, Comparator c) {
      return getAllAt( type, sort, c );
   } // end getRecords()

   public Vector findNodes(String type, boolean sort, Comparator c) {
      return getAllAt( type, sort, c );
   } // end findNodes()

   public Vector getChildrenByType(String type, boolean sort, Comparator c) {
      return getAllAt( type, sort, c );
   } // end getChildrenByType()

   public PatientNode findPatientById(String id) {
      // Matches on getPatientId with case-sensitive equals.
      return findPatientByUid( id );
   } // end findPatientById()

   public Study findStudy(String id) {
      // Matches on getStudyInstanceUid exactly.
      return findStudyByUid( id );
   } // end findStudy()

   public Series findSeries(String id) {
      // Matches on getSeriesUid, ignoring case.
      return findSeriesByUid( id );
   } // end findSeries()

   public boolean isEmpty() {
      // Looks only at top-level records, not at the type index.
      return roots.isEmpty();
   } // end isEmpty()

   public void setBaseUrl(String baseUrl) {
      this.baseUrl = baseUrl;
   } // end setBaseUrl()

   public boolean isBusy() {
      return (holdCount > 0);
   } // end isBusy()

   public String getBaseUrl() {
      return baseUrl;
   } // end getBaseUrl()

   /**
    * When no record of the type is indexed, returns a new empty Vector that is not stored, so
    * adding to it registers nothing.
    */
   public Vector getEntries(String type) {
      synchronized(lock) {
         Vector result = (Vector)byLevel.get( type );
         if (result != null) return result;
         return new Vector();
      } // end synchronized
   } // end getEntries()

   /**
    * Returns the first record indexed under the exact type, in registration order, or null when no
    * record of that type has been indexed.
    */
   public Record getFirst(String type) {
      synchronized(lock) {
         Vector result = (Vector)byLevel.get( type );
         if (result != null) return (Record)result.elementAt( 0 );
         return null;
      } // end synchronized
   } // end getFirst()

   /**
    * Walks every root depth first and collects the records whose type matches, ignoring case, in
    * tree order. Sorting happens only when sort is true and there are at least two hits; without a
    * comparator the records must be Comparable, or Collections.sort throws ClassCastException.
    */
   public Vector getAllAt(String type, boolean sort, Comparator c) {
      Vector list = new Vector();
      Record root = null;
      synchronized(lock) {
         for(int i=0; i<roots.size(); i++) {
            root = (Record)roots.elementAt( i );
            collectByLevel( root, type, list );
         } // end for i
         if (sort && (list.size() > 1)) {
            if (c != null) Collections.sort( list, c );
            else Collections.sort( list );
         } // end if
      } // end synchronized
      return list;
   } // end getAllAt()

   /**
    * Stops descending at a match, so a record nested under another record of the same type is not
    * collected. A null node is ignored.
    */
   private void collectByLevel(Record node, String type, Vector targets) {
      if (node == null) return;
      synchronized(lock) {
         if (node.getType().equalsIgnoreCase( type )) {
            targets.addElement( node );
         } else {
            Vector children = node.getChildren( false, null );
            for(int i=0; i<children.size(); i++) {
               collectByLevel( (Record)children.elementAt( i ), type, targets );
            } // end for i
         } // end if
      } // end synchronized
   } // end collectByLevel()

   /**
    * Scans the patient index and returns the first patient whose getPatientId equals id, or null
    * when none matches.
    */
   public PatientNode findPatientByUid(String id) {
      synchronized(lock) {
         Vector patients = getEntries( "PATIENT" );
         PatientNode result = null;
         for(int i=0; i<patients.size(); i++) {
            result = (PatientNode)patients.elementAt( i );
            if (result.getPatientId().equals( id )) return result;
         } // end for i
         return null;
      } // end synchronized
   } // end findPatientByUid()

   /**
    * Compares each indexed patient with p using equals and returns the indexed instance, which may
    * differ from p.
    */
   public PatientNode findPatient(PatientNode p) {
      synchronized(lock) {
         Vector patients = getEntries( "PATIENT" );
         PatientNode result = null;
         for(int i=0; i<patients.size(); i++) {
            result = (PatientNode)patients.elementAt( i );
            if (result.equals( p )) return result;
         } // end for i
         return null;
      } // end synchronized
   } // end findPatient()

   /**
    * First indexed study whose getStudyInstanceUid equals id exactly, else null.
    */
   public Study findStudyByUid(String id) {
      synchronized(lock) {
         Vector studies = getEntries( "STUDY" );
         Study result = null;
         for(int i=0; i<studies.size(); i++) {
            result = (Study)studies.elementAt( i );
            if (result.getStudyInstanceUid().equals( id )) return result;
         } // end for i
         return null;
      } // end synchronized
   } // end findStudyByUid()

   /**
    * The comparison ignores case, unlike the patient and study lookups.
    */
   public Series findSeriesByUid(String id) {
      synchronized(lock) {
         Vector series = getEntries( "SERIES" );
         Series result = null;
         for(int i=0; i<series.size(); i++) {
            result = (Series)series.elementAt( i );
            if (result.getSeriesUid().equalsIgnoreCase( id )) return result;
         } // end for i
         return null;
      } // end synchronized
   } // end findSeriesByUid()

   /**
    * Walks the tree for series and keeps those not flagged as presentation state, SR, RT dose, RT
    * plan, RT structure set, RT treatment record or key object series; the first flag that matches
    * skips the series.
    */
   public Vector getDisplayableSeries() {
      synchronized(lock) {
         Vector series = getAllAt( "SERIES", false, null );
         Vector result = new Vector();
         for(int i=0; i<series.size(); i++) {
            Series s = (Series)series.elementAt( i );
            if (s.isPresentation()) continue;
            else if (s.isSrDocument()) continue;
            else if (s.isRtDose()) continue;
            else if (s.isRtPlan()) continue;
            else if (s.isRtStructureSet()) continue;
            else if (s.isRtTreatRecord()) continue;
            else if (s.isKeyObjectDoc()) continue;
            result.addElement( s );
         } // end for i
         return result;
      } // end synchronized
   } // end getDisplayableSeries()

   /**
    * Builds the tree from a loaded DICOMDIR by following the chain of root-level records:
    * 0004,1200 gives the first offset and each record's 0004,1400 gives the next. For example,
    * offsets 400, then 900, then 0 create two records and stop. The walk also ends when no item
    * exists at an offset.
    */
   public void linkEntries() {
      DataElement dre = dataSet.getElement( "0004,1200" );
      long current = 0;
      // A missing or empty 0004,1200 leaves current at 0, so no record is created.
      if ((dre != null) && (dre.getLength() != 0)) current = ((ULDataElement)dre).getValues()[0];
      SequenceItem si = null;
      Record entry = null;
      while(current != 0) {
         si = null;
         si = dataSet.getItemByOffset( current );
         if (si != null) {
            entry = Record.createRecord( dataSet, this, si );
            entry.load( null, 0 );
            dre = si.getElement( "0004,1400" );
            if ((dre == null) || (dre.getLength() == 0)) current = 0;
            else current = ((ULDataElement)dre).getValues()[0];
            // The record keeps the offset of the next record, or 0 for the last one.
            entry.setOffset( current );
         } else {
            current = 0;
         } // end if
      } // end while
   } // end linkEntries()

   /**
    * Builds a new DICOMDIR data set from the tree, makes it the current dataSet and returns it.
    * tagAbsOffset tracks the absolute file position as each element is measured, so that after the
    * header the roots can be written at known positions and their start offsets recorded.
    */
   public DataSet createDataSet(int transferSyntax) {
      // offset behind the 128 byte preamble and the 4 byte prefix
      long tagAbsOffset = 132;
      this.dataSet = new DataSet();
      dataSet.setTransferSyntaxMode( transferSyntax );
      // encoding flags of the file meta information elements
      int metaFlags = 1;
      // length of the meta information group behind its group length element
      long groupLength = 0;
      // Meta information group length
      ULDataElement element1 = new ULDataElement();
      element1.setTag( "0002,0000" );
      // The array is kept so the total can be stored into it once the other meta elements have
      // been measured.
      long[] groupLengthValue = new long[]{0L};
      element1.setValues( groupLengthValue );
      element1.setFlags( metaFlags );
      dataSet.insertElement( element1 );
      // The group length element counts toward the file position but not toward groupLength, which
      // covers only the elements after it.
      tagAbsOffset += element1.getEncodedLength();
      // File Meta Information Version
      byte[] filler = new byte[2];
      filler[0] = 0;
      filler[1] = 1;
      OtherByteValue element2 = new OtherByteValue();
      element2.setTag( "0002,0001" );
      element2.setBytes( filler, false );
      element2.setFlags( metaFlags );
      dataSet.insertElement( element2 );
      groupLength += element2.getEncodedLength();
      tagAbsOffset += element2.getEncodedLength();
      // Media Storage SOP Class UID
      UidValue element3 = new UidValue();
      element3.setTag( "0002,0002" );
      element3.isValid( "1.2.840.10008.1.3.10" );
      element3.setFlags( metaFlags );
      dataSet.insertElement( element3 );
      groupLength += element3.getEncodedLength();
      tagAbsOffset += element3.getEncodedLength();
      // Media Storage SOP Instance UID
      String sopInstanceUid = UidValue.generateUid();
      UidValue element4 = new UidValue();
      element4.setTag( "0002,0003" );
      element4.isValid( sopInstanceUid );
      element4.setFlags( metaFlags );
      dataSet.insertElement( element4 );
      groupLength += element4.getEncodedLength();
      tagAbsOffset += element4.getEncodedLength();
      // Transfer Syntax UID
      UidValue element5 = new UidValue();
      element5.setTag( "0002,0010" );
      element5.isValid( TransferSyntax.uidFor( transferSyntax ) );
      element5.setFlags( metaFlags );
      dataSet.insertElement( element5 );
      groupLength += element5.getEncodedLength();
      tagAbsOffset += element5.getEncodedLength();
      // Implementation Class UID
      UidValue element6 = new UidValue();
      element6.setTag( "0002,0012" );
      element6.isValid( AppSettings.getInstance().getImplementationUid() );
      element6.setFlags( metaFlags );
      dataSet.insertElement( element6 );
      groupLength += element6.getEncodedLength();
      tagAbsOffset += element6.getEncodedLength();
      // Implementation Version Name
      ShortStringElement element7 = new ShortStringElement();
      element7.setTag( "0002,0013" );
      element7.setText( AppSettings.getInstance().getImplementationVersion() );
      element7.setFlags( metaFlags );
      dataSet.insertElement( element7 );
      groupLength += element7.getEncodedLength();
      tagAbsOffset += element7.getEncodedLength();
      // update group 2 length
      groupLengthValue[0] = groupLength;
      // File Set ID
      CodeStringElement element8 = new CodeStringElement();
      element8.setTag( "0004,1130" );
      // From here on the directory elements are flagged with transferSyntax instead of metaFlags.
      // Each one's length is added as it is built, and all five are inserted together below in tag
      // order.
      element8.setFlags( transferSyntax );
      element8.setText( label );
      tagAbsOffset += element8.getEncodedLength();
      // Offset Of The First Directory Record Of The Root Directory Entity
      ULDataElement element9 = new ULDataElement();
      long[] firstRecordOffset = new long[]{0L};
      element9.setTag( "0004,1200" );
      element9.setFlags( transferSyntax );
      element9.setValues( firstRecordOffset );
      tagAbsOffset += element9.getEncodedLength();
      // Offset Of The Last Directory Record Of The Root Directory Entity
      ULDataElement element10 = new ULDataElement();
      long[] lastRecordOffset = new long[]{0L};
      element10.setTag( "0004,1202" );
      element10.setFlags( transferSyntax );
      element10.setValues( lastRecordOffset );
      tagAbsOffset += element10.getEncodedLength();
      // File-set Consistency Flag
      UnsignedShortElement element11 = new UnsignedShortElement();
      element11.setTag( "0004,1212" );
      element11.setFlags( transferSyntax );
      element11.setValues( new int[]{0} );
      tagAbsOffset += element11.getEncodedLength();
      // Directory Record Sequence
      SequenceElement recordSequence = new SequenceElement();
      recordSequence.setTag( "0004,1220" );
      // The sequence header counted next is 12 bytes with explicit VR (tag 4, VR 2, reserved 2,
      // length 4) and 8 bytes with implicit VR (tag 4, length 4).
      recordSequence.setFlags( transferSyntax );
      // the first record starts behind the header of the record sequence
      if (TransferSyntax.isExplicitVr( transferSyntax )) tagAbsOffset += 12;
      else tagAbsOffset += 8;
      // "0004,1130", "0004,1200", "0004,1202", "0004,1212", "0004,1220"
      dataSet.insertElement( element8 );
      dataSet.insertElement( element9 );
      dataSet.insertElement( element10 );
      dataSet.insertElement( element11 );
      dataSet.insertElement( recordSequence );
      // Worked example with start position S and two roots that write 100 and 50 bytes:
      // firstRecordOffset becomes S, lastRecordOffset becomes S+100, the first root's offset is
      // set to S+100 where the second begins, and the second root's offset is set to 0.
      long length = 0;
      Record root = null;
      for(int i=0; i<roots.size(); i++) {
         root = (Record)roots.elementAt( i );
         // write receives the position the record will occupy and returns its encoded length,
         // which moves the position on.
         length = root.write( transferSyntax, tagAbsOffset );
         if (i == 0) firstRecordOffset[0] = tagAbsOffset;
         if (i == roots.size() - 1) lastRecordOffset[0] = tagAbsOffset;
         tagAbsOffset += length;
         // Each root except the last stores the start position of the next root; the last stores
         // 0.
         if (i != roots.size() - 1) root.setOffset( tagAbsOffset );
         else root.setOffset( 0 );
      } // end for i
      return dataSet;
   } // end createDataSet()

   /**
    * Reads a tree from an XML document that has exactly one InitialDicomTree element with a
    * StudiesList child; a missing or repeated InitialDicomTree, or a missing StudiesList, gives
    * false. Each Study element creates a patient and a study, each Series a series and each
    * Instance a record, all added through addEntry or addChild, so equal records already present
    * are reused. A Study without SeriesList or a Series without InstancesList returns false at
    * once and keeps what was already added. Any exception prints a stack trace and returns false.
    */
   public boolean loadFromXml(Document doc, RecordLabeler labeler) {
      Node initialDicomTree = null;
      Node studiesList = null;
      Node studySubNode = null;
      Node seriesSubNode = null;
      Node instanceSubNode = null;
      try {
         NodeList nodeList = doc.getElementsByTagName( "InitialDicomTree" );
         if (nodeList.getLength() != 1) return false;
         initialDicomTree = nodeList.item( 0 );
         studiesList = XmlUtil.findChild( initialDicomTree, "StudiesList" );
         if (studiesList == null) return false;
         nodeList = studiesList.getChildNodes();
         for(int i=0; i<nodeList.getLength(); i++) {
            studySubNode = nodeList.item( i );
            if (studySubNode.getNodeName().equalsIgnoreCase( "Study" )) {
               String sPatientID = XmlUtil.getString( studySubNode, "PatientID", "" );
               String sIssuerOfPatientID = XmlUtil.getString( studySubNode, "IssuerOfPatientID", "" );
               String sPatientName = XmlUtil.getString( studySubNode, "PatientName", "" );
               String sPatientBirthdate = XmlUtil.getString( studySubNode, "PatientBirthdate", "" );
               String sPatientSex = XmlUtil.getString( studySubNode, "PatientSex", "" );
               String sPatientUrl = XmlUtil.getString( studySubNode, "PatientURL", "" );
               String sStudyInstanceUID = XmlUtil.getString( studySubNode, "StudyInstanceUID", "" );
               String sStudyDescription = XmlUtil.getString( studySubNode, "StudyDescription", "" );
               String sAccessionNumber = XmlUtil.getString( studySubNode, "AccessionNumber", "" );
               String sReferringPhysicianName = XmlUtil.getString( studySubNode, "RefPhysName", "" );
               String sStudyDate = XmlUtil.getString( studySubNode, "StudyDate", "" );
               String sStudyTime = XmlUtil.getString( studySubNode, "StudyTime", "" );
               String sModality = XmlUtil.getString( studySubNode, "ModsInStudy", "" );
               String sStudyID = XmlUtil.getString( studySubNode, "StudyID", "" );
               String sStudyURL = XmlUtil.getString( studySubNode, "StudyURL", "" );
               String sCallingAETitle = XmlUtil.getString( studySubNode, "CallingAETitle", "" );
               String sCalledAETitle = XmlUtil.getString( studySubNode, "CalledAETitle", "" );
               // The counts default to -1 when their element is absent, while the status flags
               // default to false.
               int nNumOfRelSiresInStudy = XmlUtil.getInt( studySubNode, "NumOfRelSeries", -1 );
               int nNumOfratedImagesInStudy = XmlUtil.getInt( studySubNode, "NumOfRelInstances", -1 );
               boolean bStudyStatusRead = XmlUtil.getBoolean( studySubNode, "StudyStatusRead", false );
               boolean bStudyStatusDictated = XmlUtil.getBoolean( studySubNode, "StudyStatusDictated", false );
               boolean bStudyStatusTranscribed = XmlUtil.getBoolean( studySubNode, "StudyStatusTranscribed", false );
               boolean bStudyStatusRepPresent = XmlUtil.getBoolean( studySubNode, "StudyStatusRepPresent", false );
               boolean bStudyStatusRepComplete = XmlUtil.getBoolean( studySubNode, "StudyStatusRepComplete", false );
               boolean bStudyStatusVerified = XmlUtil.getBoolean( studySubNode, "StudyStatusVerified", false );
               boolean bStudyStatusLockedForReading = XmlUtil.getBoolean( studySubNode, "StudyStatusLockedForReading", false );
               Study study = new Study(sStudyDescription, sStudyInstanceUID, this);
               study.setAccessionNumber( sAccessionNumber );
               study.setReferringPhysicianName( sReferringPhysicianName );
               study.setStudyDate( sStudyDate );
               study.setStudyTime( sStudyTime );
               study.setModalities( sModality );
               study.setStudyId( sStudyID );
               study.setStudyNumber( nNumOfRelSiresInStudy );
               study.setReadLevel( nNumOfratedImagesInStudy );
               study.setStatuses( bStudyStatusRead, bStudyStatusDictated, bStudyStatusTranscribed, bStudyStatusRepPresent, bStudyStatusRepComplete, bStudyStatusVerified, bStudyStatusLockedForReading );
               study.setStudyUrl( sStudyURL );
               // The AE titles replace the study values only when non-empty.
               if ((sCallingAETitle != null) && !sCallingAETitle.isEmpty()) study.setOperatorName( sCallingAETitle );
               if ((sCalledAETitle != null) && !sCalledAETitle.isEmpty()) study.setInstitutionName( sCalledAETitle );
               PatientNode newPatient = new PatientNode(sPatientName, sPatientID, this);
               newPatient.setIssuerId( sIssuerOfPatientID );
               newPatient.setBirthDate( sPatientBirthdate );
               newPatient.setPatientSex( sPatientSex );
               newPatient.setExportKey( sPatientUrl );
               // Reassigned because addEntry returns an existing equal patient, so several Study
               // elements for one patient share a PatientNode.
               newPatient = (PatientNode)addEntry( newPatient );
               study = (Study)newPatient.addChild( study );
               Node seriesList = XmlUtil.findChild( studySubNode, "SeriesList" );
               if (seriesList == null) return false;
               NodeList seriesSubNodes = seriesList.getChildNodes();
               for(int k=0; k<seriesSubNodes.getLength(); k++) {
                  seriesSubNode = seriesSubNodes.item( k );
                  if (seriesSubNode.getNodeName().equalsIgnoreCase( "Series" )) {
                     String sSeriesUid = XmlUtil.getString( seriesSubNode, "SeriesInstanceUID", "" );
                     String sSeriesModality = XmlUtil.getString( seriesSubNode, "Modality", "" );
                     String sSeriesNumber = XmlUtil.getString( seriesSubNode, "SeriesNumber", "" );
                     String sSeriesDescription = XmlUtil.getString( seriesSubNode, "SeriesDescription", "" );
                     Series series = new Series(sSeriesModality, sSeriesNumber, sSeriesUid, sSeriesDescription, this);
                     // The returned series may be an existing equal one, and the instances are
                     // added to that one.
                     series = (Series)study.addChild( series );
                     Node instansesList = XmlUtil.findChild( seriesSubNode, "InstancesList" );
                     if (instansesList == null) return false;
                     NodeList instanceSubNodes = instansesList.getChildNodes();
                     for(int m=0; m<instanceSubNodes.getLength(); m++) {
                        instanceSubNode = instanceSubNodes.item( m );
                        if (instanceSubNode.getNodeName().equalsIgnoreCase( "Instance" )) {
                           String sSopInstanceUid = XmlUtil.getString( instanceSubNode, "SOPInstanceUID", "" );
                           String sSopClassUid = XmlUtil.getString( instanceSubNode, "SOPClassUID", "" );
                           String sTxSyntaxUid = XmlUtil.getString( instanceSubNode, "TxSyntaxUID", "" );
                           String sUrl = XmlUtil.getString( instanceSubNode, "URL", "" );
                           String sInstanceNumber = XmlUtil.getString( instanceSubNode, "InstanceNumber", "" );
                           String sImageType = XmlUtil.getString( instanceSubNode, "ImageType", "" );
                           String sRootConceptName = XmlUtil.getString( instanceSubNode, "RootConceptName", "" );
                           String sCompletionFlag = XmlUtil.getString( instanceSubNode, "CompletionFlag", "" );
                           String sVerificationFlag = XmlUtil.getString( instanceSubNode, "VerificationFlag", "" );
                           String sContentDate = XmlUtil.getString( instanceSubNode, "ContentDate", "" );
                           String sContentTime = XmlUtil.getString( instanceSubNode, "ContentTime", "" );
                           // Defaults to 0 frames, unlike the -1 defaults of the study counts.
                           int nNumOfFrames = XmlUtil.getInt( instanceSubNode, "NumOfFrames", 0 );
                           Record newRecord = null;
                           // The SOP class picks the record kind. The tests run in order and the
                           // first match wins; an unmatched class becomes an ImageNode carrying
                           // the image type and frame count.
                           if (DataSet.isPresentationState(sSopClassUid)) {
                              // Presentation State Storage SOP Class
                              newRecord = new PresentationState(sInstanceNumber, this);
                           } else if (DataSet.isEncapsulatedDocument(sSopClassUid)) {
                              // Encapsulated Document Storage SOP Class
                              newRecord = new EncapsulatedDocumentRecord(sInstanceNumber, this);
                              ((EncapsulatedDocumentRecord)newRecord).setContentDate( sContentDate );
                              ((EncapsulatedDocumentRecord)newRecord).setContentTime( sContentTime );
                           } else if (DataSet.isStructuredReport(sSopClassUid)) {
                              // Basic Text SR Storage SOP Class
                              // Comprehensive SR Storage SOP Class
                              newRecord = new SrDocument(sInstanceNumber, this);
                              ((SrDocument)newRecord).setRootConceptName( sRootConceptName );
                              ((SrDocument)newRecord).setCompletionFlag( sCompletionFlag );
                              ((SrDocument)newRecord).setVerificationFlag( sVerificationFlag );
                              ((SrDocument)newRecord).setContentDate( sContentDate );
                              ((SrDocument)newRecord).setContentTime( sContentTime );
                            } else if (DataSet.isRtDose(sSopClassUid)) {
                               // RT Dose Storage SOP Class
                               newRecord = new RtDose(sInstanceNumber, this);
                            } else if (DataSet.isRtStructureSet(sSopClassUid)) {
                               // RT Structure Storage SOP Class
                               newRecord = new RtStructureSet(sInstanceNumber, this);
                            } else if (DataSet.isRtPlan(sSopClassUid)) {
                               // RT Plan Storage SOP Class
                               newRecord = new RtPlan(sInstanceNumber, this);
                            } else if (DataSet.isRtTreatmentRecord(sSopClassUid)) {
                               // RT Treatment Summary Record SOP Class
                               newRecord = new RtTreatRecord(sInstanceNumber, this);
                          } else if (DataSet.isKeyObjectSelection(sSopClassUid)) {
                              // Key Object Selection Document SOP Class
                              newRecord = new KeyObjectDocumentNode(sInstanceNumber, this);
                              ((KeyObjectDocumentNode)newRecord).setRootConceptName( sRootConceptName );
                              ((KeyObjectDocumentNode)newRecord).setContentDate( sContentDate );
                              ((KeyObjectDocumentNode)newRecord).setContentTime( sContentTime );
                           } else {
                              newRecord = new ImageNode(sInstanceNumber, this);
                              ((ImageNode)newRecord).setImageType( sImageType );
                              ((ImageNode)newRecord).setNumberOfFrames( nNumOfFrames );
                           } // end if
                           newRecord.setSopInstanceUid( sSopInstanceUid );
                           newRecord.setSopClassUid( sSopClassUid );
                           newRecord.setTransferSyntaxUid( sTxSyntaxUid );
                           newRecord.setUrl( sUrl );
                           // The URL from the XML is set before adding, and the labeler may then
                           // replace it on the record actually stored.
                           newRecord = series.addChild( newRecord );
                           if (labeler != null) {
                              // labeler receives the stored record and the study, series and
                              // instance UIDs, and its return value becomes the URL.
                              newRecord.setUrl( labeler.label(newRecord, sStudyInstanceUID, sSeriesUid, sSopInstanceUid) );
                           } // end if
                        } // end if
                     } // end for m
                  } // end if
               } // end for k
            } // end if
         } // end for i
         return true;
      } catch( Exception e ) {
         e.printStackTrace();
      } // end try - catch
      return false;
   } // end loadFromXml()

   /**
    * Writes the tree as
    * InitialDicomTree/StudiesList/Study/SeriesList/Series/InstancesList/Instance, the same nesting
    * loadFromXml reads, and gives the root a FormatVersion attribute. Studies come from a tree
    * walk sorted in natural order, the children of each level come from getChildren(true, null),
    * and each record writes its own fields.
    */
   public boolean saveToXml(Document doc) {
      Element root = null;
      Element studiesListElement = null;
      Element studyElement = null;
      Element seriesListElement = null;
      Element seriesElement = null;
      Element instancesListElement = null;
      Element instanceElement = null;
      try {
         root = doc.createElement( "InitialDicomTree" );
         root.setAttribute( "FormatVersion", "1.0" );
         // A DOM Document accepts only one document element, so if doc already has one this call
         // throws and the method returns false.
         doc.appendChild( root );
         studiesListElement = XmlUtil.addElement( doc, root, "StudiesList", (String)null );
         Vector studies = getAllAt( "STUDY", true, null );
         for(int i=0; i<studies.size(); i++) {
            Study study = (Study)studies.get( i );
            studyElement = XmlUtil.addElement( doc, studiesListElement, "Study", (String)null );
            study.writeXml( doc, studyElement );
            seriesListElement = XmlUtil.addElement( doc, studyElement, "SeriesList", (String)null );
            Vector seriesVector = study.getChildren( true, null );
            for(int j=0; j<seriesVector.size(); j++) {
               Series series = (Series)seriesVector.get(j);
               seriesElement = XmlUtil.addElement( doc, seriesListElement, "Series", (String)null );
               series.writeXml( doc, seriesElement );
               instancesListElement = XmlUtil.addElement( doc, seriesElement, "InstancesList", (String)null );
               Vector imagesVector = series.getChildren( true, null );
               for(int k=0; k<imagesVector.size(); k++) {
                  Record image = (Record)imagesVector.get(k);
                  instanceElement = XmlUtil.addElement( doc, instancesListElement, "Instance", (String)null );
                  image.writeXml( doc, instanceElement );
               } // end for k
            } // end for j
         } // end for i
         return true;
      } catch (Exception e) {
         e.printStackTrace();
      } // end try - catch
      return false;
   } // end saveToXml()

   /**
    * Raises the nesting count, then sends onStopped to the listeners.
    */
   public void beginUpdate() {
      holdCount++;
      fireTreeRemoved( this );
   } // end beginUpdate()

   public void endUpdate() {
      // Must pair with an earlier beginUpdate; lowers the count and sends onStopped again, so a
      // begin/end pair produces two notifications.
      holdCount--;
      fireTreeRemoved( this );
   } // end endUpdate()

} // end class ExportContext
