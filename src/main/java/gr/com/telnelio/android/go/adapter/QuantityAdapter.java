/*
 * Shows order item quantities, either as editable text for weighed items or as read-only text. In
 * edit mode, a TextWatcher kept in the EditText's tag writes each change back into the item at
 * that row. The watcher is swapped on every binding so a recycled view updates only its current
 * item.
 */
package gr.com.telnelio.android.go.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import gr.com.telnelio.android.go.R;
import gr.telnelio.android.go.datamodel.OrderItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class QuantityAdapter extends ArrayAdapter<OrderItem> {
	int resource;
	/**
	 * Picks the editable layout for every row when true and the read-only layout for every row
	 * when false.
	 */
	boolean hasWeight = false;
	
	public QuantityAdapter(Context context, int resource, List<OrderItem> objects, boolean hasWeight) {
		super(context, resource, objects);
		this.resource = resource;
		this.hasWeight = hasWeight;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		LayoutInflater inflater = LayoutInflater.from(getContext());
 
		if (convertView == null) {
			view = inflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}
 
		if (hasWeight){
			final EditText text = (EditText) view.findViewById(R.id.editText1);
			// Shows up to three fraction digits, e.g. 0.250 becomes "0.25".
			DecimalFormat df = new DecimalFormat("#.###");

			// The watcher of the row's earlier item goes first, so it writes no quantity into that item.
			text.removeTextChangedListener((TextWatcher) text.getTag());
			// The old watcher is already removed and the new one is not yet attached, so this
			// setText writes nothing back into the item.
			text.setText(df.format(getItem(position).getQuantity()));
			TextWatcher watcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
	
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					try{
						BigDecimal bd = new BigDecimal(text.getText().toString());
						// Rounds up to three decimals, e.g. "1.2341" becomes 1.235. Empty or
						// non-numeric text lands in the catch and sets the quantity to 1.
						bd = bd.setScale(3, RoundingMode.CEILING);
						 getItem(position).setQuantity(bd);
					}
					catch (Exception ex){
						 getItem(position).setQuantity(BigDecimal.ONE);
					}
				}
			};
			text.addTextChangedListener(watcher);
			// The tag keeps the watcher so the next binding of this view can remove it.
			text.setTag(watcher);
			TextView quantityView = (TextView) view.findViewById(android.R.id.text1);
			quantityView.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
		}
		else
		{
			final EditText text = (EditText) view.findViewById(R.id.editText1);
	 
			TextView quantityView = (TextView) view.findViewById(android.R.id.text1);
	        // toPlainString avoids exponent notation for values such as 1E+1.
	        quantityView.setText(getItem(position).getQuantity().toPlainString());
	        quantityView.setVisibility(View.VISIBLE);
	        text.setVisibility(View.GONE);
		}
		return view;
	}
 


	public long getItemId(int position) {		
		// Rows have no stable id, so the position is used.
		return position;
	}    

}
