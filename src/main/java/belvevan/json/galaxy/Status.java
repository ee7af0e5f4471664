/*
 * Fourteen status constants, each able to carry a secondary Status.
 */
package belvevan.json.galaxy;

public enum Status
{
    noUser,
    locked,
    admin,
    own,
    friendly,
    vacationMode,
    inactive,
    enemy,
    bnd,
    nap,
    wing,
    noob,
    strong,
    spectral;

    /**
     * Enum constants are shared singletons, so setSecondary on a constant changes the value seen
     * everywhere that constant is used. The initial value is null.
     */
    private Status secondary = null;
    
	public Status getSecondary()
    {
        return secondary;
    }

    public void setSecondary(Status secondary)
    {
        this.secondary = secondary;
    }
}
