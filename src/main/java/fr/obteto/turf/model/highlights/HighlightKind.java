/*
 * Highlight kinds paired with the labels the web service sends, resolved from a label
 * case-insensitively.
 */
package fr.obteto.turf.model.highlights;

public enum HighlightKind {
	QUINTE("quinte"), UNKNOWN(""), QUINTE_NEXT_DAY("quinteNextDay"), PROMOTION("promotion_publicite"), APPLICATION(
			"application");

	private String label;

	HighlightKind(String label) {
		this.label = label;
	}

	/**
	 * Scans every constant in turn; a null label equals none of them.
	 */
	public static HighlightKind fromWS(String label) {
		for (HighlightKind kind : values()) {
			if (kind.label.equalsIgnoreCase(label))
				return kind;
		}
		// Fallback for any label with no match, including null.
		return UNKNOWN;
	}

}
