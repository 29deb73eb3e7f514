package gr.com.telnelio.android.go;

import gr.telnelio.android.go.datamodel.OrderItem;
import gr.telnelio.android.go.datamodel.OrderItemPreference;

/**
 * The line shown under an order item: its options, then its comment.
 */
public class PreferencesTextEncoder {

	/**
	 * For example "2x Cheese, Onion" and, on a second line, the comment.
	 */
	public static String encode(OrderItem item) {
		StringBuilder sb = new StringBuilder();
		for (OrderItemPreference preference : item.getPreferences()) {
			if (sb.length() > 0)
				sb.append(", ");
			if (preference.getQuantity() > 1)
				sb.append(preference.getQuantity()).append("x ");
			sb.append(preference.getPreference().getName());
		}
		String comment = item.getCustomComment();
		if (comment != null && !comment.isEmpty()) {
			if (sb.length() > 0)
				sb.append("\n");
			sb.append(comment);
		}
		return sb.toString();
	}
}
