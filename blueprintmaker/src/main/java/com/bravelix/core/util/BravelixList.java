package com.bravelix.core.util;

import com.atlassian.json.jsonorg.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * BravelixList is an extension to standard Java lists.
 */
@SuppressWarnings("serial")
public class BravelixList<E> extends ArrayList<E> {

	public static final BravelixList EMPTY_LIST = new BravelixList();

	public BravelixList() {
	}

	public BravelixList(Iterable<E> iterable) {
		for (E item : iterable) {
			add(item);
		}
	}

	public BravelixList(Iterator<E> iterator) {
		while (iterator.hasNext()) {
			add(iterator.next());
		}
	}

	public BravelixList(List<E> aList) {
		super(aList);
	}

	/**
	 * Return a BravelixList of E that doesn't contain null or empty string
	 * elements
	 * 
	 * @param list
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static BravelixList removeBlanks(List list) {
		// The int argument picks the capacity constructor, not the varargs one, so the result
		// starts empty with room for every element.
		BravelixList pruned = new BravelixList(list.size());
		for (Object element : list) {
			if (element == null) {
				// ignore
			}
			else {
				// A non-null string stays only when BravelixString.isSet accepts it; every other
				// non-null element is kept unchanged.
				if (element instanceof String) {
					if (BravelixString.isSet((String) element)) {
						pruned.add(element);
					}
				}
				else {
					pruned.add(element);
				}
			}
		}
		return pruned;
	}

	public BravelixList(int size) {
		super(size);
	}

	/**
	 * A single int argument selects the capacity constructor instead, so this cannot build a
	 * one-element list of an int.
	 */
	public BravelixList(E... objectArray) {
		super(Arrays.asList(objectArray));
	}

	public BravelixList(Set<E> aSet) {
		super(aSet);
	}

	/**
	 * Returns the object after anObject, or null if none exists.
	 * 
	 * @param anObject the src object.
	 * @return null if src isn't in the list or it is at the end of the list or
	 *         the next object in the list.
	 */

	public E after(E anObject) {
		int location = indexOf(anObject);
		// Yields null when anObject is missing (index -1), is the last element, or when the next
		// element is itself null.
		return (location >= 0 && location < size() - 1) ? get(location + 1) : null;
	}

	/**
	 * Returns the object before anObject, or null if none exists.
	 * 
	 * @param anObject the src object.
	 * @return null if src isn't in the list or it is at the beginning of the
	 *         list or the previous object in the list.
	 */
	public E before(E anObject) {
		int location = indexOf(anObject);
		// location <= 0 covers both a missing object (-1) and the first element (0).
		return (location <= 0) ? null : get(location - 1);
	}

	/**
	 * Used for paginating a list.
	 * 
	 * @param chunkSize the size of the contained lists.
	 * @return the list of fixed size lists.
	 */
	public BravelixList<BravelixList<E>> chunk(int chunkSize) {
		BravelixList<BravelixList<E>> chunks = new BravelixList<BravelixList<E>>();

		// ensure we make a new list the first time through the loop
		BravelixList<E> chunk = null;
		// Starting at chunkSize forces a new chunk for the first element. For 5 elements and
		// chunkSize 2 the result is [a,b],[c,d],[e]. An empty list gives no chunks, and a
		// chunkSize below 1 puts everything in one chunk.
		int count = chunkSize;
		for (E o : this) {
			if (count == chunkSize) {
				chunk = new BravelixList<E>();
				chunks.add(chunk);
				count = 0;
			}
			chunk.add(o);
			++count;
		}
		return chunks;
	}

	public void compact() {
		// removeAll drops every null, not just the first.
		this.removeAll(Collections.singleton(null));
	}

	/**
	 * Makes sure that all objects in addList are in the BravelixList.
	 * 
	 * @param addList the list of objects to check.
	 */
	public void ensureContains(List<E> addList) {
		for (E element : addList) {
			// Checking each element as it goes means duplicates inside addList are added only
			// once.
			if (!contains(element)) ensureContains(element);
		}
	}

	/**
	 * Makes sure that anObject is in the list.
	 * 
	 * @param anObject anObject to check and add.
	 */
	public void ensureContains(E anObject) {
		if (!contains(anObject)) add(anObject);
	}

	/**
	 * Returns the first object.
	 * 
	 * @return null if the list is empty or the first object.
	 */
	public E first() {
		return isEmpty() ? null : get(0);
	}

	/**
	 * Inserts an element in a list after a specific element.
	 * 
	 * @param element the element to insert.
	 * @param insertAfter the element to insert after.
	 */
	public void insertAfter(E element, E insertAfter) {
		// position is 1-based and is 0 when insertAfter is missing, so a missing anchor inserts at
		// the front, unlike insertBefore. For [a,b,c], insertAfter(x, a) gets position 1 and gives
		// [a,x,b,c].
		int index = position(insertAfter);
		// guard against index out of bounds exception.
		if (index == 0) add(0, element);
		else if (index == size()) add(element);
		else add(index, element);
	}

	/**
	 * Inserts an item before the specified insertBefore. If the insert point
	 * isn't found, the element is added to the end of the list.
	 * 
	 * @param element the element to insert.
	 * @param insertBefore the element to insert before.
	 */
	public void insertBefore(E element, E insertBefore) {
		int index = indexOf(insertBefore);
		if (index == -1) add(element);
		else add(index, element);
	}

	/**
	 * Returns true if this object is the first object in the list.
	 * 
	 * @param anObject the object to test.
	 * @return true if this object is the first object in the list.
	 */
	public boolean isFirst(E anObject) {
		// null is never reported as first, even when the list starts with null.
		return (anObject != null && anObject.equals(this.first()));
	}

	/**
	 * Returns true if this object is the last object in the list.
	 * 
	 * @param anObject the object to test.
	 * @return true if this object is the last object in the list.
	 */
	public boolean isLast(E anObject) {
		return (anObject != null && anObject.equals(this.last()));
	}

	/**
	 * Returns a string joining the objects in the list with a space between
	 * each.
	 * 
	 * @return a string joining the objects in the list with a space between
	 *         each.
	 */

	public String join() {
		return join(" ");
	}

	/**
	 * Returns a joined string of the list with the separator string between
	 * each.
	 * 
	 * @return a joined string of the list with the separator string between
	 *         each.
	 */
	public String join(String aSeparator) {
		StringBuilder builder = new StringBuilder();
		for (E element : this) {
			// Skip null elements
			if (element == null) {
				continue;
			}
			// The separator goes only before an element whose text isSet accepts, and only once
			// something is written. Other elements are still appended, trimmed, with no separator.
			// Nulls are skipped, so [a, null, b] with "," gives "a,b".
			if (BravelixString.isSet(element.toString()) && builder.length() > 0) {
				builder.append(aSeparator);
			}
			builder.append(element.toString().trim());
		}
		return builder.toString();
	}

	/**
	 * Returns the last object.
	 * 
	 * @return null if the list is empty or the last object.
	 */
	public E last() {
		return isEmpty() ? null : get(size() - 1);
	}

	/**
	 * Returns the objects after anObject.
	 * 
	 * @param anObject the marker object.
	 * @return the objects after anObject, or the whole list if anObject isn't
	 *         in the list.
	 */
	@SuppressWarnings("rawtypes")
	public BravelixList objectsAfter(E anObject) {
		int location = indexOf(anObject);
		// A missing anObject gives index -1, so subList(0, size()) copies the whole list. The last
		// element gives an empty list.
		return location < size() ? new BravelixList(subList(location + 1, size())) : new BravelixList();
	}

	/**
	 * Returns the objects before anObject.
	 * 
	 * @param anObject the marker object.
	 * @return an empty list if anObject is first or isn't in the list, or the
	 *         objects before anObject.
	 */

	@SuppressWarnings("rawtypes")
	public BravelixList objectsBefore(E anObject) {
		int location = indexOf(anObject);
		// Covers both a missing object (-1) and the first element (0).
		return location < 1 ? new BravelixList() : new BravelixList(subList(0, location));
	}

	/**
	 * Returns the 1-based index of object in this list, or 0 if anObject is not
	 * in the list.
	 * 
	 * @param anObject the object in the list.
	 * @return the 1-based index.
	 */
	public int position(E anObject) {
		return indexOf(anObject) + 1;
	}

	/**
	 * If any of the blackList objects are in the list, remove them from the
	 * list.
	 * 
	 * @param blackList bad objects that would be removed from the list
	 */
	public void subtract(List<E> blackList) {

		for (E element : blackList) {
			// E is not int, so this calls remove(Object) and drops only the first equal element:
			// [a,a,b] minus [a] leaves [a,b].
			if (contains(element)) remove(element);
		}
	}

	public JSONArray toJSON() {
		JSONArray json = new JSONArray();
		for (Object item : this) {
			json.put(item);
		}
		return json;
	}
}
