/*
 * Holds one duration choice as a stored value plus a display label, made only through the two
 * factories; equality and hashing use the value alone, so the label never affects lookups.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

/**
 * One entry of the ranking wizard's duration list: the value kept in the preferences and read by
 * the engine (a whole number of hours, or "All Night") and the text the list shows ("2h").
 * Two entries are equal when their values are, so an entry made from a stored value selects the
 * matching list entry.
 */
public class DurationElement {

	private final String value;

	private final String label;

	private DurationElement(String value, String label) {
		this.value = value;
		this.label = label;
	}

	/** An entry of the given number of hours, shown as "<hours>h". */
	public static DurationElement generateHourElement(Integer hours) {
		// For 2 this gives value "2" and label "2h"; it equals generateGenericElement("2"), whose
		// label is "2", because only values are compared.
		return new DurationElement(String.valueOf(hours), hours + "h");
	}

	/** An entry shown as its value. */
	public static DurationElement generateGenericElement(String value) {
		return new DurationElement(value, value);
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DurationElement)) {
			return false;
		}
		String other = ((DurationElement) obj).value;
		// Two null values count as equal; a null and a non-null value do not.
		return value == null ? other == null : value.equals(other);
	}

	@Override
	public int hashCode() {
		// Kept in step with equals: equal values give equal hashes, and a null value hashes to 0.
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public String toString() {
		return label;
	}
}
