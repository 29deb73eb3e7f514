package gr.com.telnelio.android.go;

import gr.telnelio.android.go.datamodel.OrderItem;

class OrderActivity$PlaceholderFragment$14$1 implements Runnable {
    final OrderActivity$PlaceholderFragment$14 outer;
    OrderActivity$PlaceholderFragment$14$1(OrderActivity$PlaceholderFragment$14 o) { outer=o; }

    @Override
    public void run() {
        // Selected items are marked paid locally, then the Payment selection is read again. When
        // nothing is left to pay, the activity finishes. Choices are cleared before the refresh.
        outer.fragment.pdialog.dismiss();
        for (OrderItem oi : outer.fragment.selectedItems.getItems()) {
            oi.setPaid(true);
        }
        outer.mainListView.clearChoices();
        outer.fragment.adapter.notifyDataSetChanged();
        outer.fragment.selectedItems = outer.fragment.getSelected(OrderActivity.PlaceholderFragment.SelectedUsage.Payment);
        if (outer.fragment.selectedItems.getSelectedType() == OrderActivity.PlaceholderFragment.SelectedType.Empty) {
            outer.fragment.getActivity().finish();
        }
    }
}
