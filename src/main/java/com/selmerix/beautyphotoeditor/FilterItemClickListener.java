/*
 * Turns a tap on a filter list item into a background FilterTask, using the item's view id as the
 * FilterEffects index and recording that filter's name.
 */
package com.selmerix.beautyphotoeditor;

import android.view.View;
import android.view.View.OnClickListener;

import com.selmerix.beautyphotoeditor.effects.FilterEffects;

class FilterItemClickListener implements OnClickListener{
final FilterActivity activity;
	FilterItemClickListener(FilterActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectedFilter = FilterEffects.names[v.getId()];
		
		FilterActivity.FilterTask task=activity.new FilterTask();
		task.execute(v.getId());
	
	}
	
}
