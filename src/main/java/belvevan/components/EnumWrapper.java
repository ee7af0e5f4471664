package belvevan.components;

import belvevan.DataManager;

/**
 * Combo-box item showing an enum constant by its translated name (the key is the bare name).
 */
public class EnumWrapper<E extends Enum<E>> {
	private final DataManager dataManager;
	private final E base;

	public EnumWrapper(DataManager dataManager, E base) {
		this.dataManager = dataManager;
		this.base = base;
	}

	public E getBase() {
		return base;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal by constant, not by text, so a combo selection still matches after a language
		// change.
		return obj instanceof EnumWrapper && ((EnumWrapper<?>) obj).base == base;
	}

	@Override
	public int hashCode() {
		return base.hashCode();
	}

	/**
	 * Translated on every call, so a language switch takes effect.
	 */
	@Override
	public String toString() {
		// The key is the bare constant name, for example "retro".
		return dataManager.getI18nText(base.name());
	}
}
