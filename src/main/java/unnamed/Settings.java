/*
 * Holds process-wide display and feature switches as mutable public statics, plus the String
 * hashCode of a resource path, computed once at class load.
 */
package unnamed;

public class Settings {
	public static boolean rowGradients = true;
	public static boolean enabledFlagTwo = true;
	public static boolean enabledFlagThree = true;
	public static boolean disabledFlagOne = false;
	public static boolean popupShadow = true;
	public static boolean enabledFlagFive = true;
	public static boolean disabledFlagTwo = false;
	public static int chatIconHash = "/res/groups/img_chat.png".hashCode();
}
