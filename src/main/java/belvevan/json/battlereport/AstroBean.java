/*
 * Mutable bean with an int chance and a boolean created flag, each with a getter and setter. Unset
 * values read as 0 and false.
 */
package belvevan.json.battlereport;

public class AstroBean
{
    private int     chance;
    private boolean created;

    public int getChance()
    {
        return chance;
    }

    public void setChance(int chance)
    {
        this.chance = chance;
    }

    public boolean isCreated()
    {
        return created;
    }

    public void setCreated(boolean created)
    {
        this.created = created;
    }
}
