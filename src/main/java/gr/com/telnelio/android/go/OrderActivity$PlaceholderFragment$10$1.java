package gr.com.telnelio.android.go;

import android.widget.Toast;

class OrderActivity$PlaceholderFragment$10$1 implements Runnable {
    final OrderActivity$PlaceholderFragment$10 outer;
    OrderActivity$PlaceholderFragment$10$1(OrderActivity$PlaceholderFragment$10 o) { outer=o; }

    @Override
    public void run() {
        // pdialog is dismissed without a null check, so it must exist whenever this runs.
        outer.fragment.pdialog.dismiss();
        Toast.makeText(outer.fragment.getActivity(), outer.fragment.getString(R.string.someerrorwiththedata),
                Toast.LENGTH_LONG).show();
    }
}
