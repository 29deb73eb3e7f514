/*
 * Each section contributes one header row plus its adapter's rows. find translates positions, view
 * types and item ids by walking the sections and subtracting each section's size until the
 * position falls inside one. Headers live in an ArrayAdapter that addSection keeps in step with
 * the sections list, so section index s is also header index s.
 */
package gr.com.telnelio.android.go.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of sections, each a header row followed by the rows of its own adapter. Rows, ids and
 * view types come from the section's adapter; headers are view type 0 and not clickable.
 */
public class SeparatedListAdapter extends BaseAdapter {
	private final ArrayAdapter<String> headers;
	private final List<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, android.R.layout.preference_category);
	}

	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.add(adapter);
	}

	/**
	 * Walks the sections and calls back with the section and the row within it, -1 for the
	 * header.
	 */
	private <T> T find(int position, Visitor<T> visitor) {
		// View type 0 is reserved for headers, so each section's view types start after the type
		// counts of the sections before it.
		int typeOffset = 1;
		for (int s = 0; s < sections.size(); s++) {
			Adapter adapter = sections.get(s);
			// Example with sections of 2 and 3 rows: position 4 is not below 3, so it becomes 1
			// and falls in the second section as row 0. Positions 0 and 3 give row -1, a header.
			int size = adapter.getCount() + 1;
			if (position < size)
				return visitor.visit(s, adapter, position - 1, typeOffset);
			position -= size;
			typeOffset += adapter.getViewTypeCount();
		}
		// Reached only for positions at or beyond getCount.
		return null;
	}

	private interface Visitor<T> {
		T visit(int section, Adapter adapter, int row, int typeOffset);
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections)
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Adapter adapter : sections)
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public Object getItem(int position) {
		return find(position, new Visitor<Object>() {
			public Object visit(int section, Adapter adapter, int row, int typeOffset) {
				return row < 0 ? headers.getItem(section) : adapter.getItem(row);
			}
		});
	}

	@Override
	public long getItemId(final int position) {
		return find(position, new Visitor<Long>() {
			public Long visit(int section, Adapter adapter, int row, int typeOffset) {
				// A header uses its list position as its id, because it has no section adapter to
				// ask.
				return row < 0 ? position : adapter.getItemId(row);
			}
		});
	}

	@Override
	public int getItemViewType(int position) {
		return find(position, new Visitor<Integer>() {
			public Integer visit(int section, Adapter adapter, int row, int typeOffset) {
				return row < 0 ? 0 : typeOffset + adapter.getItemViewType(row);
			}
		});
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return find(position, new Visitor<Boolean>() {
			public Boolean visit(int section, Adapter adapter, int row, int typeOffset) {
				// Section adapters must be ListAdapters for this cast. Headers are never enabled.
				return row >= 0 && ((ListAdapter) adapter).isEnabled(row);
			}
		});
	}

	@Override
	public View getView(int position, final View convertView, final ViewGroup parent) {
		return find(position, new Visitor<View>() {
			public View visit(int section, Adapter adapter, int row, int typeOffset) {
				return row < 0 ? headers.getView(section, convertView, parent)
						: adapter.getView(row, convertView, parent);
			}
		});
	}
}
