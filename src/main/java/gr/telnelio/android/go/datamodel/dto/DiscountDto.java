/*
 * Holds a discount request for an order: its id, a list of item ids, a BigDecimal amount and a
 * discount id.
 */
package gr.telnelio.android.go.datamodel.dto;

import java.math.BigDecimal;
import java.util.List;

public class DiscountDto {
	private int OrderId;
	private List<Integer> OrderItemId;
	/**
	 * Null until setDiscount is called. DiscountId is a primitive, so it reads as 0 when never
	 * set.
	 */
	private BigDecimal Discount;
	private int DiscountId;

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

	public BigDecimal getDiscount() {
		return Discount;
	}

	public int getDiscountId() {
		return DiscountId;
	}

	public void setDiscount(BigDecimal discount) {
		Discount = discount;
	}

	public void setDiscountId(int discountId) {
		DiscountId = discountId;
	}
}
