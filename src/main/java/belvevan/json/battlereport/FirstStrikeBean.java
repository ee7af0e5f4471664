/*
 * Bean with a map of DefenderDataBean entries keyed by String, two long counts (destroyTotal and
 * bomber) and an untyped defender value. Values are only stored and returned; nothing is computed
 * from them here.
 */
package belvevan.json.battlereport;

import java.util.Map;

public class FirstStrikeBean
{
    private Map<String, DefenderDataBean>   defenderdata;
    private long                            destroyTotal;
    private long                            bomber;
    /**
     * Declared as Object, so any value set is kept as it is. A caller must check its runtime type
     * before using it as anything more specific.
     */
    private Object                          defender;

    public Map<String, DefenderDataBean> getDefenderdata()
    {
        return defenderdata;
    }

    public void setDefenderdata(Map<String, DefenderDataBean> defenderdata)
    {
        this.defenderdata = defenderdata;
    }

    public long getDestroyTotal()
    {
        return destroyTotal;
    }

    public void setDestroyTotal(long destroyTotal)
    {
        this.destroyTotal = destroyTotal;
    }

    public long getBomber()
    {
        return bomber;
    }

    public void setBomber(long bomber)
    {
        this.bomber = bomber;
    }

    public Object getDefender()
    {
        return defender;
    }

    public void setDefender(Object defender)
    {
        this.defender = defender;
    }
}
