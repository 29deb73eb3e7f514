/*
 * Gson request body that pairs a shift id with a list of order item ids, written under the JSON
 * keys "shiftID" and "orderitems".
 */
package gr.com.telnelio.android.go.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewRoundRequest {

  @SerializedName("shiftID")
  public int shiftID;

  @SerializedName("orderitems")
  public ArrayList<Integer> orderitems;
}
