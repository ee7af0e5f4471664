package belvevan.persistence;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import belvevan.components.Flavor;
import belvevan.i18n.Language;

/**
 * A game account. All other stored data belongs to one account. The index gives the display
 * order of the accounts.
 */
public class Account extends DbObject<Account>
{
	private String			name;
	/**
	 * A new account is german and retro until set otherwise.
	 */
	private Language		language	= Language.german;
	private Flavor			flavor		= Flavor.retro;
	private boolean			isDefault;
	private boolean			outpost;
	private int				index;
	/** bundle of the language, loaded on first use */
	private ResourceBundle	resourceBundle;

	@Override
	public void update(Account other)
	{
		setName(other.getName());
		// Goes through setLanguage, so the cached bundle is dropped whenever the settings are
		// copied.
		setLanguage(other.getLanguage());
		setFlavor(other.getFlavor());
		setDefault(other.isDefault());
		setOutpost(other.isOutpost());
		setIndex(other.getIndex());
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Language getLanguage()
	{
		return language;
	}

	public void setLanguage(Language language)
	{
		this.language = language;
		// Dropped so the next getResourceBundle loads the bundle of the new language.
		resourceBundle = null;
	}

	public Flavor getFlavor()
	{
		return flavor;
	}

	public void setFlavor(Flavor flavor)
	{
		this.flavor = flavor;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	public void setDefault(boolean isDefault)
	{
		this.isDefault = isDefault;
	}

	public boolean isOutpost()
	{
		return outpost;
	}

	public void setOutpost(boolean outpost)
	{
		this.outpost = outpost;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	/**
	 * The message bundle of the account's language, or null if there is no language or bundle.
	 */
	public ResourceBundle getResourceBundle()
	{
		if (resourceBundle == null && language != null)
		{
			try
			{
				// A missing bundle leaves the field null, so every later call tries to load it
				// again.
				resourceBundle = language.getResourceBundle();
			}
			catch (MissingResourceException e)
			{
				// no bundle: the caller falls back to its default
			}
		}
		return resourceBundle;
	}

	/**
	 * The name, as shown in the account combo box.
	 */
	@Override
	public String toString()
	{
		// Null while no name is set.
		return name;
	}
}
