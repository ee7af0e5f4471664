package belvevan.json.battlereport;

/**
 * Research levels of one battle side; each level adds 10% to the base value.
 */
public class ResearchesBean
{
    /**
     * Level 3, for example, gives 130% of the base value; all three levels stay 0 when absent.
     */
    private int  damage;
    private int  shield;
    private int  structure;

    public int getDamage()
    {
        return damage;
    }

    public void setDamage(int damage)
    {
        this.damage = damage;
    }

    public int getShield()
    {
        return shield;
    }

    public void setShield(int shield)
    {
        this.shield = shield;
    }

    public int getStructure()
    {
        return structure;
    }

    public void setStructure(int structure)
    {
        this.structure = structure;
    }
}
