package com.ralsavik.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsavik.publisher.R;

import java.util.ArrayList;
import java.util.HashMap;

import com.ralsavik.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The sectioned list the jump-to and My Account screens fill. */
public class ListViewAdapterTest extends AppTest
{
	/** Stands where the jump-to screen stands: the target of the row callback. */
	public static class Screen extends Activity
	{
		int clickedIndex = -1;

		public void onRowClick(int index, View view)
		{
			clickedIndex = index;
		}
	}

	private static HashMap<String, Object> row(String header, String title)
	{
		HashMap<String, Object> row = new HashMap<String, Object>();
		if (header != null)
			row.put("header", header);
		row.put("external_link_title", title);
		return row;
	}

	@Test
	public void rowsGetTheirTextsSectionBackgroundsAndCallback()
	{
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		data.add(row(null, "Cover"));
		data.add(row(null, "The Docks"));
		data.add(row(null, "Pages"));
		data.add(row("External Links", "Website"));
		data.add(row("Bookmarks", "5"));
		data.add(row(null, "9"));

		ListViewDataSource source = new ListViewDataSource();
		source.setData(data);
		source.setFromKeys(new String[] { "header", "external_link_title" });
		source.setToIDs(new int[] { R.id.jumpto_section_title, R.id.jump_to_label });
		source.setItemLayoutID(R.layout.jump_to_row);
		source.setViewID(R.id.jumpto_row_container);
		source.setItemBackGroundLayoutID(R.id.jumpto_row_container);
		source.setFirstItemBackgroundID(R.drawable.upper_row);
		source.setMiddleItemBackgroundID(R.drawable.center_row);
		source.setLastItemBackgroundID(R.drawable.bottom_row);
		source.setSingleItemBackgroundID(R.drawable.single_cell);
		source.setContainSeperateSections(true);
		source.setViewClickCallback("onRowClick");
		source.setTargetObject(screen);
		ListViewAdapter adapter = new ListViewAdapter(screen, source);

		int[] backgrounds = { R.drawable.upper_row, R.drawable.center_row, R.drawable.bottom_row, R.drawable.single_cell,
				R.drawable.upper_row, R.drawable.bottom_row };
		FrameLayout parent = new FrameLayout(screen);
		for (int index = 0; index < data.size(); index++)
		{
			View view = adapter.getView(index, null, parent);
			TextView title = (TextView) view.findViewById(R.id.jumpto_section_title);
			assertEquals(data.get(index).containsKey("header") ? View.VISIBLE : View.GONE, title.getVisibility());
			assertEquals(data.get(index).get("external_link_title"), ((TextView) view.findViewById(R.id.jump_to_label)).getText().toString());
			assertEquals("row " + index, backgrounds[index],
					shadowOf(view.findViewById(R.id.jumpto_row_container).getBackground()).getCreatedFromResId());
		}
		assertEquals("External Links", ((TextView) adapter.getView(3, null, parent).findViewById(R.id.jumpto_section_title)).getText().toString());

		adapter.getView(4, null, parent).findViewById(R.id.jumpto_row_container).performClick();
		assertEquals(4, screen.clickedIndex);
	}
}
