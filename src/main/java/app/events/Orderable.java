/*
 * Ordering used by ObjectList.sort; a positive result places this object after obj.
 */
package app.events;

public interface Orderable {
  public int compareWith(Object obj);
}
