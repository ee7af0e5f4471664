/*
 * Wraps a single specialization text, stored unchanged; it stays null until set.
 */
package belvevan.json.galaxy;

/**
 * Specialization of a player.
 */
public class SpecBean
{
    private String  specialization;

    public String getSpecialization()
    {
        return specialization;
    }

    public void setSpecialization(String specialization)
    {
        this.specialization = specialization;
    }
}
