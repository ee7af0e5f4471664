/*
 * Groups two UnitsBean values, one for the attacker side and one for the defender side. Either
 * stays null until its setter is called.
 */
package belvevan.json.battlereport;

public class DestroyedBean
{
    private UnitsBean   attacker;
    private UnitsBean   defender;

    public UnitsBean getAttacker()
    {
        return attacker;
    }

    public void setAttacker(UnitsBean attacker)
    {
        this.attacker = attacker;
    }

    public UnitsBean getDefender()
    {
        return defender;
    }

    public void setDefender(UnitsBean defender)
    {
        this.defender = defender;
    }

}
