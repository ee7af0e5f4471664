/*
 * Holds a long power value and a map from String keys to Long counts under ships. The map is
 * stored and returned as passed in, without being copied.
 */
package belvevan.json.galaxy;

import java.util.Map;

public class TaskBean
{
    private long                    power;
    private Map<String, Long>       ships;

    public long getPower()
    {
        return power;
    }

    public void setPower(long power)
    {
        this.power = power;
    }

    public Map<String, Long> getShips()
    {
        return ships;
    }

    public void setShips(Map<String, Long> ships)
    {
        this.ships = ships;
    }
}
