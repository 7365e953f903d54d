/*
 * Filters venues by a text query. It keeps those whose title, subtitle or description contains the
 * query, after both sides are lowercased and stripped of accents. GOSearch then sorts the hits
 * with the comparator given to the constructor.
 */
package com.allevan.android.goevent.goframework.search.venue;

import com.allevan.android.goevent.goframework.search.GOSearch;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoogleMapSearch<T extends SearchableVenue> extends GOSearch<T, String> {

	public GoogleMapSearch(List<T> elements, String query, Comparator<T> comparator) {
		// A null query throws at construction.
		super(elements, query.toLowerCase(), comparator);
	}

	private String normalizeText(String input) {
	    // NFD splits accented letters into a base letter plus combining marks, and the regex
	    // removes those marks, so "Café" becomes "cafe".
	    return Normalizer.normalize(input.toLowerCase(), Normalizer.Form.NFD)
	    		.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	@Override
	protected List<T> applySearch(List<T> elements, String query) {
		List<T> results = new ArrayList<T>();
		String cleanQuery = normalizeText(query);

		// 1. Retrieve matching elements
		for (T element : elements) {
			boolean equality = false;
			String cleanTitle = normalizeText(element.getTitle());
			String cleanSubtitle = normalizeText(element.getSubtitle());
			String cleanDescription = normalizeText(element.getDescription());

			// An empty query matches every element, since every string contains "".
			if (cleanTitle.contains(cleanQuery) || cleanSubtitle.contains(cleanQuery) || cleanDescription.contains(cleanQuery))
				equality = true;
			if (equality)
				results.add(element);
		}

		return results;
	}
}
