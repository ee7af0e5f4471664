package belvevan.json.galaxy;

/**
 * Owner of a planet slot. The status names are read leniently: an unknown or missing name gives
 * noUser (primary) or no secondary status, so one odd value does not reject the whole document.
 */
public class UserBean
{
    private long            id;
    private String          nickname;
    /**
     * Starts as "" and setTitle maps null to "", so getTitle never returns null.
     */
    private String          title = "";
    private long            ranking;
    private long            spice;
    /**
     * setSpec maps null to a new SpecBean, so getSpec never returns null.
     */
    private SpecBean        spec = new SpecBean();
    /**
     * Never null: it defaults to noUser and setStatus maps unknown names to noUser.
     */
    private Status          status = Status.noUser;
    /**
     * Null when the name is missing or unknown.
     */
    private Status          secondaryStatus;
    private AllianceBean    alliance;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getNickname()
    {
        return nickname;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title == null ? "" : title;
    }

    public long getRanking()
    {
        return ranking;
    }

    public void setRanking(long ranking)
    {
        this.ranking = ranking;
    }

    public long getSpice()
    {
        return spice;
    }

    public void setSpice(long spice)
    {
        this.spice = spice;
    }

    public SpecBean getSpec()
    {
        return spec;
    }

    public void setSpec(SpecBean spec)
    {
        this.spec = spec == null ? new SpecBean() : spec;
    }

    public Status getStatus()
    {
        return status;
    }

    /**
     * Kept here and not on the shared enum constant, so each user has its own secondary status.
     */
    public Status getSecondaryStatus()
    {
        return secondaryStatus;
    }

    /**
     * Takes the raw name. An exact, case-sensitive match is required, so "NoUser" falls back to
     * noUser.
     */
    public void setStatus(String status)
    {
        Status value = toStatus(status);
        this.status = value == null ? Status.noUser : value;
    }

    public void setSecondaryStatus(String secondaryStatus)
    {
        this.secondaryStatus = toStatus(secondaryStatus);
    }

    public AllianceBean getAlliance()
    {
        return alliance;
    }

    public void setAlliance(AllianceBean alliance)
    {
        this.alliance = alliance;
    }

    private static Status toStatus(String name)
    {
        // A null name equals no constant, so the search returns null.
        for (Status value : Status.values())
            if (value.name().equals(name))
                return value;
        return null;
    }
}
