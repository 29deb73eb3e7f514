package gr.com.telnelio.android.go;

import gr.telnelio.android.go.datamodel.CancelationReason;

class OrderActivity$PlaceholderFragment$6$1$1 implements Runnable {
    final OrderActivity$PlaceholderFragment$6$1 outer;
    OrderActivity$PlaceholderFragment$6$1$1(OrderActivity$PlaceholderFragment$6$1 o) {
        outer=o;
    }

    /**
     * The progress dialog always closes. The reason list is built and shown only when reasons were
     * loaded; with null reasons nothing else happens. Reasons are appended to the shared adapter.
     */
    @Override
    public void run() {

            outer.outer.fragment.pdialog.dismiss();

            if (outer.outer.fragment.reasons!=null){
                for (CancelationReason cr : outer.outer.fragment.reasons) {
                    outer.arrayAdapter.add(cr.getReason());
                }


                outer.builderSingle.setNegativeButton(outer.outer.fragment.getString(R.string.cancel), new OrderActivity$PlaceholderFragment$6$1$1$1(this));
                outer.builderSingle.setAdapter(outer.arrayAdapter, new OrderActivity$PlaceholderFragment$6$1$1$2(this));
                outer.builderSingle.show();
        }
    }
}
