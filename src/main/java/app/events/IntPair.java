/*
 * Holds two ints set by the constructor and read back by getFirst and getSecond.
 */
package app.events;

public class IntPair {
  int first;
  int second;

  public IntPair (int a, int b) {
    first = a;
    second = b;
  }
  public int getFirst() {
    return first;
  }
  public int getSecond() {
    return second;
  }
}
