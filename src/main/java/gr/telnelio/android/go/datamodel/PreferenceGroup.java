/*
 * Groups selectable preferences under a name and prefix, with an integer selection mode and its
 * own list of preferences. It uses plain getters and setters.
 */
package gr.telnelio.android.go.datamodel;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so Java serialization can write the group. Every Preference in the list must also
 * be serializable, or writing throws NotSerializableException.
 */
public class PreferenceGroup implements Serializable
{
    private int Id;
    private String Prefix;
    private int SelectionMode;
    private String Name;
    /**
     * May be null until set, because the constructor does not create a list.
     */
    private List<Preference> Preferences;

    public PreferenceGroup()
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

    public String getPrefix()
    {
        return Prefix;
    }

    public void setPrefix(String prefix)
    {
        Prefix = prefix;
    }

    public int getSelectionMode()
    {
        return SelectionMode;
    }

    public void setSelectionMode(int selectionMode)
    {
        SelectionMode = selectionMode;
    }

    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        Name = name;
    }

    public List<Preference> getPreferences()
    {
        return Preferences;
    }

    public void setPreferences(List<Preference> preferences)
    {
        Preferences = preferences;
    }
}
