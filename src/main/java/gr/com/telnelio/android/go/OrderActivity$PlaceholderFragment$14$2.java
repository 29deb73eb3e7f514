package gr.com.telnelio.android.go;

import android.widget.Toast;

class OrderActivity$PlaceholderFragment$14$2 implements Runnable {
    final OrderActivity$PlaceholderFragment$14 outer;
    OrderActivity$PlaceholderFragment$14$2(OrderActivity$PlaceholderFragment$14 o) { outer=o; }

    /**
     * Payment failure leaves the items unpaid. Only the dialog closes and an error toast appears.
     */
    @Override
    public void run() {
        outer.fragment.pdialog.dismiss();
        Toast.makeText(outer.fragment.getActivity(), outer.fragment.getString(R.string.someerrorwiththedata),
                Toast.LENGTH_LONG).show();
    }
}
