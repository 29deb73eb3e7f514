package gr.com.telnelio.android.go;

import android.content.DialogInterface;

import gr.telnelio.android.go.datamodel.OrderItem;

class OrderActivity$PlaceholderFragment$10 implements DialogInterface.OnClickListener {
    final OrderActivity.PlaceholderFragment fragment;
    final OrderActivity.PlaceholderFragment.SelectedItems selectedItems;
    OrderActivity$PlaceholderFragment$10(OrderActivity.PlaceholderFragment frag, OrderActivity.PlaceholderFragment.SelectedItems items) {
        fragment=frag;
        selectedItems=items;
    }

    /**
     * Only items flagged IsNew are removed from the adapter, and the rest stay. The list is
     * refreshed once, after all removals.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        for (OrderItem oi: selectedItems.getItems()){
            if (oi.IsNew()){
                fragment.adapter.remove(oi);
            }
        }
        fragment.adapter.notifyDataSetChanged();
    }
}
