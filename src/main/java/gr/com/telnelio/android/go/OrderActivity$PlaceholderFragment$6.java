package gr.com.telnelio.android.go;

import com.google.gson.Gson;

class OrderActivity$PlaceholderFragment$6 implements Runnable {
    final OrderActivity.PlaceholderFragment fragment;
    OrderActivity$PlaceholderFragment$6(OrderActivity.PlaceholderFragment frag) { fragment=frag; }

    /**
     * Posts nrr as JSON to RepeatOrderItems, then hands finishing the activity to the UI thread.
     */
    @Override
    public void run() {
        String env = new Gson().toJson(fragment.nrr);
        ((OrderActivity) fragment.getActivity()).doPost(StaticValues.mainUrl + "Order/RepeatOrderItems", env, "New Round Ordered", "Error at new round");
        fragment.getActivity().runOnUiThread(new OrderActivity$PlaceholderFragment$6$1(this));
    }
}
