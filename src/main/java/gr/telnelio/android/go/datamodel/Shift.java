package gr.telnelio.android.go.datamodel;

/**
 * A work shift. Its id is kept in the "shift" preference and sent with every write.
 */
public class Shift
{
    private int Id;

    public Shift()
    {

    }

    public int getId()
    {
        return Id;
    }
}
