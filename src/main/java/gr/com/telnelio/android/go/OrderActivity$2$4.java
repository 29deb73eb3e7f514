package gr.com.telnelio.android.go;

import android.widget.Toast;

class OrderActivity$2$4 implements Runnable {
    final OrderActivity$2 outer;
    OrderActivity$2$4(OrderActivity$2 o) { outer=o; }

    @Override
    public void run() {
        // The failure message appears only while the progress dialog is still present.
        if (outer.activity.pdialog!=null) {
            outer.activity.pdialog.dismiss();
            Toast.makeText(outer.activity.getBaseContext(), "Order FAILLED", Toast.LENGTH_LONG).show();
        }
    }
}
