package com.allevan.android.goevent.goframework.search;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base search: a subclass filters the elements against the query, and this class then orders the
 * matches with the given comparator.
 */
public abstract class GOSearch<T extends SearchableElement, V> {

	private List<T> elements;
	private V query;
	private Comparator<T> comparator;

	public GOSearch(List<T> elements, V query, Comparator<T> comparator) {
		this.elements = elements;
		this.comparator = comparator;
		this.query = query;
	}

	/**
	 * Retrieve the search results.
	 *
	 * @return The search results.
	 */
	public List<T> getSearchResults() {
		List<T> results = applySearch(this.elements, this.query);
		// 1. Sort results
		Collections.sort(results, this.comparator);

		return results;
	}

	/**
	 * Override this method to customize your search.
	 *
	 * @param elements The elements you want to apply your search on.
	 * @param query The query matching elements.
	 *
	 * @return The list of matching elements.
	 */
	protected abstract List<T> applySearch(List<T> elements, V query);
}
