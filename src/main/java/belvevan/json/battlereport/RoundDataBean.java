/*
 * Pairs two RoundDataFighterBean values, agressor and defender, and RoundBean keeps one of these
 * as its data field. Both stay null until their setters are called.
 */
package belvevan.json.battlereport;

public class RoundDataBean
{
    private RoundDataFighterBean agressor;
    private RoundDataFighterBean defender;

    public RoundDataFighterBean getAgressor()
    {
        return agressor;
    }

    public void setAgressor(RoundDataFighterBean agressor)
    {
        this.agressor = agressor;
    }

    public RoundDataFighterBean getDefender()
    {
        return defender;
    }

    public void setDefender(RoundDataFighterBean defender)
    {
        this.defender = defender;
    }
}
