package belvevan.json.spyreport;

/**
 * Teleporter state of a spied planet: whether it is active and its energy value.
 */
public class TeleporterBean
{
    private boolean active;
    private int     energy;

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public int getEnergy()
    {
        return energy;
    }

    public void setEnergy(int energy)
    {
        this.energy = energy;
    }
}
