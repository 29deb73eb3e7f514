package gr.telnelio.android.go.datamodel.cloud;

/**
 * A store of the cloud account, as sign-in lists them.
 */
public class Store
{
    private int Id;
    private String Name;

    public Store()
    {

    }

    public String getName()
    {
        return Name;
    }
}
