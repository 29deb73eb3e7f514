/*
 * Shows products as rows with the name and a price button, coloured by the product's palette
 * index. Tapping the price button hands the product to viewProduct on the context, which must be a
 * ProductCategoryActivity.
 */
package gr.com.telnelio.android.go.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gr.com.telnelio.android.go.ProductCategoryActivity;
import gr.com.telnelio.android.go.R;
import gr.telnelio.android.go.datamodel.Product;
import gr.telnelio.android.go.datamodel.dto.OrderDto;

import java.util.List;
import java.util.Map;

public class ProductAdapter extends ArrayAdapter<Product> {
	int resource;
	Context context;
	/**
	 * Overwritten on every getView call, so it holds only the most recently bound row's button.
	 */
	TextView addBtn;
	Map<Integer, OrderDto> activeOrders = null;
	/**
	 * Palette indexed by product colour value; slots 1 to 6 hold colour resources and slot 0 is
	 * never read because of the getColor() > 0 check.
	 */
	int[] colors;

	public ProductAdapter(Context context, int resource, List<Product> products) {
		super(context, resource, products);
		this.resource = resource;
		this.context = context;
		colors = new int[7];
		colors[1] = R.color.c1;
		colors[2] = R.color.c2;
		colors[3] = R.color.c3;
		colors[4] = R.color.c4;
		colors[5] = R.color.c5;
		colors[6] = R.color.c6;
		 
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
 
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
 
		LayoutInflater inflater = LayoutInflater.from(getContext());
 
		if (convertView == null) {
			view = inflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}
 
		final TextView name = (TextView) view.findViewById(R.id.rowTextView);
		name.setText(getItem(position).getName());

		addBtn = (TextView) view.findViewById(R.id.addBtn);

		// ShowPrice takes precedence over getPrice(); the empty-string concatenation turns either
		// into text.
		if(getItem(position).ShowPrice  != null)
			addBtn.setText(""+getItem(position).ShowPrice);
		else
			addBtn.setText(""+getItem(position).getPrice());

		// A new listener is set on each binding and captures this row's position, which replaces
		// any listener left on a recycled view.
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ProductCategoryActivity)context).viewProduct(getItem(position));
			}
		});
		

		// Colored rows get white text on their palette background. All other rows get black text
		// on white.
		if(getItem(position).getColor()>0){
			name.setTextColor(Color.WHITE);
			// Expects colour values from 1 to 6, the filled palette slots.
			view.setBackgroundResource(colors[getItem(position).getColor()]);
			
		}else{
	 		 name.setTextColor(Color.BLACK);
	 		view.setBackgroundResource(R.color.White);
		}
 
		return view;
	}

	@Override
	public long getItemId(int position) {
		// Uses the product id rather than the position.
		return getItem(position).getId();
	}

}
