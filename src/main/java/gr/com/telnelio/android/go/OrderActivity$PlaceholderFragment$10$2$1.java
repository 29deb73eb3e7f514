package gr.com.telnelio.android.go;

import android.content.DialogInterface;
import android.content.Intent;

import gr.telnelio.android.go.datamodel.OrderItem;

class OrderActivity$PlaceholderFragment$10$2$1 implements DialogInterface.OnClickListener {
    final OrderActivity$PlaceholderFragment$10$2 outer;
    final OrderActivity.PlaceholderFragment.SelectedItems selectedItems;
    OrderActivity$PlaceholderFragment$10$2$1(OrderActivity$PlaceholderFragment$10$2 o, OrderActivity.PlaceholderFragment.SelectedItems items) {
        outer=o;
        selectedItems=items;
    }

    /**
     * The negative button opens DiscountActivity with both sums. Example: real prices 9 and 5 with
     * list prices 10 and 5 give total 14 and noDiscountTotal 15. The result, with request code 3,
     * goes to the activity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        double total = 0, noDiscountTotal = 0;
        for (OrderItem oi : selectedItems.getItems()) {
            total += oi.getRealPrice().doubleValue();
            noDiscountTotal += oi.getPrice().doubleValue();
        }
        Intent intent = new Intent(outer.outer.fragment.getActivity(),
                gr.com.telnelio.android.go.DiscountActivity.class);
        intent.putExtra("total", total);
        intent.putExtra("noDiscountTotal", noDiscountTotal);
        outer.outer.fragment.getActivity().startActivityForResult(intent, 3);
    }
}
