package belvevan.components;

/**
 * Three levels whose ordinal order, low to high, drives PriorityComparator.
 */
public enum Priority {
	low, normal, high;
}
