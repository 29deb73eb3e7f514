package gr.com.telnelio.android.go;

import android.widget.Toast;

class OrderActivity$2$3 implements Runnable {
    final OrderActivity$2 outer;
    OrderActivity$2$3(OrderActivity$2 o) { outer=o; }

    @Override
    public void run() {
        // The toast shows only when a progress dialog existed; if there was none, the user sees
        // nothing.
        if (outer.activity.pdialog!=null) {
            outer.activity.pdialog.dismiss();
            Toast.makeText(outer.activity.getBaseContext(), "Shift not open or Wrong Password", Toast.LENGTH_LONG).show();
        }
    }
}
