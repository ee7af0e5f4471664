/*
 * Bean for one round. The agressor and defender sides are each a map from String keys to
 * CombatantBean, and data holds a RoundDataBean with one RoundDataFighterBean per side. Each field
 * stays null until set.
 */
package belvevan.json.battlereport;

import java.util.Map;

public class RoundBean
{
    private Map<String, CombatantBean> agressor;
    private RoundDataBean              data;
    private Map<String, CombatantBean> defender;

    public Map<String, CombatantBean> getAgressor()
    {
        return agressor;
    }

    public void setAgressor(Map<String, CombatantBean> agressor)
    {
        this.agressor = agressor;
    }

    public RoundDataBean getData()
    {
        return data;
    }

    public void setData(RoundDataBean data)
    {
        this.data = data;
    }

    public Map<String, CombatantBean> getDefender()
    {
        return defender;
    }

    public void setDefender(Map<String, CombatantBean> defender)
    {
        this.defender = defender;
    }

}
