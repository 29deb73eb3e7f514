package gr.com.telnelio.android.go;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import gr.telnelio.android.go.datamodel.OrderItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

class OrderActivity$PlaceholderFragment$10$2$2 implements DialogInterface.OnClickListener {
    final OrderActivity$PlaceholderFragment$10$2 outer;
    final ArrayAdapter arrayAdapter;
    final OrderActivity.PlaceholderFragment.SelectedItems selectedItems;
    OrderActivity$PlaceholderFragment$10$2$2(OrderActivity$PlaceholderFragment$10$2 o, ArrayAdapter adapter, OrderActivity.PlaceholderFragment.SelectedItems items) {
        outer=o;
        arrayAdapter=adapter;
        selectedItems=items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String strName = (String) arrayAdapter.getItem(which);
        List<Integer> items = new ArrayList<>();
        double noDiscountTotal = 0.0;
        for (OrderItem oi : selectedItems.getItems()) {
            items.add(oi.getId());
            noDiscountTotal += oi.getPrice().doubleValue();
        }
        // which indexes discountReasons directly, which relies on the adapter having been filled
        // from that list in the same order.
        double discountPercent = outer.outer.fragment.discountReasons.get(which).getAmount().doubleValue();
        if (!outer.outer.fragment.discountReasons.get(which).isPercentage()) {
            // a fixed amount is turned into a fraction of the undiscounted total
            BigDecimal bd = outer.outer.fragment.discountReasons.get(which).getAmount();
            try {
                // A fixed amount becomes a fraction of the undiscounted total, rounded up at ten
                // places: 3 off 15.00 gives 0.2. A zero total makes divide throw, and the catch
                // then falls back to 0.
                discountPercent = bd.divide(new BigDecimal(noDiscountTotal),10, BigDecimal.ROUND_CEILING).doubleValue();

                bd.setScale(2, RoundingMode.CEILING);
            } catch (Exception ex) {
                discountPercent = 0;
            } finally {
                // The fraction is capped at 1: 20 off 15 becomes a full discount.
                if (discountPercent > 1)
                    discountPercent = 1;
            }
            // A negative fraction is raised to 0, so the final value stays within [0,1].
            if (discountPercent < 0)
                discountPercent = 0;
        }

        outer.outer.fragment.discountComplete(discountPercent, outer.outer.fragment.discountReasons.get(which).getId());

        dialog.dismiss();
    }
}
