/*
 * Sorts SearchInfo items by label, ignoring case.
 */
package com.cylazo.smartsearch.global;

import java.util.Comparator;

public class ObjectCompare implements Comparator{
	@Override
	public int compare(Object object1, Object object2) {
		
		SearchInfo obj1 = (SearchInfo) object1;
		SearchInfo obj2 = (SearchInfo) object2;
		
		// With lowercasing, "beta" and "Alpha" compare as "beta" and "alpha", so Alpha sorts
		// first.
		String str1 = obj1.mLabel.toString().toLowerCase();
		String str2 = obj2.mLabel.toString().toLowerCase();
		return str1.compareTo(str2);
	}
}
