/*
 * Shows order items as list rows, with one extra last row holding a send button whenever at least
 * one item is new. The flag hasSendButton is computed in the constructor and again on every data
 * change, and getCount, getItem, getItemId, getItemViewType, isEnabled and getView all read it, so
 * the button row sits at index super.getCount(). Item rows show the product name, a
 * currency-formatted price, the encoded preferences text and a receipt icon. Paid items are
 * disabled and their price is struck through.
 */
package gr.com.telnelio.android.go.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.com.telnelio.android.go.PreferencesTextEncoder;
import gr.com.telnelio.android.go.R;
import gr.telnelio.android.go.datamodel.OrderItem;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class OrderItemAdapter extends ArrayAdapter<OrderItem>{
	int resource;
	LongSparseArray<Integer> mSelectedPreferences;
	boolean hasSendButton = false;
	/**
	 * Currency formatter for the el-GR locale, fixed to exactly two fraction digits in the
	 * constructor.
	 */
	NumberFormat format;
	
	public OrderItemAdapter(Context context, int resource, List<OrderItem> objects) {
		super(context, resource, objects);
		// Computes hasSendButton now and on every data change, so the row count, item lookup and
		// view type follow the list after notifyDataSetChanged.
		hasSendButton = hasNewItems();
		this.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				super.onChanged();
				hasSendButton = hasNewItems();
			}
		});
		this.resource = resource;
        format = NumberFormat.getCurrencyInstance(new Locale("el","GR"));
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        
	}

	/**
	 * Shows weighed quantities with up to three fraction digits and no trailing zeros, e.g. 1.500
	 * becomes "1.5" and 2 becomes "2"; the instance initializer sets it before the constructor
	 * body runs.
	 */
	DecimalFormat quantityFormat;
	{
		quantityFormat = new DecimalFormat("##.###");
	}
	
	/**
	 * Stops at the first item whose IsNew is true; an empty list gives false. When hasSendButton
	 * is already true, getCount includes the button slot, whose getItem returns null, and
	 * instanceof skips it.
	 */
	public boolean hasNewItems(){
		boolean hasNew = false;
		for (int i=0;i<getCount();i++){
			if (getItem(i) instanceof OrderItem){
				OrderItem item = getItem(i);
				hasNew = item.IsNew();
			}
			if (hasNew)
				break;
		}
		return hasNew; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
        // The button row is always freshly inflated; its separate view type keeps it from being
        // recycled into an item row.
        if (getCount()-1 == position && hasSendButton){
        	 view = inflater.inflate(R.layout.list_item_order_button, parent, false);

        }
        else{
        
	        if (convertView == null) {
	            // inflate a new custom layout:
	            view = inflater.inflate(resource, parent, false);
	        } else {
	            // convertView is reused, use it directly:
	            view = convertView;
	        }
	
	        OrderItem item = getItem(position);
	        TextView priceView = (TextView) view.findViewById(R.id.priceView);
	        ImageView recImg = (ImageView) view.findViewById(R.id.recImg);
	        if (item.getReceipt()==null)
	        	recImg.setVisibility(View.GONE);
	        else
	        	recImg.setVisibility(View.VISIBLE);
	        
	        TextView productView = (TextView) view.findViewById(R.id.productView);
	        TextView preferencesView = (TextView) view.findViewById(R.id.preferencesView);
	        
	        String productName = "";
	        // Weighed products get a quantity prefix, e.g. quantity 1.25 of a product named Feta
	        // gives "1.25x Feta".
	        if (item.getProduct()!=null && item.getProduct().isHasWeight()){
	        	productName = String.format("%sx %s", quantityFormat.format(item.getQuantity()),item.getProduct().getName());
	        }
	        else{
	        	// A null product throws here, the exception is swallowed, and the row shows an
	        	// empty name.
	        	try{productName = String.format("%s", item.getProduct().getName());}
	        	catch(Exception ex){
	        		
	        	}
	        }
	        productView.setText(productName);
            // A nonzero discount colours the price; the else branch resets recycled views to
            // black.
            if (item.getDiscount()!=null && item.getDiscount().doubleValue()!=0){
            	priceView.setTextColor(getContext().getResources().getColor(R.color.discount));

            }else{
            	priceView.setTextColor(getContext().getResources().getColor(android.R.color.black));

            }
        
	        
	        priceView.setText(format.format(item.getRealPrice()));
	        String preferencesString;
	        // The encoded preferences text is cached on the item, so later bindings reuse it
	        // instead of encoding again.
	        if (item.getPreferencesText().isEmpty()){
	        	item.setPreferencesText(PreferencesTextEncoder.encode(item));	        		
	        }
	        preferencesString = item.getPreferencesText();
			if (!preferencesString.isEmpty()){
				preferencesView.setVisibility(View.VISIBLE);
				preferencesView.setText(preferencesString);
			}else{
				preferencesView.setVisibility(View.GONE);
			}
			
			// Both branches set the enabled state and the strike-through flag, because a recycled
			// view may still carry the previous row's state.
			if (item.isPaid()){
				view.setEnabled(false); 
				priceView.setPaintFlags(priceView.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else
			{
				priceView.setPaintFlags(priceView.getPaintFlags()& ~Paint.STRIKE_THRU_TEXT_FLAG);
				view.setEnabled(true);
			}
        }

        return view;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Paid rows report as disabled through isEnabled, so not every row is enabled.
		return false;
	}
	@Override
	public boolean isEnabled(int position) {
		// The button row is always clickable; other rows are enabled only while unpaid.
		if (position == getCount()-1 && hasSendButton)
			return true;
		else{
	        OrderItem item = getItem(position);        
			return !item.isPaid();
		}
	}

	@Override
	public int getCount() {
		// Adds one slot for the send button when it is shown.
		return hasSendButton?super.getCount()+1:super.getCount();
	}

	@Override
	public int getViewTypeCount() {
		/**
		 * 0 -> order item
		 * 1 -> "Send" button
		 */
		return 2;
	}

	@Override
	public long getItemId(int position) {
		// The button row has no item, so its id is 0.
		return getItem(position)!=null?getItem(position).getId():0;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 for the button row and 0 for items, matching the two types declared in
		// getViewTypeCount.
		return position==getCount()-1 && hasSendButton?1:0; 
	}
	
	@Override
	public OrderItem getItem(int position) {
		// Returns null for the button slot; callers must handle null at the last position while
		// the button is shown.
		return position==getCount()-1 && hasSendButton?null:super.getItem(position); 
	}
	
}
