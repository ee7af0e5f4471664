package belvevan.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache of stored objects keyed by database id. It keeps at most maxSize entries and drops the
 * least recently used one first; a get counts as use. The very instance put is returned.
 */
public class LRUCache<T>
{
	private final Map<Long, T>	map;

	public LRUCache(final int maxSize)
	{
		// access order: every get moves the entry to the end, so the eldest is the least used
		map = new LinkedHashMap<Long, T>(16, 0.75f, true)
		{
			private static final long	serialVersionUID	= 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Long, T> eldest)
			{
				// Checked after each put, so the size never exceeds maxSize; with maxSize 1 only
				// the last put remains.
				return size() > maxSize;
			}
		};
	}

	/**
	 * Returns the cached object or null.
	 */
	public synchronized T get(Long key)
	{
		return map.get(key);
	}

	/**
	 * Returns the object previously cached under the key, or null.
	 */
	public synchronized T put(Long key, T value)
	{
		return map.put(key, value);
	}

	public synchronized T remove(Long key)
	{
		return map.remove(key);
	}

	public synchronized void clear()
	{
		map.clear();
	}
}
