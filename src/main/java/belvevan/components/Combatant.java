/*
 * Shields, fire power and structure of a fighting unit; Ship implements it.
 */
package belvevan.components;

public interface Combatant {
	public int getShields();
	public int getFirePower();
	public long getStructure();
}
