package gr.com.telnelio.android.go;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import gr.telnelio.android.go.datamodel.OrderItem;
import gr.telnelio.android.go.datamodel.dto.CancelDto;

import java.util.ArrayList;
import java.util.List;

class OrderActivity$PlaceholderFragment$6$1$1$2 implements DialogInterface.OnClickListener {
    final OrderActivity$PlaceholderFragment$6$1$1 outer;
    OrderActivity$PlaceholderFragment$6$1$1$2(OrderActivity$PlaceholderFragment$6$1$1 o) { outer=o; }

    /**
     * The chosen reason text, the selected item ids and the order id go into one CancelDto. The
     * shift comes from default preferences, with 0 when it is unset.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String strName = outer.outer.arrayAdapter.getItem(which);
        List<Integer> items = new ArrayList<>();
        for (OrderItem oi : outer.outer.outer.selectedItems.getItems()) {
            items.add(oi.getId());
        }
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(outer.outer.outer.fragment.getActivity().getApplicationContext());
            CancelDto cancelDto = new CancelDto();
            cancelDto.setReason(strName);
            cancelDto.setOrderItemId(items);
            cancelDto.setOrderId(outer.outer.outer.fragment.order.getId());
            SimpleGoApplication.getService().cancel(cancelDto, prefs.getInt("shift", 0));
        } catch (Exception ex) {

        }
        // The selected items are removed locally whether or not the cancel call threw. getView
        // must be non-null, so the fragment has to still be attached.
        ListView lv = (ListView) outer.outer.outer.fragment.getView().findViewById(R.id.lvDragListView);
        for (OrderItem oi : outer.outer.outer.selectedItems.getItems()) {
            outer.outer.outer.fragment.adapter.remove(oi);
        }
        lv.clearChoices();
        outer.outer.outer.fragment.adapter.notifyDataSetChanged();
        // When no Payment selection remains, the activity finishes.
        OrderActivity.PlaceholderFragment.SelectedItems selected = outer.outer.outer.fragment.getSelected(OrderActivity.PlaceholderFragment.SelectedUsage.Payment);
        if (selected.getSelectedType() == OrderActivity.PlaceholderFragment.SelectedType.Empty) {
            outer.outer.outer.fragment.getActivity().finish();
        }
    }
}
