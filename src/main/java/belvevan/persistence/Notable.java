/*
 * Interface for objects that have a name, a Note and a flag saying whether their notes are kept.
 */
package belvevan.persistence;

public interface Notable<T>
{
	boolean isRetainNotes();
	
	void setRetainNotes(boolean retainNotes);

	String getName();

	Note getNotes();

	void setNotes(Note notes);
	
}
