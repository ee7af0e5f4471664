/*
 * Three long values, cnt, shield and damage, for one side; RoundDataBean holds one instance per
 * side. These are plain stored fields, and each is 0 until set.
 */
package belvevan.json.battlereport;

public class RoundDataFighterBean
{
    private long cnt;
    private long shield;
    private long damage;

    public long getCnt()
    {
        return cnt;
    }

    public void setCnt(long cnt)
    {
        this.cnt = cnt;
    }

    public long getShield()
    {
        return shield;
    }

    public void setShield(long shield)
    {
        this.shield = shield;
    }

    public long getDamage()
    {
        return damage;
    }

    public void setDamage(long damage)
    {
        this.damage = damage;
    }
}
