/*
 * Pairs a CancelDto with a shift id. Nothing here keeps this shiftId equal to the one inside the
 * CancelDto.
 */
package gr.telnelio.android.go.datamodel.dto;

public class CancelReq {
	private CancelDto cancelation;
	private int shiftId;

	public CancelDto getCancelation() {
		return cancelation;
	}

	public void setCancelation(CancelDto cancelation) {
		this.cancelation = cancelation;
	}

	public int getShiftId() {
		return shiftId;
	}

	public void setShiftId(int shiftId) {
		this.shiftId = shiftId;
	}

}
