/*
 * Wraps a ReceiptDto with a shift id, each stored and returned as given, without copying or
 * checks.
 */
package gr.telnelio.android.go.datamodel.dto;

public class ReceiptReq {
	private ReceiptDto receiptDto;
	private int shiftId;

	public ReceiptDto getReceiptDto() {
		return receiptDto;
	}

	public void setReceiptDto(ReceiptDto receiptDto) {
		this.receiptDto = receiptDto;
	}

	public int getShiftId() {
		return shiftId;
	}

	public void setShiftId(int shiftId) {
		this.shiftId = shiftId;
	}

}
