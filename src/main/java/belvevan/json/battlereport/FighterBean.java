package belvevan.json.battlereport;

/**
 * One side of a battle: the player's nickname and research levels.
 */
public class FighterBean
{
    private String          nickname;
    /**
     * Stays null when the document has no researches, so check for null before reading levels.
     */
    private ResearchesBean  researches;

    public String getNickname()
    {
        return nickname;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public ResearchesBean getResearches()
    {
        return researches;
    }

    public void setResearches(ResearchesBean researches)
    {
        this.researches = researches;
    }
}
