/*
 * Static helpers that build plain-text print bodies. The order document is a header line, then one
 * product name per order item, then four newlines of trailing space.
 */
package gr.com.telnelio.android.go.printing.document;

import gr.telnelio.android.go.datamodel.Order;
import gr.telnelio.android.go.datamodel.OrderItem;
import gr.telnelio.android.go.datamodel.Shift;

/**
 * Builder class to create documents to be printed as a String.
 */
public class DocumentGenerator {

  public static String generateOrderDocument(Order order) {
    StringBuilder sb = new StringBuilder();
    sb.append("ΠΑΡΑΓΕΛΙΑ\n");
    // Each item needs a non-null product, because its name is read directly.
    for (OrderItem item : order.getOrderItems()) {
      sb.append(item.getProduct().getName()).append("\n");
    }
    sb.append("\n\n\n\n");
    return sb.toString();
  }

  public static String generateShiftDocument(Shift shift) {
    return "Παραγγελεία 111\n" + "fjasdfjdlasfdasf\n" + "dasfkasdfdasfdsf\n" + "sfadfdsfds\n" + "adsfsdf\n" + "adsfasdf";
  }
}
