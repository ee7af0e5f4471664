/*
 * Holds a black hole's state as plain properties whose setters store values unchanged. The two
 * flags read false and the numbers 0 until set, and the nested rewards and tasks beans stay null,
 * so callers must check them before use.
 */
package belvevan.json.galaxy;

/**
 * Black hole of a system: setup and attack state, level, upgrade time, rewards and tasks.
 */
public class BlackHoleBean
{
    private boolean      setup;
    private int          level;
    private boolean      attacked;
    /**
     * A long with no unit stated here; 0 also stands for a value that was never set.
     */
    private long         upgrade;
    private RewardsBean  rewards;
    private TaskBean     tasks;

    public boolean isSetup()
    {
        return setup;
    }

    public void setSetup(boolean setup)
    {
        this.setup = setup;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public boolean isAttacked()
    {
        return attacked;
    }

    public void setAttacked(boolean attacked)
    {
        this.attacked = attacked;
    }

    public long getUpgrade()
    {
        return upgrade;
    }

    public void setUpgrade(long upgrade)
    {
        this.upgrade = upgrade;
    }

    public RewardsBean getRewards()
    {
        return rewards;
    }

    public void setRewards(RewardsBean rewards)
    {
        this.rewards = rewards;
    }

    public TaskBean getTasks()
    {
        return tasks;
    }

    public void setTasks(TaskBean tasks)
    {
        this.tasks = tasks;
    }
}
