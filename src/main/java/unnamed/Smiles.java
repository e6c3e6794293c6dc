package unnamed;

public class Smiles {
	public static String smileDataFile = "/res/smiles/tcui_smiles.dat";
	public static String smileDirectory = "/res/smiles/";
	public static SmileSet smileSets[] = null;
	public static int smileWidth = 38; // default width
	public static int smileHeight = 38;
	/**
	 * Starts at -1, so nothing animates until it is set to 0.
	 */
	public static int animationPhase = -1; // frames advance only while this is 0

	// replace smile codes in text with numbers of corresponding smiles
	public static String replaceSmileCodes(String text) {

		// Each code found is replaced by its set index in angle brackets, e.g. a code in set 3
		// becomes "<3>"; matching ignores case.
		for (int smileIndex = 0; smileIndex < smileSets.length; smileIndex++) {
			for (int codeIndex = 0; codeIndex < smileSets[smileIndex].getCodes().length; codeIndex++) {
				for (int i = 0; i < text.length(); i++) {
					if (text.regionMatches(true, i, smileSets[smileIndex].getCodes()[codeIndex], 0, smileSets[smileIndex].getCodes()[codeIndex].length())) {
						// replace the code with the smile's index in angle brackets
						text = text.substring(0, i) + "<" + (smileIndex) + ">" + text.substring(i + smileSets[smileIndex].getCodes()[codeIndex].length(), text.length());
						// The scan goes on from the same i over the new text, so the inserted
						// marker itself is checked too.
					}
				}
			}
		}
		return text;
	}
}
