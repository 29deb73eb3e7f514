/*
 * Wraps an OrderDto and a shift id. The field is named order and is exposed through getOrderDto
 * and setOrderDto.
 */
package gr.telnelio.android.go.datamodel.dto;

public class PlaceOrderReq {
	private OrderDto order;
	private int shiftId;

	public OrderDto getOrderDto() {
		return order;
	}

	public void setOrderDto(OrderDto orderDto) {
		order = orderDto;
	}

	public int getShiftId() {
		return shiftId;
	}

	public void setShiftId(int shiftId) {
		this.shiftId = shiftId;
	}

}
