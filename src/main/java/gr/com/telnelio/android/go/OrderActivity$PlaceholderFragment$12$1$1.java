package gr.com.telnelio.android.go;

import android.widget.Toast;

import gr.telnelio.android.go.datamodel.Staff;

class OrderActivity$PlaceholderFragment$12$1$1 implements Runnable {
    final OrderActivity$PlaceholderFragment$12$1 outer;
    final Staff staff;
    OrderActivity$PlaceholderFragment$12$1$1(OrderActivity$PlaceholderFragment$12$1 o, Staff found) {
        outer=o;
        staff=found;
    }

    @Override
    public void run() {
        outer.outer.fragment.pdialog.dismiss();
        // A null staff (no match) and a staff without the privilege both get the incorrect-PIN
        // toast. The callback runs only when both checks pass.
        if (staff!=null && staff.hasPrivilege(outer.outer.privilege)) {

            outer.outer.callback.AuthorizeSuccess(new Staff());
        } else {
            Toast.makeText(outer.outer.fragment.getActivity(), outer.outer.fragment.getString(R.string.incorrectpin),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
