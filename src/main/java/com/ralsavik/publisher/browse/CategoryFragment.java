/*
 * Shows the series of one category in a grid and opens the series screen for the item tapped. The
 * hosting activity sets the category field before the view is created or before calling
 * reloadFragmentWithCategoryId. The grid keeps one CategoryGridAdapter and only swaps its series
 * array.
 */
package com.ralsavik.publisher.browse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralsavik.lhtuserauthentication.sharedclasses.SharedMethod;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.models.Category;
import com.ralsavik.publisher.models.Series;

public class CategoryFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	protected Category category;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// reloadFragmentWithCategoryId later finds this root through R.id.grid_view, so the
		// layout's root must be a GridView carrying that ID.
		GridView view = (GridView) inflater.inflate(R.layout.category_fragment_grid_layout, null);
		updateGridViewWithData(this.category,view);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void reloadFragmentWithCategoryId() {
		GridView view = (GridView) getView().findViewById(R.id.grid_view);
		updateGridViewWithData(category,view);
	}
	
	private void updateGridViewWithData(Category Category,GridView gridView){
		// A null category leaves the grid as it is, without an adapter if none was set yet.
		if(Category!=null){
			CategoryGridAdapter adapter;
			if (gridView.getAdapter() == null) {
				adapter = new CategoryGridAdapter();
				adapter.context = getActivity();
			} else
				adapter = (CategoryGridAdapter) gridView.getAdapter();
			// The new series array is assigned before setAdapter or notifyDataSetChanged, so the
			// grid reads the new data.
			adapter.seriesData = Category.series;
			if (gridView.getAdapter() == null)
				gridView.setAdapter(adapter);
			else {
				adapter.notifyDataSetChanged();
			}
			gridView.setOnItemClickListener(this);
		}
	}
	private void startSeriesActivity(Series series) {
		Intent intent = new Intent(getActivity(), BookCategorySelectedScreen.class);
		// This extra key is the one BookCategorySelectedScreen reads the series from.
		intent.putExtra(Series.class.getSimpleName(), series);
		startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Series currentSeries = (Series) parent.getAdapter().getItem(position);
		startSeriesActivity(currentSeries);
		SharedMethod.LHTLogs("Item clicked: " + position + " : " + id, false);
	}
	
}
