/*
 * Bean for one spy report: an InfoBean, a long report id, a PlanetBean, two int values (chance and
 * destroyed), an insert date kept as a String and a long timestamp. Each value is stored and
 * returned unchanged. insertDate and timeStamp are independent fields, and nothing here keeps them
 * in agreement.
 */
package belvevan.json.spyreport;

import belvevan.json.InfoBean;

public class SpyReportBean
{
    private InfoBean                info;
    /**
     * A primitive long defaults to 0, so this bean alone cannot tell an id of 0 from an id that
     * was never set.
     */
    private long                    reportID;
    private PlanetBean              planet;
    private int                     chance;
    /**
     * destroyed is an int rather than a boolean, and whatever value is set is kept with no range
     * check.
     */
    private int                     destroyed;
    /**
     * Kept as raw text; no parsing or format check happens here, so callers must parse it
     * themselves.
     */
    private String                  insertDate;
    private long                    timeStamp;

    public InfoBean getInfo()
    {
        return info;
    }

    public void setInfo(InfoBean info)
    {
        this.info = info;
    }

    public long getReportID()
    {
        return reportID;
    }

    public void setReportID(long reportID)
    {
        this.reportID = reportID;
    }

    public PlanetBean getPlanet()
    {
        return planet;
    }

    public void setPlanet(PlanetBean planet)
    {
        this.planet = planet;
    }

    public int getChance()
    {
        return chance;
    }

    public void setChance(int chance)
    {
        this.chance = chance;
    }

    public int getDestroyed()
    {
        return destroyed;
    }

    public void setDestroyed(int destroyed)
    {
        this.destroyed = destroyed;
    }

    public String getInsertDate()
    {
        return insertDate;
    }

    public void setInsertDate(String insertDate)
    {
        this.insertDate = insertDate;
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp)
    {
        this.timeStamp = timeStamp;
    }
}
