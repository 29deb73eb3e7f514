/*
 * Wraps a MoveDto with a shift id, both stored as given with no checks.
 */
package gr.telnelio.android.go.datamodel.dto;

public class MoveReq {
	private MoveDto moveDto;
	private int shiftId;

	public MoveDto getMoveDto() {
		return moveDto;
	}

	public void setMoveDto(MoveDto moveDto) {
		this.moveDto = moveDto;
	}

	public int getShiftId() {
		return shiftId;
	}

	public void setShiftId(int shiftId) {
		this.shiftId = shiftId;
	}
}
