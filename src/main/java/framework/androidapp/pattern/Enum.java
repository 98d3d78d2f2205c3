/*
 * Four step types, each carrying a text equal to its constant name, plus a lookup from text back
 * to the constant.
 */
package framework.androidapp.pattern;

public enum Enum {

	TRANSPORT("TRANSPORT"),
	MARCHE_A_PIED("MARCHE_A_PIED"),
	REJOINDRE("REJOINDRE"),
	CORRESPONDANCE("CORRESPONDANCE");

	private String mStepType;

	Enum(String text) {
		this.mStepType = text;
	}

	public String getText() {
		return mStepType;
	}

	// Case-insensitive lookup by text; returns null when nothing matches.
	public static Enum fromString(String text) {
		if (text != null) {
			for (Enum evt : Enum.values()) {
				// For example, "marche_a_pied" matches MARCHE_A_PIED.
				if (text.equalsIgnoreCase(evt.mStepType)) {
					return evt;
				}
			}
		}
		return null;
	}

}
