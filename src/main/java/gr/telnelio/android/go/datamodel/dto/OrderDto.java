/*
 * Holds an order as its id, table id, integer state, shift id and the list of OrderItemDto entries
 * it contains.
 */
package gr.telnelio.android.go.datamodel.dto;

import java.util.List;

public class OrderDto {
	private int Id;
	/**
	 * Null until setOrderItems runs. The getter returns the stored list, so edits to it change
	 * this order directly.
	 */
	private List<OrderItemDto> OrderItems;
	private int TableId;
	private int State;
	private int ShiftId;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public List<OrderItemDto> getOrderItems() {
		return OrderItems;
	}

	public void setOrderItems(List<OrderItemDto> orderItems) {
		OrderItems = orderItems;
	}

	public int getTableId() {
		return TableId;
	}

	public void setTableId(int tableId) {
		TableId = tableId;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}

	public int getShiftId() {
		return ShiftId;
	}

	public void setShiftId(int shiftId) {
		ShiftId = shiftId;
	}
}
