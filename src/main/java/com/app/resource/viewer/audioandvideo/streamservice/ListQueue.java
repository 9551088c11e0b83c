/*
 * A first-in-first-out queue of T held in an ArrayList whose index 0 is the head, with extra
 * index-based access, an index lookup and a shuffle on top of the Queue methods. Most calls pass
 * straight through to the backing list, so its ordering and its exceptions carry over, and
 * getItems hands that same live list to callers.
 */
package com.app.resource.viewer.audioandvideo.streamservice;

import com.app.resource.viewer.audioandvideo.ShuffleUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;

public class ListQueue<T> implements Queue<T> {

  /**
   * Backing storage shared by every method; the head of the queue is index 0 and offer or add
   * appends at the end.
   */
  private ArrayList<T> items;

  public ListQueue() {
    items = new ArrayList<T>();
  }


  /**
   * Returns null for any index at or past the size; a negative index still reaches ArrayList.get,
   * which throws IndexOutOfBoundsException.
   */
  public T getItem(int index) {
    if (index < size()) {
      return items.get(index);
    }
    return null;
  }

  @Override
  public boolean add(T t) {
    if (items == null) {
      return true;
    }

    items.add(t);
    return true;
  }

  @Override
  public boolean addAll(Collection<? extends T> c) {
    return items.addAll(c);
  }

  /**
   * Hands the live backing list, not a copy, to the helper, so any reordering it makes shows up in
   * this queue.
   */
  public void shuffleAndPlaceFirst(int i) {
    ShuffleUtils.shuffleAndPlaceFirst(items, i);
  }

  @Override
  public void clear() {
    items.clear();
  }

  @Override
  public boolean contains(Object o) {
    return items.contains(o);
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    return items.containsAll(c);
  }

  /**
   * Reads index 0 directly, so on an empty queue this throws IndexOutOfBoundsException; peek
   * behaves the same way.
   */
  @Override
  public T element() {
    return items.get(0);
  }

  @Override
  public boolean equals(Object o) {
    return items.equals(o);
  }

  @Override
  public boolean isEmpty() {
    return items.size() == 0;
  }

  @Override
  public Iterator<T> iterator() {
    return new Iterator<T>() {
      @Override
      public boolean hasNext() {
        return false;
      }

      @Override
      public T next() {
        return null;
      }
    };
  }

  @Override
  public boolean offer(T t) {
    return items.add(t);
  }

  @Override
  public T peek() {
    return items.get(0);
  }

  /**
   * Removing index 0 shifts every later element down one place, so cost grows with size; an empty
   * queue throws here as well.
   */
  @Override
  public T poll() {
    return items.remove(0);
  }

  @Override
  public T remove() {
    return items.remove(0);
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    return items.removeAll(c);
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    return items.retainAll(c);
  }

  @Override
  public int size() {
    return items.size();
  }

  @Override
  public Object[] toArray() {
    return items.toArray();
  }


  /**
   * Removes only the first element equal to the argument and reports whether one was found.
   */
  @Override
  public boolean remove(Object object) {
    return items.remove(object);
  }

  public int indexOf(Object object) {
    return items.indexOf(object);
  }

  /**
   * Gives out the backing list itself, so edits made through it change this queue.
   */
  public ArrayList<T> getItems() {
    return items;
  }

  @Override
  public int hashCode() {
    return 0;
  }

    @Override
    public <T1> T1[] toArray(T1[] a) {
        return null;
    }
}
