/*
 * Callback that EventSource.notifyObservers calls with itself and the argument passed in.
 */
package app.events;

public interface Listener {
  public void update(EventSource o, Object arg);
}
