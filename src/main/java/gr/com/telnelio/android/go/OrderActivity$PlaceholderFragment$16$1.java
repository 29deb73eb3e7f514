package gr.com.telnelio.android.go;

import android.widget.Toast;

import gr.telnelio.android.go.datamodel.OrderItem;

class OrderActivity$PlaceholderFragment$16$1 implements Runnable {
    final OrderActivity$PlaceholderFragment$16 outer;
    OrderActivity$PlaceholderFragment$16$1(OrderActivity$PlaceholderFragment$16 o) { outer=o; }

    /**
     * Transferred items leave the adapter, and the Transfer selection is computed again. An empty
     * result finishes the activity. finish() does not end this method, so the final clearChoices
     * still runs.
     */
    @Override
    public void run() {
        outer.fragment.pdialog.dismiss();
        for (OrderItem oi : outer.fragment.selectedItems.getItems()) {
            outer.fragment.adapter.remove(oi);
        }
        Toast.makeText(outer.fragment.getActivity(), outer.fragment.getString(R.string.transfercompleted),
                Toast.LENGTH_SHORT).show();
        outer.mainListView.clearChoices();
        outer.fragment.adapter.notifyDataSetChanged();
        outer.fragment.selectedItems = outer.fragment.getSelected(OrderActivity.PlaceholderFragment.SelectedUsage.Transfer);
        if (outer.fragment.selectedItems.getSelectedType() == OrderActivity.PlaceholderFragment.SelectedType.Empty) {
            outer.fragment.getActivity().finish();
        }
        outer.mainListView.clearChoices();
    }
}
