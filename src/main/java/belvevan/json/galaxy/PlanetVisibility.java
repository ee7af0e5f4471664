package belvevan.json.galaxy;

/**
 * Visibility of one planet slot; nothing reads it yet.
 */
public class PlanetVisibility
{
    /**
     * False when the key is absent.
     */
    private boolean  visible;

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
}
