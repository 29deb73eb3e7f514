package gr.com.telnelio.android.go;

import android.content.DialogInterface;

class OrderActivity$PlaceholderFragment$6$1$1$1 implements DialogInterface.OnClickListener {
    final OrderActivity$PlaceholderFragment$6$1$1 outer;
    OrderActivity$PlaceholderFragment$6$1$1$1(OrderActivity$PlaceholderFragment$6$1$1 o) { outer=o; }

    /**
     * The cancel button only closes the reason dialog. No cancellation is sent.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
