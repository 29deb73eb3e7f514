package gr.telnelio.android.go.datamodel;

/**
 * A staff member. Privilege is a level: a member holds every privilege up to it.
 */
public class Staff
{
    private int Id;
    private String Name;
    private int Privilege;

    public Staff()
    {

    }

    /**
     * A discount asks privilege 1 and a cancellation privilege 2.
     */
    public boolean hasPrivilege(int privilege)
    {
        return Privilege >= privilege;
    }
}
