package belvevan.persistence;

import belvevan.components.Cost;

/**
 * A planet slot of a system. Name and owner are null for an unowned slot that is kept only for its
 * debris field or event flag. The position is the position id (galaxy, system, slot).
 */
public class Planet extends DbObject<Planet> implements Notable<Planet>
{
	private Long	account;
	private String	name;
	private int		position;
	private boolean	asteroid;
	private boolean	event;
	private Player	owner;
	private long	updateTime;
	private Cost	debris;
	private Note	notes;
	private boolean	retainNotes;

	/**
	 * Takes over all incoming data, so an unowned incoming slot clears name and owner. The notes
	 * are kept when other retains its notes (BaseDao merges them).
	 */
	@Override
	public void update(Planet other)
	{
		// Every field is overwritten, so a null owner, name or debris in other clears the stored
		// one.
		account = other.getAccount();
		position = other.getPosition();
		name = other.getName();
		asteroid = other.hasAsteroid();
		event = other.isEvent();
		owner = other.getOwner();
		updateTime = other.getUpdateTime();
		// Assigned directly, so the empty-to-null rule of setDebris does not apply here.
		debris = other.getDebris();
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

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public boolean hasAsteroid()
	{
		return asteroid;
	}

	public void setAsteroid(boolean asteroid)
	{
		this.asteroid = asteroid;
	}

	public boolean isEvent()
	{
		return event;
	}

	public void setEvent(boolean event)
	{
		this.event = event;
	}

	public Player getOwner()
	{
		return owner;
	}

	public void setOwner(Player owner)
	{
		this.owner = owner;
	}

	public long getUpdateTime()
	{
		return updateTime;
	}

	public void setUpdateTime(long updateTime)
	{
		this.updateTime = updateTime;
	}

	/**
	 * The debris field, null if there is none.
	 */
	public Cost getDebris()
	{
		return debris;
	}

	/**
	 * An empty Cost (all zero, as read from the database for "no debris") is stored as null.
	 */
	public void setDebris(Cost debris)
	{
		// Null stays null; a non-empty Cost is kept as the same instance.
		this.debris = debris == null || debris.isEmpty() ? null : debris;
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
