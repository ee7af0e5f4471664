package belvevan.persistence;

/**
 * User note attached to a Notable object; stored as plain text. The text is never null.
 */
public class Note
{
	/**
	 * Starts empty so getText never returns null.
	 */
	private String	text	= "";

	public String getText()
	{
		return text;
	}

	/**
	 * A null text is stored as the empty string.
	 */
	public void setText(String text)
	{
		this.text = text != null ? text : "";
	}
}
