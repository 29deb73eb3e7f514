package gr.telnelio.android.go.datamodel;

/**
 * A reason to pick when cancelling items.
 */
public class CancelationReason
{
    private String Reason;

    public CancelationReason()
    {

    }

    public String getReason()
    {
        return Reason;
    }
}
