/*
 * A pane that refreshes what it shows when update is called.
 */
package belvevan.components;

public interface ModulePane {
	public void update();
}
