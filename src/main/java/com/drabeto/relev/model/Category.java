/*
 * Groups treatments under one region entry, which always sits at position 0, followed by the added
 * items in the order they were added.
 */
package com.drabeto.relev.model;

import java.util.ArrayList;
import java.util.List;

public class Category {

	private Treatment regionTreatment;

	private List<Treatment> mCategoryItem = new ArrayList<Treatment>();

	public Category(Treatment treatment) {
		regionTreatment = treatment;
	}

	public Treatment getRegionTreatment() {
		return regionTreatment;
	}

	public void addItem(Treatment treatment) {
		mCategoryItem.add(treatment);
	}

	public Treatment getItem(int pPosition) {
		// Example: after two addItem calls, getItemCount is 3 and getItem(2) returns the second
		// item added.
		return pPosition == 0 ? regionTreatment : mCategoryItem.get(pPosition - 1);
	}

	public int getItemCount() {
		return mCategoryItem.size() + 1;
	}
}
