package belvevan.persistence;

import belvevan.components.Status;

/**
 * A player owning planets. The player id is the game's id; a negative id means none is known.
 * The alliance is never null once stored (players without alliance get the alliance with id 0).
 */
public class Player extends DbObject<Player> implements Notable<Player>
{
	private Long		account;
	private String		name;
	private String		title;
	/**
	 * Minus one is the "unknown" value that update() never copies over a known id.
	 */
	private long		playerId	= -1;
	private Alliance	alliance;
	private String		specialization;
	private long		points;
	private long		spiceValue;
	private long		updateTime;
	private Status		status;
	private Status		secondaryStatus;
	private Note		notes;
	private boolean		retainNotes;

	/**
	 * Takes over all incoming data; a negative player id keeps the stored one. The notes are kept
	 * when other retains its notes (BaseDao merges them).
	 */
	@Override
	public void update(Player other)
	{
		// All other fields are overwritten, even with null.
		account = other.getAccount();
		name = other.getName();
		title = other.getTitle();
		// Only a known incoming id replaces the stored one; -1 leaves it.
		if (other.getPlayerId() >= 0)
			playerId = other.getPlayerId();
		// Takes over other's alliance instance as is, null included.
		alliance = other.getAlliance();
		specialization = other.getSpecialization();
		points = other.getPoints();
		spiceValue = other.getSpiceValue();
		updateTime = other.getUpdateTime();
		status = other.getStatus();
		secondaryStatus = other.getSecondaryStatus();
		// When other retains its notes, this object's notes stay as they are.
		if (!other.isRetainNotes())
			notes = other.getNotes();
	}

	public Long getAccount()
	{
		return account;
	}

	public void setAccount(Long account)
	{
		this.account = account;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public long getPlayerId()
	{
		return playerId;
	}

	public void setPlayerId(long playerId)
	{
		this.playerId = playerId;
	}

	public Alliance getAlliance()
	{
		return alliance;
	}

	public void setAlliance(Alliance alliance)
	{
		this.alliance = alliance;
	}

	public String getSpecialization()
	{
		return specialization;
	}

	public void setSpecialization(String specialization)
	{
		this.specialization = specialization;
	}

	public long getPoints()
	{
		return points;
	}

	public void setPoints(long points)
	{
		this.points = points;
	}

	public long getSpiceValue()
	{
		return spiceValue;
	}

	public void setSpiceValue(long spiceValue)
	{
		this.spiceValue = spiceValue;
	}

	public long getUpdateTime()
	{
		return updateTime;
	}

	public void setUpdateTime(long updateTime)
	{
		this.updateTime = updateTime;
	}

	public Status getStatus()
	{
		return status;
	}

	public void setStatus(Status status)
	{
		this.status = status;
	}

	public Status getSecondaryStatus()
	{
		return secondaryStatus;
	}

	public void setSecondaryStatus(Status secondaryStatus)
	{
		this.secondaryStatus = secondaryStatus;
	}

	@Override
	public Note getNotes()
	{
		return notes;
	}

	@Override
	public void setNotes(Note notes)
	{
		this.notes = notes;
	}

	@Override
	public boolean isRetainNotes()
	{
		return retainNotes;
	}

	@Override
	public void setRetainNotes(boolean retainNotes)
	{
		this.retainNotes = retainNotes;
	}
}
