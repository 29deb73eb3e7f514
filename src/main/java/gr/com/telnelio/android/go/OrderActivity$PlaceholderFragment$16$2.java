package gr.com.telnelio.android.go;

import android.widget.Toast;

class OrderActivity$PlaceholderFragment$16$2 implements Runnable {
    final OrderActivity$PlaceholderFragment$16 outer;
    OrderActivity$PlaceholderFragment$16$2(OrderActivity$PlaceholderFragment$16 o) { outer=o; }

    /**
     * Failure path: the dialog closes with a short error toast, and the adapter keeps its items.
     */
    @Override
    public void run() {
        outer.fragment.pdialog.dismiss();
        Toast.makeText(outer.fragment.getActivity(), outer.fragment.getString(R.string.someerrorwiththedata),
                Toast.LENGTH_SHORT).show();
    }
}
