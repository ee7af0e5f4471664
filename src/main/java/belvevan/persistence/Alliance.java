package belvevan.persistence;

/**
 * An alliance of players. The alliance id is the game's id; a negative id means none is known.
 */
public class Alliance extends DbObject<Alliance> implements Notable<Alliance>
{
	private Long	account;
	/**
	 * Minus one is the "unknown" value: update() keeps the stored id whenever the incoming id is
	 * negative, so a fresh object never overwrites a known id.
	 */
	private long	allianceId	= -1;
	private String	name;
	private String	tag;
	private long	updateTime;
	private Note	notes;
	private boolean	retainNotes;

	/**
	 * Takes over the incoming data. A negative alliance id and a null tag mean "unknown" and keep
	 * the stored values. The notes are kept when other retains its notes (BaseDao merges them).
	 */
	@Override
	public void update(Alliance other)
	{
		// Account, name and update time are always overwritten, even with null.
		account = other.getAccount();
		name = other.getName();
		updateTime = other.getUpdateTime();
		if (other.getAllianceId() >= 0)
			allianceId = other.getAllianceId();
		if (other.getTag() != null)
			tag = other.getTag();
		// When other retains its notes, this object's notes stay as they are, whatever other
		// holds.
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

	public long getAllianceId()
	{
		return allianceId;
	}

	public void setAllianceId(long allianceId)
	{
		this.allianceId = allianceId;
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

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public long getUpdateTime()
	{
		return updateTime;
	}

	public void setUpdateTime(long updateTime)
	{
		this.updateTime = updateTime;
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
