/*
 * Holds a product option's id, name, price and group id as read-only values, plus a group object
 * that only setPreferenceGroup can set. toString returns the name so that lists display it.
 */
package gr.telnelio.android.go.datamodel;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product option, with its price and group.
 */
public class Preference implements Serializable
{
    private int Id;
    private String Name;
    private BigDecimal Price;
    private int GroupId;
    private PreferenceGroup PreferenceGroup;

    public Preference()
    {

    }

    public int getId()
    {
        return Id;
    }

    public String getName()
    {
        return Name;
    }

    public BigDecimal getPrice()
    {
        return Price;
    }

    public int getGroupId()
    {
        return GroupId;
    }

    public PreferenceGroup getPreferenceGroup()
    {
        return PreferenceGroup;
    }

    public void setPreferenceGroup(PreferenceGroup preferenceGroup)
    {
        PreferenceGroup = preferenceGroup;
    }

    /**
     * Lists show the name.
     */
    @Override
    public String toString()
    {
        // Returns null when Name is unset.
        return getName();
    }
}
