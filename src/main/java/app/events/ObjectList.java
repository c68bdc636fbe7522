/*
 * Singly linked list behind a sentinel head node, with a tail pointer so add takes constant time;
 * one shared Cursor walks it, and sort copies the elements out, insertion-sorts them by
 * Orderable.compareWith and rebuilds the list.
 */
package app.events;

public class ObjectList  {
  public class Node  {
    Object      value;
    Node        next;

    Node (Object value) {
      this.value = value;
    }
  }
  public class Cursor {
    Node node;

    Cursor () {
      node = head.next;
    }
    public boolean hasNext () {
       return (node != null);
    }
    public Object next () {
      Object value = node.value; 
      node = node.next;
      return value;
    }
  }
  /**
   * Tail is the last node, or the sentinel head itself when the list is empty, so getLast then
   * returns null.
   */
  Node     tail;
  Node     head;
  int      size;
  Cursor   cursor;

  public ObjectList() {
    head = tail = new Node (null);
    size = 0;
    cursor = new Cursor ();
  }
  public void add (Object t) {
    tail.next = new Node (t);
    tail = tail.next;
    size++;
  }
  public boolean contains (Object t) {

    Node node = head.next;
    while ((node != null) && !t.equals(node.value))
       node = node.next;
    if (node != null)
       return true;
    return false;
  }
  public void remove (Object t) {

    Node node = head.next;
    Node prev = head;
    while ((node != null) && !t.equals(node.value)) {
       prev = node; 
       node = node.next;
    }
    // Moving tail back to prev when the last node is removed keeps later adds appending after the
    // right node.
    if (node != null) {
       if (tail == node)
         tail = prev;
       prev.next = node.next;
       node.next = null;
       size--;
    }
  }
  public void removeAll (ObjectList list) {
    Cursor c = list.iterator ();
    while (c.hasNext ()) {
      remove (c.next ());
    } 
 }
  /**
   * Returns the one shared cursor rewound to the first element, so each call also rewinds any
   * cursor obtained earlier.
   */
  public Cursor iterator () {
    cursor.node = head.next;
    return cursor;
  }
  public int size () {
    return size;
  }
  public Object getLast() {
    return tail.value;
  }
  public Object getFirst() {
    return (head.next != null) ? head.next.value : null;
  }
  public void clear () {
    size = 0;
    tail = head;
    head.next = null;
  }
  public void sort () {
    Object[] na = new Object[size ()];
    int i = 0;
    Cursor c = iterator();
    while (c.hasNext ()) {
        na[i++] = c.next();
    }        
    insertionSort (na);
    clear ();
    for (i = 0; i < na.length; i++)
        add (na[i]);
  }
      private static void insertionSort(Object [] a) {
	int i, j;
	// Elements must implement Orderable; swapping only while the left one compares greater keeps
	// equal elements in order, e.g. 3,1,2 becomes 1,3,2 and then 1,2,3.
	for (i = 0; i < a.length; i++)
	  for (j = i; j > 0 && ((Orderable)a[j-1]).compareWith(a[j]) > 0; j--)
	    swap (a, j, j-1);
      }
private static void swap(Object [] a, int i, int j) {
	Object temp = a[i];
	a[i] = a[j];
	a[j] = temp;
    }
}
