/*
 * Identifies the handset family from the microedition.platform property and derives a version
 * number and suffix from it. init must run before the getters and applyProfile, because it stores
 * the MIDlet and sets platform, platformType and the version strings as shared static state.
 * Detection tries the SonyEricsson and W302 prefixes first, then a Nokia prefix, a "(x)/x" pair or
 * "Mozilla/" followed by a three-part version. Those last three map to SYMBIAN or NOKIA depending
 * on whether a Symbian class loads. applyProfile then writes light settings chosen by the detected
 * type.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class PlatformInfo {
    private static final int PLATFORM_NEUTRAL = 0;
    private static final int PLATFORM_SEMC   = 1;
    private static final int PLATFORM_NOKIA  = 2;
    private static final int PLATFORM_SYMBIAN= 3;
    private static final int PLATFORM_OTHER  = 4;

    private static MIDlet midlet = null;
    private static String platform = null;
    private static int platformType = PLATFORM_NEUTRAL;

    /**
     * Both strings start empty and are filled only when a SonyEricsson, W302 or Nokia name is
     * parsed.
     */
    private static String versionNumber = "";
    private static String versionSuffix = "";

    private static boolean isDigit(char ch) {
        return ((ch >= '0') && (ch <= '9'));
    }

    /**
     * Cuts the text at the first '/' and appends to the version fields. Everything up to the end
     * of the first run of digits goes to versionNumber, leading non-digits included, and the rest
     * goes to versionSuffix. One leading '-', ' ' or '_' is then dropped from the suffix. For
     * example, "K800_R1" gives number "K800" and suffix "R1".
     */
    private static void parseVersion(String str) {
        int pos = str.indexOf('/');
        if (pos >= 0) {
            str = str.substring(0, pos);
        }

        boolean number = true;
        boolean first = false;

        for (int i = 0; i < str.length(); ++i) {
            if (number) {
                if (first) {
                    if (isDigit(str.charAt(i))) {
                        versionNumber += str.charAt(i);
                    } else {
                        number = false;
                        versionSuffix += str.charAt(i);
                    }
                } else {
                    if (isDigit(str.charAt(i))) {
                        first = true;
                    }
                    versionNumber += str.charAt(i);
                }
            } else {
                versionSuffix += str.charAt(i);
            }
        }

        if ((versionSuffix.length() > 0) &&
            ((versionSuffix.charAt(0) == '-') || (versionSuffix.charAt(0) == ' ') || (versionSuffix.charAt(0) == '_')))
        {
            versionSuffix = versionSuffix.substring(1);
        }
    }

    /**
     * A state machine that accepts digits, a dot, digits, a dot, then exactly three digits.
     * "1.2.345" and "10.0.100" pass, while "1.2.34", "1.2.3456", "1.2" and the empty string fail.
     * The first two parts may have any number of digits, but NUMBER_3 turns to FAIL on any further
     * character, so the string must end right after the third digit.
     */
    private static boolean isVersionNumber(String str) {
        final int EXPECT_NUMBER = 0;
        final int NUMBER_OR_DOT = 1;
        final int EXPECT_NUMBER_2 = 2;
        final int NUMBER_OR_DOT_2 = 3;
        final int EXPECT_NUMBER_3 = 4;
        final int NUMBER_1 = 5;
        final int NUMBER_2 = 6;
        final int NUMBER_3 = 7;
        final int FAIL = 255;

        int state = EXPECT_NUMBER;
        for (int i = 0; (i < str.length()) && (state != FAIL); ++i) {
            switch (state) {
                case EXPECT_NUMBER:
                    if (isDigit(str.charAt(i))) {
                        state = NUMBER_OR_DOT;
                    } else {
                        state = FAIL;
                    }
                    break;
                case NUMBER_OR_DOT:
                    if (!isDigit(str.charAt(i))) {
                        if (str.charAt(i) == '.') {
                            state = EXPECT_NUMBER_2;
                        } else {
                            state = FAIL;
                        }
                    }
                    break;
                case EXPECT_NUMBER_2:
                    if (isDigit(str.charAt(i))) {
                        state = NUMBER_OR_DOT_2;
                    } else {
                        state = FAIL;
                    }
                    break;
                case NUMBER_OR_DOT_2:
                    if (!isDigit(str.charAt(i))) {
                        if (str.charAt(i) == '.') {
                            state = EXPECT_NUMBER_3;
                        } else {
                            state = FAIL;
                        }
                    }
                    break;
                case EXPECT_NUMBER_3:
                    if (isDigit(str.charAt(i))) {
                        state = NUMBER_1;
                    } else {
                        state = FAIL;
                    }
                    break;
                case NUMBER_1:
                    if (isDigit(str.charAt(i))) {
                        state = NUMBER_2;
                    } else {
                        state = FAIL;
                    }
                    break;
                case NUMBER_2:
                    if (isDigit(str.charAt(i))) {
                        state = NUMBER_3;
                    } else {
                        state = FAIL;
                    }
                    break;
                case NUMBER_3:
                    state = FAIL;
                    break;
            }
        }
        return state == NUMBER_3;
    }

    /**
     * A missing property gives type OTHER and an empty platform string. Each prefix test calls
     * substring, and the surrounding catch absorbs the exception thrown on a too-short string, so
     * a short name simply fails that test.
     */
    public static void init(MIDlet aMidlet) {
        midlet = aMidlet;
        platform = System.getProperty("microedition.platform");
        if (platform == null) {
            platformType = PLATFORM_OTHER;
            platform = "";
        } else {
            boolean isSEMC = false;
            try {
                if (platform.substring(0, 12).equals("SonyEricsson")) {
                    isSEMC = true;
                    if (platform.length() > 12) {
                        // The model follows the 12-letter prefix, so "SonyEricssonK800_R1" is
                        // parsed as "K800_R1".
                        parseVersion(platform.substring(12));
                    }
                }
            } catch (Throwable e) {}

            boolean isSEMCW302 = false;
            try {
                // Names starting with W302 are also typed SEMC, but the whole string is parsed
                // since there is no prefix to skip.
                if (platform.substring(0, 4).equals("W302")) {
                    isSEMCW302 = true;
                    parseVersion(platform);
                }
            } catch (Throwable e) {}

            if (isSEMC || isSEMCW302) {
                platformType = PLATFORM_SEMC;
            } else {
                boolean isNokia = false;
                try {
                    if (platform.substring(0, 5).equals("Nokia")) {
                        isNokia = true;
                        if (platform.length() > 5) {
                            parseVersion(platform.substring(5));
                        }
                    }
                } catch (Throwable e) {}

                boolean isSymbian = false;
                try {
                    // Matches strings such as "(3.2.100)/3.2.100": the part before '/' must equal
                    // the part after it wrapped in parentheses, and that part must pass
                    // isVersionNumber.
                    int pos = platform.indexOf('/');
                    if (pos >= 0) {
                        String code = platform.substring(0, pos);
                        String number = platform.substring(pos + 1, platform.length());

                        if ((code.length() >= 2) && (code.charAt(0) == '(') &&
                            (code.charAt(code.length() - 1) == ')') &&
                            (code.substring(1, code.length() - 1).equals(number)))
                        {
                            isSymbian = isVersionNumber(number);
                        }
                    }
                } catch (Throwable e) {}

                boolean isMozilla = false;
                try {
                    if ((platform.length() >= 8) && (platform.substring(0, 8).equals("Mozilla/"))) {
                        isMozilla = isVersionNumber(platform.substring(8));
                    }
                } catch (Throwable e) {}

                if (isNokia || isSymbian || isMozilla) {
                    platformType = PLATFORM_SYMBIAN;

                    try {
                        // Platforms that matched are typed SYMBIAN only if this class loads; any
                        // failure to load it downgrades the type to NOKIA.
                        Class.forName("com.symbian.gcf.NativeInputStream");
                    } catch (Throwable e) {
                        platformType = PLATFORM_NOKIA;
                    }
                } else {
                    platformType = PLATFORM_OTHER;
                }
            }
        }
    }

    public static MIDlet getMidlet() {
        return midlet;
    }

    public static String getVersion() {
        return "1.5.33";
    }

    public static String getPlatform() {
        return platform;
    }

    public static int getPlatformType() {
        return platformType;
    }

    public static String getVersionNumber() {
        return versionNumber;
    }

    public static String getVersionSuffix() {
        return versionSuffix;
    }

    /**
     * SEMC gets light type 2 for 500, Nokia and Symbian type 1 for 30000, and neutral or other
     * type 0 for 30000. NEUTRAL is seen only if init has not run.
     */
    public static void applyProfile() {
        switch (getPlatformType()) {
            case PLATFORM_SEMC:
                SettingsStore.setLightType(2);
                SettingsStore.setLightDuration(500);
                break;
            case PLATFORM_NOKIA:
            case PLATFORM_SYMBIAN:
                SettingsStore.setLightType(1);
                SettingsStore.setLightDuration(30000);
                break;
            case PLATFORM_NEUTRAL:
            case PLATFORM_OTHER:
                SettingsStore.setLightType(0);
                SettingsStore.setLightDuration(30000);
                break;
        }
    }

}
