/*
 * Keeps a title and two parallel Vectors, one of URLs and one of UID lists, where index i of both
 * describes the same entry. Every method that adds, inserts or removes changes both Vectors
 * together under the object's lock; setEntry changes only the URL. addEntry, addFile, addUids and
 * addEntries all call add.
 */
package elrono.util;

import java.util.Vector;

/**
 * A named set of DICOM sources to load: each entry is a URL (a file, a DICOMDIR, an archive or a
 * server request) with the SOP instance UIDs it holds, when they are known (else null).
 */
public class DicomGroup
{
  private final String title;
  private final Vector<String> urls = new Vector<String>();
  /**
   * Each element is the caller's Vector stored by reference, or null for an entry whose UIDs are
   * not known.
   */
  private final Vector<Vector> uids = new Vector<Vector>();

  public DicomGroup(String title)
  {
    this.title = title;
  }

  public String getTitle()
  {
    return title;
  }

  public String getName()
  {
    return title;
  }

  public String toString()
  {
    return title;
  }

  /** The number of entries. */
  public synchronized int size()
  {
    return urls.size();
  }

  public int getChildCount()
  {
    return size();
  }

  /** Appends an entry; instanceUids may be null. */
  public synchronized void add(String url, Vector instanceUids)
  {
    urls.addElement(url);
    uids.addElement(instanceUids);
  }

  public void addEntry(String url, Vector instanceUids)
  {
    add(url, instanceUids);
  }

  public void addFile(String url, Vector instanceUids)
  {
    add(url, instanceUids);
  }

  public void addUids(String url, Vector instanceUids)
  {
    add(url, instanceUids);
  }

  public void addEntries(String url, Vector instanceUids)
  {
    add(url, instanceUids);
  }

  /** Inserts an entry at the index. */
  public synchronized void insertEntry(String url, Vector instanceUids, int index)
  {
    urls.insertElementAt(url, index);
    uids.insertElementAt(instanceUids, index);
  }

  public synchronized void removeEntry(int index)
  {
    urls.removeElementAt(index);
    uids.removeElementAt(index);
  }

  public synchronized String getEntry(int index)
  {
    return urls.elementAt(index);
  }

  public synchronized void setEntry(String url, int index)
  {
    urls.setElementAt(url, index);
  }

  /** The SOP instance UIDs of the entry, or null if not known. */
  public synchronized Vector getInstanceUIDs(int index)
  {
    return uids.elementAt(index);
  }

  /** Appends all entries of the other group. */
  public void addAll(DicomGroup other)
  {
    // Adding a group to itself is skipped, because other.size() is read on each pass and would
    // grow with every add.
    if (other == null || other == this)
      return;
    // The method is not synchronized as a whole, so each entry is copied under its own lock. The
    // UID Vectors are shared with the other group, not copied.
    for (int i = 0; i < other.size(); i++)
      add(other.getEntry(i), other.getInstanceUIDs(i));
  }

  public void addGroup(DicomGroup other)
  {
    addAll(other);
  }

  /**
   * Folds entries with the same URL into the first of them; their UID lists are joined (an
   * entry without a list keeps none).
   */
  public synchronized void merge()
  {
    for (int i = 0; i < urls.size(); i++)
    {
      // j advances only when nothing is removed, because a removal shifts the next entry into
      // index j.
      for (int j = i + 1; j < urls.size();)
      {
        if (urls.elementAt(i).equals(urls.elementAt(j)))
        {
          // Example: URLs [A, B, A] with lists [1,2], [x], [2,3]. At i=0 the loop meets A again at
          // j=2, the join is [1,2,3] and the third entry goes, leaving [A, B].
          Vector a = uids.elementAt(i);
          Vector b = uids.elementAt(j);
          if (a != null && b != null)
          {
            // A new Vector is built, so the caller's list a is left unchanged.
            Vector joined = new Vector(a);
            for (Object uid : b)
              if (!joined.contains(uid))
                joined.addElement(uid);
            uids.setElementAt(joined, i);
          }
          else
            uids.setElementAt(null, i);
          urls.removeElementAt(j);
          uids.removeElementAt(j);
        }
        else
          j++;
      }
    }
  }
}
