/*
 * Wraps a PaymentDto with a shift id. The field is named payDto, but its accessors are
 * getPaymentDto and setPaymentDto.
 */
package gr.telnelio.android.go.datamodel.dto;

public class PaymentReq {
	private PaymentDto payDto;
	private int shiftId;

	public PaymentDto getPaymentDto() {
		return payDto;
	}

	public void setPaymentDto(PaymentDto paymentDto) {
		payDto = paymentDto;
	}

	public int getShiftId() {
		return shiftId;
	}

	public void setShiftId(int shiftId) {
		this.shiftId = shiftId;
	}

}
