package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Maps raw key codes to virtual keys 1 to 9, with soft and back keys found per platform.
 */
public class KeyMapper {
	// mapped gameActions
	private static int[] gameActionMap;
	private static int[] keyCodeMap;

	// special keys
	private static int leftSoftKeyCode = -6;
	/**
	 * An array because some platforms have two right soft keys.
	 */
	private static int[] rightSoftKeyCodes = { -7 };
	private static int clearKeyCode = -11; // clear key
	private static int menuKeyCode = -8;
	private static int backKeyCode = -8; // BACK key
	// game canvas
	private static GameCanvas gameCanvas;

	// initialize KeyMapper
	public static void init(GameCanvas canvas) {
		// remember game canvas
		gameCanvas = canvas;
		// init what is necessary...
		disableUnusableKeys();
	}

	// map raw keyCode to a virtual key (1, 2, ... 9) or return 0 if it is unknown
	public static int mapKeyCode(int keyCode) {
		// left soft key
		if (keyCode == leftSoftKeyCode) {
			return 6; // left soft has virtual key 6
			// right soft key
		} else if (keyCode == rightSoftKeyCodes[0]) {
			return 7; // right soft has virtual key 7
			// alternative right soft key
		} else if (rightSoftKeyCodes.length > 1 && keyCode == rightSoftKeyCodes[1]) {
			return 7; // also virtual key 7
			// clear key
		} else if (keyCode == clearKeyCode) {
			return 8; // clear key has virtual key 8
			// menu or back key
		} else if (keyCode == menuKeyCode || keyCode == backKeyCode) {
			return 9; // back key has virtual key 9
			// special gameActions
		} else {
			// read gameAction
			int gameAction = getGameAction(keyCode);

			// translate predefined gameActions
			if (gameAction == GameCanvas.UP) {
				return 1; // up has virtual key 1
			} else if (gameAction == GameCanvas.DOWN) {
				return 2; // down has virtual key 2
			} else if (gameAction == GameCanvas.LEFT) {
				return 3; // left has virtual key 3
			} else if (gameAction == GameCanvas.RIGHT) {
				return 4; // right has virtual key 4
			} else if (gameAction == GameCanvas.FIRE) {
				return 5; // fire has virtual key 5
			} else {
				return 0; // unknown key has virtual code 0
			}
		}
	}

	// handle game actions
	private static int getGameAction(int keyCode) {
		try {
			// check if this is a number
			if (keyCode >= GameCanvas.KEY_NUM0 && keyCode <= GameCanvas.KEY_NUM9) {
				return 0;
				// check if we have something mapped
			} else if (gameActionMap != null) {
				// Codes mapped by setSpecialKeyCode win over the canvas's own game actions.
				for (int i = 0; i < keyCodeMap.length; i++) {
					if (keyCodeMap[i] == keyCode) {
						return gameActionMap[i];
					}
				}
			}
			// check game action
			return gameCanvas.getGameAction(keyCode);
		} catch (Throwable e) {
			// unknown key has code 0
			return 0;
		}
	}

	// disable special keys that are also used as movement or fire keys
	private static void disableUnusableKeys() {
		// detect special platforms
		detectPlatformKeys();

		// check clear key
		try {
			// check if this key returns 1 (up), 6 (down), 5 (right), 2 (left), 8 (fire)
			int movementKey = getGameAction(clearKeyCode);
			// A clear key that also moves or fires is given the code -50000, which no key sends,
			// so movement wins.
			if (movementKey == GameCanvas.UP || movementKey == GameCanvas.DOWN || movementKey == GameCanvas.RIGHT || movementKey == GameCanvas.LEFT || movementKey == GameCanvas.FIRE) {
				// move key out of the game
				clearKeyCode = -50000;
			}
		} catch (Exception e) {
		}
		// check menu key
		try {
			int movementKey = getGameAction(menuKeyCode);
			if (movementKey == GameCanvas.UP || movementKey == GameCanvas.DOWN || movementKey == GameCanvas.RIGHT || movementKey == GameCanvas.LEFT || movementKey == GameCanvas.FIRE) {
				menuKeyCode = -50000;
			}
		} catch (Exception e) {
		}
		// check back key
		try {
			int movementKey = getGameAction(backKeyCode);
			if (movementKey == GameCanvas.UP || movementKey == GameCanvas.DOWN || movementKey == GameCanvas.RIGHT || movementKey == GameCanvas.LEFT || movementKey == GameCanvas.FIRE) {
				backKeyCode = -50000;
			}
		} catch (Exception e) {
		}
	}

	// detect special platform keys
	private static void detectPlatformKeys() {
		// siemens
		try {
			// Each platform is found by a class only it has; the first match sets the codes and
			// stops the search.
			Class.forName("com.siemens.mp.game.Light");
			leftSoftKeyCode = -1;
			rightSoftKeyCodes[0] = -4;
			menuKeyCode = -12;
			backKeyCode = -12;
			return;
		} catch (Throwable e) {
		}
		// Motorola
		try {
			Class.forName("com.motorola.phonebook.PhoneBookRecord");
			// Some of these devices report soft keys as negative codes and some as positive; the
			// key name tells which.
			if (gameCanvas.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
				leftSoftKeyCode = -21;
				rightSoftKeyCodes[0] = -22;
			} else {
				leftSoftKeyCode = 21;
				rightSoftKeyCodes[0] = 22;
			}
			return;
		} catch (Throwable e) {
		}
		// Nokia
		try {
			Class.forName("com.nokia.mid.ui.FullCanvas");
			leftSoftKeyCode = -6;
			rightSoftKeyCodes[0] = -7;
			menuKeyCode = -8;
			backKeyCode = -8;
			// real Nokia devices use 8 for the back key
			String platform = System.getProperty("microedition.platform");
			// The Nokia class can exist on other devices, so back key 8 is used only when the
			// platform name says Nokia.
			if (platform != null && platform.toUpperCase().indexOf("NOKIA") >= 0) {
				backKeyCode = 8;
			}
			return;
		} catch (Throwable e) {
		}
		// Blackberry
		try {
			Class.forName("net.rim.device.api.system.Application");
			leftSoftKeyCode = 113;
			rightSoftKeyCodes = new int[] { 112, 111 };
			menuKeyCode = 8;
			backKeyCode = 8;
			return;
		} catch (Throwable e) {
		}
		// Motorola iDEN
		try {
			Class.forName("com.mot.iden.util.Base64");
			// no menu keys here
			menuKeyCode = -5000;
			backKeyCode = -5000;
			leftSoftKeyCode = -20;
			rightSoftKeyCodes[0] = -21;
			setSpecialKeyCode(-23);
			return;
		} catch (Throwable e) {
		}
		// Does not return: only menu and back change, and the soft key search below still runs.
		try {
			Class.forName("mmpp.media.MediaPlayer");
			menuKeyCode = -204;
			backKeyCode = -204;
		} catch (Throwable e) {
		}

		// common soft key codes
		try {
			// getKeyName may throw for unknown codes, so each probe is inside try.
			if (gameCanvas.getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
				leftSoftKeyCode = -6;
				rightSoftKeyCodes[0] = -7;
				return;
			}
			if (gameCanvas.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
				leftSoftKeyCode = 21;
				rightSoftKeyCodes[0] = 22;
				return;
			}
		} catch (Throwable e) {
		}
		// search all key names for soft keys 1 and 2
		boolean leftSoftFound = false;
		boolean rightSoftFound = false;
		// Last resort: scan all codes for names with "SOFT" and "1" or "2"; the loop stops once
		// both are found.
		for (int keyCode = -127; keyCode <= 128; keyCode++) {
			if (leftSoftFound && rightSoftFound) {
				break;
			}
			try {
				if (gameCanvas.getKeyName(keyCode).toUpperCase().indexOf("SOFT") >= 0) {
					// check if this is 1 or 2
					if (gameCanvas.getKeyName(keyCode).indexOf("1") >= 0) {
						leftSoftKeyCode = keyCode;
						leftSoftFound = true;
					}
					if (gameCanvas.getKeyName(keyCode).indexOf("2") >= 0) {
						rightSoftKeyCodes[0] = keyCode;
						rightSoftFound = true;
					}
				}
			} catch (Throwable e) {
			}
		}
	}

	// set special key code
	private static void setSpecialKeyCode(int specialKeyCode) {
		// if game action map is null, we will have to initialize it
		if (gameActionMap == null) {
			// game actions for the extra key codes
			gameActionMap = new int[] { GameCanvas.DOWN, GameCanvas.LEFT, GameCanvas.RIGHT, GameCanvas.UP, GameCanvas.FIRE };
			// search for key codes that have no game action of their own
			keyCodeMap = new int[5];
			// starting code
			int keyCode = -500;
			// search for a unique keyCode
			for (int i = 0; i < keyCodeMap.length;) {
				// new keyCode to test
				keyCode--;
				// check if the corresponding gameAction is 0
				try {
					if (gameCanvas.getGameAction(keyCode) != 0) {
						continue;
					}
				} catch (Throwable e) {
				}
				// this is it: remember it and start looking for the next one
				keyCodeMap[i++] = keyCode;
			}
		}
		// the given key code gets the last game action (fire)
		keyCodeMap[4] = specialKeyCode;
	}
}
