/*
 * Wraps a single long units count; DestroyedBean holds one per side.
 */
package belvevan.json.battlereport;

public class UnitsBean
{
    private long    units;

    public long getUnits()
    {
        return units;
    }

    public void setUnits(long units)
    {
        this.units = units;
    }
}
