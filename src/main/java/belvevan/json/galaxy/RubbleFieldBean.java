/*
 * Holds a debris field's four resource amounts as plain long properties that setters store
 * unchanged, without range checks. An amount never set reads 0, the same as a resource holding
 * none.
 */
package belvevan.json.galaxy;

/**
 * Debris field of a planet slot.
 */
public class RubbleFieldBean
{
    private long  iron;
    private long  metal;
    private long  kryptonite;
    private long  spice;

    public long getIron()
    {
        return iron;
    }

    public void setIron(long iron)
    {
        this.iron = iron;
    }

    public long getMetal()
    {
        return metal;
    }

    public void setMetal(long metal)
    {
        this.metal = metal;
    }

    public long getKryptonite()
    {
        return kryptonite;
    }

    public void setKryptonite(long kryptonite)
    {
        this.kryptonite = kryptonite;
    }

    public long getSpice()
    {
        return spice;
    }

    public void setSpice(long spice)
    {
        this.spice = spice;
    }
}
