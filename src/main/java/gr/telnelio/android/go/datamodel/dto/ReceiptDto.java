/*
 * Names an order and the item ids for a receipt, plus an integer receipt type.
 */
package gr.telnelio.android.go.datamodel.dto;

import java.util.List;

public class ReceiptDto {
	private int OrderId;
	private List<Integer> OrderItemId;
	/**
	 * Defaults to 1 when setReceiptType is never called. The setter accepts any int without
	 * checking it.
	 */
	private int ReceiptType = 1;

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

	public int getReceiptType() {
		return ReceiptType;
	}

	public void setReceiptType(int receiptyType) {
		this.ReceiptType = receiptyType;
	}

}
