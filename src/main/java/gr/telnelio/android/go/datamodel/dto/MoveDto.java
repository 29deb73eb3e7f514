/*
 * Names an order, a target table id and a list of order item ids, with a MoveOrder flag.
 */
package gr.telnelio.android.go.datamodel.dto;

import java.util.List;

public class MoveDto {
	private int OrderId;
	private int TableId;
	private List<Integer> OrderItemId;
	/**
	 * Primitive, so an instance built without calling setMoveOrder reports false.
	 */
	private boolean MoveOrder;

	public int getOrderId() {
		return OrderId;
	}

	public void setOrderId(int orderId) {
		OrderId = orderId;
	}

	public int getTableId() {
		return TableId;
	}

	public void setTableId(int tableId) {
		TableId = tableId;
	}

	public List<Integer> getOrderItemId() {
		return OrderItemId;
	}

	public void setOrderItemId(List<Integer> orderItemId) {
		OrderItemId = orderItemId;
	}

	public boolean isMoveOrder() {
		return MoveOrder;
	}

	public void setMoveOrder(boolean moveOrder) {
		MoveOrder = moveOrder;
	}
}
