package belvevan.persistence;

/**
 * Base of every stored object: the database id (null while not stored) and the merge hook that
 * BaseDao.save calls when an object without id matches a stored row.
 */
public abstract class DbObject<T extends DbObject<T>>
{
	private Long	id;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	/**
	 * Copies the data fields of other onto this object, never the id.
	 */
	public abstract void update(T other);

	/**
	 * Two stored objects are equal when they have the same class and id; objects without id are
	 * only equal to themselves.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// An object without id is never equal to another object, even one with the same fields.
		if (obj == null || id == null || obj.getClass() != getClass())
			return false;
		return id.equals(((DbObject<?>) obj).id);
	}

	@Override
	public int hashCode()
	{
		// Matches equals: stored objects hash by class and id, others by identity. Setting the id
		// changes the hash, so an object hashed before saving is not found afterwards.
		return id != null ? 31 * getClass().hashCode() + id.hashCode() : System.identityHashCode(this);
	}
}
