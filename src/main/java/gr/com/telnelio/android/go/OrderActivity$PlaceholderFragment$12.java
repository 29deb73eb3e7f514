package gr.com.telnelio.android.go;

import android.content.DialogInterface;

class OrderActivity$PlaceholderFragment$12 implements DialogInterface.OnClickListener {
    final OrderActivity.PlaceholderFragment fragment;
    OrderActivity$PlaceholderFragment$12(OrderActivity.PlaceholderFragment frag) { fragment=frag; }

    /**
     * This handler keeps the fragment but takes no action of its own.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
