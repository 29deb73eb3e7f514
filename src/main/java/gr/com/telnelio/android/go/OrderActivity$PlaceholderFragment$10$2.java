package gr.com.telnelio.android.go;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;

import gr.telnelio.android.go.datamodel.DiscountReason;

class OrderActivity$PlaceholderFragment$10$2 implements Runnable {
    final OrderActivity$PlaceholderFragment$10 outer;
    OrderActivity$PlaceholderFragment$10$2(OrderActivity$PlaceholderFragment$10 o) { outer=o; }

    /**
     * Runs after loading and lists the discount reasons in discountReasons order, so a row
     * position equals the index the click handler reads. Both listeners get the same Payment
     * SelectedItems object captured below.
     */
    @Override
    public void run() {
        outer.fragment.pdialog.dismiss();
        final OrderActivity.PlaceholderFragment.SelectedItems selectedItems = outer.fragment.getSelected(OrderActivity.PlaceholderFragment.SelectedUsage.Payment);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder (outer.fragment.getActivity());
        builderSingle.setIcon(R.drawable.selector_text);
        builderSingle.setTitle(outer.fragment.getString(R.string.selectdiscreason));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(outer.fragment.getActivity(),
                android.R.layout.select_dialog_singlechoice);
        for (DiscountReason dr : outer.fragment.discountReasons) {
            arrayAdapter.add(dr.getReason());
        }
        builderSingle.setNegativeButton(outer.fragment.getString(2131492928), new OrderActivity$PlaceholderFragment$10$2$1(this, selectedItems));
        builderSingle.setAdapter(arrayAdapter, new OrderActivity$PlaceholderFragment$10$2$2(this, arrayAdapter, selectedItems));
        builderSingle.show();
    }
}
