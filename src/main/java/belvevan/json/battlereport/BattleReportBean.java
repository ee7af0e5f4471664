/*
 * Holds one battle report as plain properties: each getter returns its field and each setter
 * stores the given value as is, with no checks, defaults or copies. Nested beans, the round map
 * and the debris list stay null until set, while reportID and timeStamp stay 0, so code reading a
 * report has to handle missing parts itself.
 */
package belvevan.json.battlereport;

import java.util.List;
import java.util.Map;

import belvevan.json.InfoBean;

/**
 * Battle report as read from JSON: header info, both sides and planets, first strike, rounds keyed
 * by their number, the winner ("1" attacker, "2" defender, "3" draw) and the outcome.
 */
public class BattleReportBean
{
    private InfoBean                info;
    /**
     * A primitive long, so a report without an id reads as 0 rather than null.
     */
    private long                    reportID;
    /**
     * Kept as the raw text; nothing in this class parses it or compares it with timeStamp.
     */
    private String                  insertDate;
    private long                    timeStamp;
    private String                  allianceAttackMember;
    private FighterBean             attacker;
    private FighterBean             defender;
    private PlanetBean              startPlanet;
    private PlanetBean              destinationPlanet;
    private FirstStrikeBean         firstStrike;
    /**
     * Keys are round numbers held as strings, so a text sort would put "10" before "2"; iteration
     * follows whatever map was passed to setRounds.
     */
    private Map<String, RoundBean>  rounds;
    /**
     * Held as text, so a reader must compare the exact string; any other value is stored
     * unchanged.
     */
    private String                  winner;
    private StolenBean              stolen;
    private DestroyedBean           destroyed;
    /**
     * Stored as given, so the list may be null or of any length, and a null element fails when
     * unboxed to a long.
     */
    private List<Long>              rubblefield;
    private AstroBean               astro;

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

    public String getAllianceAttackMember()
    {
        return allianceAttackMember;
    }

    public void setAllianceAttackMember(String allianceAttackMember)
    {
        this.allianceAttackMember = allianceAttackMember;
    }

    public FighterBean getAttacker()
    {
        return attacker;
    }

    public void setAttacker(FighterBean attacker)
    {
        this.attacker = attacker;
    }

    public FighterBean getDefender()
    {
        return defender;
    }

    public void setDefender(FighterBean defender)
    {
        this.defender = defender;
    }

    public PlanetBean getStartPlanet()
    {
        return startPlanet;
    }

    public void setStartPlanet(PlanetBean startPlanet)
    {
        this.startPlanet = startPlanet;
    }

    public PlanetBean getDestinationPlanet()
    {
        return destinationPlanet;
    }

    public void setDestinationPlanet(PlanetBean destinationPlanet)
    {
        this.destinationPlanet = destinationPlanet;
    }

    public FirstStrikeBean getFirstStrike()
    {
        return firstStrike;
    }

    public void setFirstStrike(FirstStrikeBean firstStrike)
    {
        this.firstStrike = firstStrike;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller show up in this report.
     */
    public Map<String, RoundBean> getRounds()
    {
        return rounds;
    }

    public void setRounds(Map<String, RoundBean> rounds)
    {
        this.rounds = rounds;
    }

    public String getWinner()
    {
        return winner;
    }

    public void setWinner(String winner)
    {
        this.winner = winner;
    }

    public StolenBean getStolen()
    {
        return stolen;
    }

    public void setStolen(StolenBean stolen)
    {
        this.stolen = stolen;
    }

    public DestroyedBean getDestroyed()
    {
        return destroyed;
    }

    public void setDestroyed(DestroyedBean destroyed)
    {
        this.destroyed = destroyed;
    }

    public List<Long> getRubblefield()
    {
        return rubblefield;
    }

    public void setRubblefield(List<Long> rubblefield)
    {
        this.rubblefield = rubblefield;
    }

    public AstroBean getAstro()
    {
        return astro;
    }

    public void setAstro(AstroBean astro)
    {
        this.astro = astro;
    }
}
