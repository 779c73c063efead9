/*
 * Presents several collections as one without copying them. merge() keeps a reference to each
 * collection it is given, while add and addAll go to an internal list that always comes last.
 * Queries such as size, contains and isEmpty check every part, and MergedIterator walks the merged
 * collections in merge order before that internal list. Changes made through a merged collection's
 * own reference show through this view.
 */
package com.garlalin.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class MergedCollection<T> implements Collection<T> {
	private ArrayList<Collection<T>> lists = new ArrayList<Collection<T>>();
	private ArrayList<T> lastList;
	
	static public class MergedIterator<T> implements Iterator<T> {
		private Iterator<Collection<T>> listIterator;
		private Iterator<T>             itemIterator;
		private Iterator<T>             lastIterator;
		
		public MergedIterator(MergedCollection<T> list) {
			listIterator = list.lists.iterator();
			itemIterator = null;
			lastIterator = list.lastList.iterator();
		}
		
		/**
		 * Skips exhausted or empty collections by recursing. It moves to the internal list only
		 * after listIterator runs out, and nulls lastIterator so that switch happens once.
		 */
		public boolean hasNext() {
			if ( itemIterator == null || !itemIterator.hasNext() ) {
				if ( !listIterator.hasNext() ) {
					if ( lastIterator == null ) {
						return false;
					}
					else {
						itemIterator = lastIterator;
						lastIterator = null;
						return hasNext();
					}
				}
				else {
					itemIterator = listIterator.next().iterator();
					return hasNext();
				}
			}
			return true;
		}

		public T next() {
			while ( itemIterator == null || !itemIterator.hasNext() ) {
				if ( !listIterator.hasNext() ) {
					if ( lastIterator == null ) {
						if ( itemIterator == null ) {
							return listIterator.next().iterator().next();
						}
						else {
							return itemIterator.next();
						}
					}
					else {
						itemIterator = lastIterator;
						lastIterator = null;
					}
				}
				else {
					itemIterator = listIterator.next().iterator();
				}
			}
			return itemIterator.next();
		}

		public void remove() {
			throw new UnsupportedOperationException("Not able to remove");
		}
		
	}
	
	public MergedCollection() {
		lastList = new ArrayList<T>();
	}

	@Override
	public boolean add(T item) {
		return lastList.add(item);
	}

	@Override
	public boolean addAll(Collection<? extends T> list) {
		return lastList.addAll(list);
	}

	/**
	 * Clears the merged collections themselves, not just this view, and then the internal list.
	 */
	@Override
	public void clear() {
		lists.clear();
		lastList.clear();
	}

	@Override
	public boolean contains(Object item) {
		for( Collection<T> list : lists ) {
			if ( list.contains(item) ) {
				return true;
			}
		}
		return lastList.contains(item);
	}

	@Override
	public boolean containsAll(Collection<?> list) {
		for( Object o : list ) {
			if ( !contains(o) ) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		for( Collection<T> list : lists ) {
			if ( !list.isEmpty() ) {
				return false;
			}
		}
		return lastList.isEmpty();
	}

	@Override
	public Iterator<T> iterator() {
		return new MergedIterator<T>(this);
	}
	
	public void merge(Collection<T> list) {
		lists.add(list);
	}

	@Override
	public boolean remove(Object item) {
		// Removes from the first collection, in merge order, that contains the item, checking the
		// internal list last; at most one occurrence is removed per call.
		for( Collection<T> list : lists ) {
			if ( list.contains(item) ) {
				return list.remove(item);
			}
		}
		return lastList.remove(item);
	}

	@Override
	public boolean removeAll(Collection<?> list) {
		boolean removed = false;
		
		for ( Object o : list ) {
			if ( remove(o) ) {
				removed = true;
			}
		}
		return removed;
	}

	@Override
	public boolean retainAll(Collection<?> list) {
		boolean removed = false;
		
		// Every part is filtered, with no short-circuit. The internal list is filtered on the left
		// of the OR, so it runs even when an earlier part already changed.
		for ( Collection<T> l : lists ) {
			if ( l.retainAll(list) ) {
				removed = true;
			}
		}
		return (lastList.retainAll(list) || removed);
	}

	@Override
	public int size() {
		int size = 0;
		
		for ( Collection<T> list : lists ) {
			size += list.size();
		}
		size += lastList.size();
		return size;
	}

	@Override
	public Object[] toArray() {
		Object[] items = new Object[size()];
		int i = 0;
		
		// Iteration sets the array order: merged collections in merge order, then the internal
		// list. For example, merging [a,b] and then adding c gives [a,b,c].
		for ( T item : this ) {
			items[i++] = item;
		}
		return items;
	}

	@Override
	public <S> S[] toArray(S[] stub) {
		ArrayList<T> items = new ArrayList<T>();
		
		for ( T item : this ) {
			items.add(item);
		}
		return items.toArray(stub);
	}	
}
