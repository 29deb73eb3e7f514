/*
 * Wraps a DiscountDto with a shift id. The two are set separately, and nothing checks that the dto
 * is non-null.
 */
package gr.telnelio.android.go.datamodel.dto;

public class DiscountReq {
	private DiscountDto discountDto;
	private int shiftId;

	public DiscountDto getDiscountDto() {
		return discountDto;
	}

	public void setDiscountDto(DiscountDto discountDto) {
		this.discountDto = discountDto;
	}

	public int getShiftId() {
		return shiftId;
	}

	public void setShiftId(int shiftId) {
		this.shiftId = shiftId;
	}
}
