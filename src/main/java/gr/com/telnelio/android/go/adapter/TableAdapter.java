/*
 * Shows tables as rows whose left icon reflects the order state of any active order found for that
 * table's id. A right-side marker is added when that order's shift matches the adapter's shift.
 * setActive swaps in a new order map and redraws the list.
 */
package gr.com.telnelio.android.go.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gr.com.telnelio.android.go.R;
import gr.telnelio.android.go.datamodel.Table;
import gr.telnelio.android.go.datamodel.dto.OrderDto;

import java.util.List;
import java.util.Map;

public class TableAdapter extends ArrayAdapter<Table> {
	int resource;
	/**
	 * Maps table id to that table's active order; null means no table is shown as active.
	 */
	Map<Integer, OrderDto> activeOrders = null;
	/**
	 * Compared with each order's shift id to mark tables served in this shift.
	 */
	int shiftId = -1;
	
	public TableAdapter(Context context, int resource, List<Table> tables,  Map<Integer, OrderDto> activeOrders, int shiftId) {
		super(context, resource, tables);
		this.activeOrders = activeOrders;
		this.resource = resource;
		this.shiftId = shiftId;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Replaces the map reference and triggers a redraw, so the new states show at once.
	 */
	public void setActive(Map<Integer, OrderDto> active){
		activeOrders = active;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        if (convertView == null) {
            // inflate a new custom layout:
            view = inflater.inflate(resource, parent, false);
        } else {
            // convertView is reused, use it directly:
            view = convertView;
        }

        TextView name = (TextView) view.findViewById(R.id.rowTextView);
        name.setText(getItem(position).getName());
        
        if (activeOrders!=null){
	        if (activeOrders.containsKey(getItem(position).getId())){
	        	OrderDto dto = activeOrders.get(getItem(position).getId()); 
	        	// 0 means no right drawable, which also clears a marker left on a recycled view.
	        	int mineDrawable = 0;
	        	if(dto.getShiftId() == shiftId)
	        		mineDrawable = R.drawable.table_mine;
	        	// State 1 uses circle_state_2, state 2 uses circle_state_1, and any other state
	        	// uses circle_active.
	        	if (dto.getState() == 1)
	        		name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_state_2,0,mineDrawable,0);
	        	else if(dto.getState() == 2)
	        		name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_state_1,0,mineDrawable,0);
	        	else
	        		name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_active,0,mineDrawable,0);
	        }
	        else{
	        	// Tables without an active order, and every table when the map is null, get the
	        	// inactive icon with no right marker.
	        	name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_inactive,0,0,0);
	        }
        }else{
        	name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_inactive,0,0,0);
        }

        return view;
	}
	
	@Override
	public long getItemId(int position) {		
		// Uses the table id, the same key that is looked up in activeOrders.
		return getItem(position).getId();
	}


	
	

}
