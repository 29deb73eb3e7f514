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

    public int getId()
    {
        return Id;
    }

    public void setId(int id)
    {
        Id = id;
    }

    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        Name = name;
    }

    public int getPrivilege()
    {
        return Privilege;
    }

    public void setPrivilege(int privilege)
    {
        Privilege = privilege;
    }

    /**
     * A discount asks privilege 1 and a cancellation privilege 2.
     */
    public boolean hasPrivilege(int privilege)
    {
        return Privilege >= privilege;
    }
}
