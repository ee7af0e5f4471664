package belvevan.persistence;

import belvevan.components.Priority;

/**
 * Common part of the stored reports. A report belongs to a position (planet or its asteroid) and
 * is identified by position and creation time. Subclasses declare Notable; the methods are here.
 */
public abstract class Report<T extends Report<T>> extends DbObject<T>
{
	private Long		account;
	private long		creationTime;
	private int			position;
	private boolean		asteroid;
	/**
	 * Null means no priority is set; update() never copies a null flag.
	 */
	private Priority	flag;
	private String		data;
	private String		planetName;
	private Note		notes;
	private boolean		retainNotes;

	/**
	 * Takes over the incoming data. A null flag (imports carry none) keeps the user's priority. The
	 * notes are kept when other retains its notes (BaseDao merges them).
	 */
	@Override
	public void update(T other)
	{
		account = other.getAccount();
		// Creation time and position are taken over too; together they identify the report.
		creationTime = other.getCreationTime();
		position = other.getPosition();
		asteroid = other.isAsteroid();
		data = other.getData();
		planetName = other.getPlanetName();
		if (other.getFlag() != null)
			flag = other.getFlag();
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

	public long getCreationTime()
	{
		return creationTime;
	}

	public void setCreationTime(long creationTime)
	{
		this.creationTime = creationTime;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public boolean isAsteroid()
	{
		return asteroid;
	}

	public void setAsteroid(boolean asteroid)
	{
		this.asteroid = asteroid;
	}

	public Priority getFlag()
	{
		return flag;
	}

	public void setFlag(Priority flag)
	{
		this.flag = flag;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public String getPlanetName()
	{
		return planetName;
	}

	public void setPlanetName(String planetName)
	{
		this.planetName = planetName;
	}

	/**
	 * The name of the reported planet.
	 */
	public String getName()
	{
		return planetName;
	}

	public Note getNotes()
	{
		return notes;
	}

	public void setNotes(Note notes)
	{
		this.notes = notes;
	}

	public boolean isRetainNotes()
	{
		return retainNotes;
	}

	public void setRetainNotes(boolean retainNotes)
	{
		this.retainNotes = retainNotes;
	}
}
