/*
 * A ListView subclass with only the two-argument constructor, which inflation from layout XML
 * requires; otherwise it behaves as a plain ListView.
 */
package org.seltatia.modasor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the brand screens, placed in their layouts.
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
