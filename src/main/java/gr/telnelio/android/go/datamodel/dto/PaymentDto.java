/*
 * Names an order, the item ids being paid, and a card flag that starts false.
 */
package gr.telnelio.android.go.datamodel.dto;

import java.util.List;

public class PaymentDto {
	private boolean CreditCard = false;
	private int OrderId;
	private List<Integer> OrderItemId;
	
	/**
	 * The Boolean argument is unboxed into a primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setCreditCard(Boolean creditCard) {
		this.CreditCard = creditCard;
	}
	
	public int getOrderId() {
		return OrderId;
	}

	public void setOrderId(int orderId) {
		OrderId = orderId;
	}

	public List<Integer> getOrderItemId() {
		return OrderItemId;
	}

	public void setOrderItemId(List<Integer> orderItemId) {
		OrderItemId = orderItemId;
	}
}
