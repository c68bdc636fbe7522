/*
 * Keeps a duplicate-free list of Listener objects and a changed flag; a subclass calls setChanged,
 * then notifyObservers copies the list under the lock, clears the flag and calls each listener's
 * update outside the lock.
 */
package app.events;

import java.util.Enumeration;
import java.util.Vector;

public class EventSource {
  private boolean      changed = false;
  private Vector       observers; 

  public EventSource() {
    this.observers = new Vector ();
  }
  public synchronized void addObserver (Listener l) {
    if (l == null) {
      throw new NullPointerException();
    }
    if (!observers.contains(l)) {
      observers.addElement (l);
    }
  }
  public synchronized void removeObserver (Listener l) {
    observers.removeElement (l);
  }
  public void notifyObservers (){
    notifyObservers (null);
  }
  public void notifyObservers (Object arg) {
    Object[] arrLocal;
    // The snapshot lets a listener add or remove observers during update without disturbing the
    // loop below; if setChanged was not called first, nothing is sent.
    synchronized (this) {
       if (!changed)
           return;
       arrLocal = toArray (observers);
       clearChanged ();
    }
    // Runs from the last index down, so the most recently added listener is called first.
    for (int i = arrLocal.length-1; i>=0; i--)
        ((Listener)arrLocal[i]).update(this, arg);
  }
  public synchronized void clearObservers () {
    observers.removeAllElements ();
  }
  protected synchronized void setChanged(){
    changed = true;
  }
  protected synchronized void clearChanged () {
    changed = false;
  }
  public synchronized boolean hasChanged () {
    return changed;
  }
  public synchronized int countObservers () {
    return observers.size();
  }
  public synchronized Object[] toArray (Vector v) {
    Object[] toret = new Object[v.size()];
    int i = 0; 

    Enumeration elements = v.elements();
    while (elements.hasMoreElements()) {
      toret[i] = elements.nextElement ();
      i++;
    }
    return toret;
  }

}
