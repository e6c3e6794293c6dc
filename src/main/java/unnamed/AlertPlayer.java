/*
 * Plays notification alerts and, through separate instances, transforms byte buffers reversibly.
 * The static side loads a Vector of AlertSettings from SettingsStore, adds defaults for modes 0 to
 * 8, keeps each melody's bytes in memory, and plays alerts as vibration, backlight, a tone or one
 * shared Player. Alerts that arrive while a melody plays wait as pending flags, and playerUpdate
 * starts one of them when the Player ends. create reads a header from a byte array to set up
 * AES-CBC or a table of 13-bit shift-register segments, and process then applies that mode.
 * initialize must run before any playback or reminder call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;

public class AlertPlayer implements PlayerListener {
    /**
     * Shared with the caller of initialize; the reminder task is scheduled on it.
     */
    private static Timer timer;
    /**
     * Non-null only while the periodic reminder is scheduled, which keeps startReminder from
     * scheduling a second task.
     */
    private static ReminderTask reminder = null;
    /**
     * Single listener registered on every Player, and the object whose class is used to look up
     * melody resources; set by initialize.
     */
    private static AlertPlayer instance;
    /**
     * The one Player currently playing, or null. It is read and replaced only under lock, and
     * startPlayer creates one only when it is null, so two melodies do not overlap.
     */
    private static Player player = null;
    /**
     * Guards player, currentAlertId and the pending flags across playAlert, startPlayer and
     * playerUpdate.
     */
    private static final Object lock = new Object();
    /**
     * Mode the current Player was started for; a request for the same mode while it plays is
     * dropped.
     */
    private static int currentAlertId;
    /**
     * AlertSettings searched linearly by findAlert; registerAlert adds an entry only for a mode
     * that has none.
     */
    private static Vector alerts;
    /**
     * One pending flag per queued alert mode. playerUpdate clears and starts at most one per
     * Player end, in the order of modes 0, 7, 1, 2, 8, 3, 5, 6.
     */
    private static boolean pendingOrder = false;
    private static boolean pendingMessage = false;
    private static boolean pendingCancel = false;
    private static boolean pendingChangeStatus = false;
    private static boolean pendingFirstInQueue = false;
    private static boolean pendingExit = false;
    private static boolean pendingFreeOrders = false;
    private static boolean pendingPriorEther = false;
    /**
     * Global volume in percent that scales each alert's 0-10 volume; VolumeSetting stores the
     * slider value times 10.
     */
    private static int volume = 100;
    private static boolean vibrationEnabled = true;
    /**
     * Earliest time in milliseconds at which playAlert may vibrate again.
     */
    private static long nextVibrateTime;
    /**
     * Decoded once at class load from hex strings: 16-byte AES keys for each direction and a
     * 10-byte default mask used by cipherBlocks.
     */
    private static final byte[] encryptKey = hexToBytes(encryptKeyHex());
    private static final byte[] decryptKey = hexToBytes(decryptKeyHex());
    private static final byte[] xorKey = hexToBytes(xorKeyHex());
    /**
     * Transform chosen in create: 0 AES-CBC, 1 additive keystream, 2 XOR keystream, 3
     * keystream-driven shuffle.
     */
    private byte mode;
    /**
     * Decryption needs a stage built from the same header, so that it reproduces the same
     * keystream or IV.
     */
    private boolean encrypt;
    /**
     * Used only when mode 0 encrypts, to choose the outer mask length and bytes.
     */
    private Random random;
    private BufferedCipher cipher = null;
    /**
     * Holds one triple of start state, feedback polynomial and byte count per segment for modes 1
     * to 3; tableIndex is the start of the active triple.
     */
    private int[] table = null;
    private int tableIndex = 0;
    /**
     * Bytes left in the active segment; state and polynomial are that segment's live
     * shift-register values.
     */
    private int remaining;
    int state;
    int polynomial;
    /**
     * Holds one chunk's key bytes when a shuffle is undone; its length of 31 is also the chunk
     * size that process uses.
     */
    private byte[] shuffleBuffer = new byte[31];

    private AlertPlayer() {
    }

    /**
     * Returns the first AlertSettings whose mode matches, or null when none does or the list is
     * empty or not loaded.
     */
    public static AlertSettings findAlert(int mode) {
        if (alerts != null && !alerts.isEmpty()) {
            for (int index = 0; index < alerts.size(); index++) {
                if (((AlertSettings) alerts.elementAt(index)).mode == mode) {
                    return (AlertSettings) alerts.elementAt(index);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Sets up all static alert state. It must run once before playAlert, startReminder or
     * playerUpdate use the timer, the instance or the alert list.
     */
    public static void initialize(Timer timer) {
        nextVibrateTime = System.currentTimeMillis();
        AlertPlayer.timer = timer;
        instance = new AlertPlayer();
        alerts = SettingsStore.loadNotifications();
        // The non-short-circuit | makes every registerAlert run, so each missing mode gets its
        // default; if any alert was added, the whole stored list is rewritten.
        if (registerAlert(0, 61, 3000, "/ORDER.mid")
                | registerAlert(1, 69, 1500, "/MESSAGE.mid")
                | registerAlert(7, 69, 1500, "/MESSAGE_CANCEL_ORDER.mid")
                | registerAlert(2, 61, 700, "/CHANGE_STATUS.mid")
                | registerAlert(8, 61, 1400, "/FIRST_IN_QUEUE.mid")
                | registerAlert(3, 81, 700, "/GHANGE_STATUS_EXIT.mid")
                | registerAlert(4, 81, 2000, "/RECONNECT.mid")
                | registerAlert(5, 61, 700, "/FREE_ORDERS.mid")
                | registerAlert(6, 61, 700, "/PRIOR_ETHER_ORDERS.mid")) {
            SettingsStore.clearNotifications();
            for (int i = 0; i < alerts.size(); i++) {
                SettingsStore.saveNewNotification((AlertSettings) alerts.elementAt(i));
            }
        }
        // Every alert's melody, stored or default, is read into memory here so that playback needs
        // no resource access later.
        for (int i = 0; i < alerts.size(); i++) {
            loadSound((AlertSettings) alerts.elementAt(i));
        }
    }

    /**
     * Adds an alert with default settings for a mode that has none, and returns true only in that
     * case; soundType 2 selects the Player path in playAlert.
     */
    private static boolean registerAlert(int mode, int toneNote,
                                         int toneDuration, String melodyName) {
        boolean added = false;
        AlertSettings alert = findAlert(mode);
        if (alert == null) {
            added = true;
            alert = new AlertSettings(mode);
            alerts.addElement(alert);
            alert.backlightOn = true;
            alert.backlightTime = 500;
            alert.vibrationOn = true;
            alert.vibrationTime = 500;
            alert.soundType = 2;
            alert.toneNote = toneNote;
            alert.toneDuration = toneDuration;
            alert.volume = 10;
            alert.offset = 0;
        }
        // An offset of 0 resets the melody to the built-in resource name, also for stored alerts;
        // a nonzero offset keeps the stored melodyName.
        if (alert.offset == 0) {
            alert.melodyName = melodyName;
        }
        return added;
    }

    private static void loadSound(AlertSettings alert) {
        InputStream stream = null;
        try {
            // The content type comes from the extension: mid gives audio/midi, mp3 gives
            // audio/mpeg, and anything else leaves it null.
            alert.contentType = null;
            int dot = alert.melodyName.lastIndexOf('.');
            if (dot >= 0) {
                String ext = alert.melodyName.substring(dot + 1);
                if (ext.toLowerCase().equals("mid")) {
                    alert.contentType = "audio/midi";
                }
                if (ext.toLowerCase().equals("mp3")) {
                    alert.contentType = "audio/mpeg";
                }
            }
            stream = instance.getClass().getResourceAsStream(
                    alert.melodyName);
            // The whole resource is read into one array sized by available(); a resource that
            // reports no bytes is treated as a failure.
            int available = stream.available();
            if (available < 1) {
                throw new Exception();
            }
            byte[] data = new byte[available];
            int offset = 0;
            int read;
            while (available > 0) {
                read = stream.read(data, offset, available);
                offset += read;
                available -= read;
            }
            alert.data = data;
        } catch (Exception e) {
            alert.data = null;
            alert.contentType = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Plays alert 4 at once and then every 120000 ms (two minutes) until stopReminder; a second
     * call while the reminder runs does nothing.
     */
    public static void startReminder() {
        if (reminder == null) {
            reminder = new ReminderTask();
            timer.schedule(reminder, 0L, 120000L);
        }
    }

    public static void stopReminder() {
        if (reminder != null) {
            try {
                reminder.cancel();
            } catch (Exception e) {
            }
            // Cleared so that a later startReminder schedules a fresh task, because a cancelled
            // TimerTask cannot be scheduled again.
            reminder = null;
        }
    }

    public void playerUpdate(Player source, String event, Object eventData) {
        synchronized (lock) {
            // An event from a Player that is no longer current only closes that Player.
            if (!source.equals(player)) {
                try {
                    source.close();
                } catch (Exception e) {
                }
                return;
            }
            // END_OF_MEDIA, ERROR and STOPPED all free the Player. player is set to null before
            // startPlayer because startPlayer returns early while a Player exists.
            if (event.equals(END_OF_MEDIA) || event.equals(ERROR)
                    || event.equals(STOPPED)) {
                try {
                    player.deallocate();
                } catch (Exception e) {
                }
                try {
                    player.close();
                } catch (Exception e) {
                }
                player = null;
                // Only one pending alert starts per end event, chosen by this priority; the rest
                // keep their flags until the next Player ends.
                if (pendingOrder) {
                    pendingOrder = false;
                    startPlayer(0);
                } else if (pendingCancel) {
                    pendingCancel = false;
                    startPlayer(7);
                } else if (pendingMessage) {
                    pendingMessage = false;
                    startPlayer(1);
                } else if (pendingChangeStatus) {
                    pendingChangeStatus = false;
                    startPlayer(2);
                } else if (pendingFirstInQueue) {
                    pendingFirstInQueue = false;
                    startPlayer(8);
                } else if (pendingExit) {
                    pendingExit = false;
                    startPlayer(3);
                } else if (pendingFreeOrders) {
                    pendingFreeOrders = false;
                    startPlayer(5);
                } else if (pendingPriorEther) {
                    pendingPriorEther = false;
                    startPlayer(6);
                }
            }
        }
    }

    /**
     * For an unknown mode, findAlert returns null and the resulting exception is swallowed by the
     * outer catch.
     */
    public static void playAlert(int mode) {
        try {
            long now = System.currentTimeMillis();
            AlertSettings alert = findAlert(mode);
            // Vibration is throttled. After vibrating for vibrationTime ms, the next vibration is
            // allowed only after three times that; for example, 500 ms blocks further vibration
            // for 1500 ms.
            if (alert.vibrationOn && vibrationEnabled
                    && now - nextVibrateTime > 0L) {
                nextVibrateTime = now + alert.vibrationTime * 3;
                Display
                        .getDisplay(PlatformInfo.getMidlet())
                        .vibrate(alert.vibrationTime);
            }
            if (alert.backlightOn) {
                BacklightController.getInstance().turnOnLight();
            }
            if (alert.soundType == 1) {
                // Volume is the alert volume (0-10) times 10, scaled by the global percent; for
                // example, 7 with a global 50 gives 35.
                Manager.playTone(alert.toneNote, alert.toneDuration,
                        alert.volume * 10 * volume / 100);
            }
            if (alert.soundType == 2) {
                synchronized (lock) {
                    // A free player starts at once. A different mode is queued while the player is
                    // busy, and the mode that is already playing is ignored.
                    if (player == null) {
                        startPlayer(mode);
                    } else if (mode != currentAlertId) {
                        // The order alert preempts the current one: stop raises STOPPED, whose
                        // handler sees pendingOrder and starts mode 0. If stop throws, the Player
                        // is closed and mode 0 is started here directly.
                        if (mode == 0) {
                            pendingOrder = true;
                            try {
                                player.stop();
                            } catch (Exception e) {
                                try {
                                    player.close();
                                } catch (Exception e0) {
                                }
                                player = null;
                                pendingOrder = false;
                                startPlayer(0);
                            }
                        }
                        // Other modes only set a flag and wait for the current Player to end; mode
                        // 4 has no flag and is dropped while another melody plays.
                        if (mode == 1) {
                            pendingMessage = true;
                        }
                        if (mode == 7) {
                            pendingCancel = true;
                        }
                        if (mode == 2) {
                            pendingChangeStatus = true;
                        }
                        if (mode == 8) {
                            pendingFirstInQueue = true;
                        }
                        if (mode == 3) {
                            pendingExit = true;
                        }
                        if (mode == 5) {
                            pendingFreeOrders = true;
                        }
                        if (mode == 6) {
                            pendingPriorEther = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a Player from the alert's stored bytes and starts it, with the volume computed as in
     * playAlert; does nothing while a Player exists.
     */
    private static void startPlayer(int alertId) {
        synchronized (lock) {
            try {
                if (player != null) {
                    return;
                }
                currentAlertId = alertId;
                AlertSettings alert = findAlert(alertId);
                player = Manager.createPlayer(new ByteArrayInputStream(
                        alert.data), alert.contentType);
                // The listener is added before start so that the end event reaches playerUpdate.
                player.addPlayerListener(instance);
                player.realize();
                VolumeControl control = (VolumeControl) player
                        .getControl("VolumeControl");
                control.setMute(false);
                control.setLevel(alert.volume * 10 * volume / 100);
                player.start();
            } catch (Exception e) {
                try {
                    if (player != null) {
                        player.close();
                    }
                } catch (Exception e2) {
                }
                player = null;
            }
        }
    }

    /**
     * Takes effect for the next tone or Player; a Player that is already playing keeps its level.
     */
    public static void setVolume(int level) {
        volume = level;
    }

    public static int getVolume() {
        return volume;
    }

    public static void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    /**
     * Builds a stage by reading its header from source at offset[0] and advancing offset[0] past
     * it. Mode 0 reads a 16-byte CBC IV. Modes 1-3 read one byte whose bits 1-2 give 1 to 4
     * segments, then 4 bytes per segment; for example, header 0x06 gives 4 segments and consumes
     * 17 bytes.
     */
    public static AlertPlayer create(byte[] source, int[] offset, byte mode,
                                     boolean encrypt, Random random) {
        try {
            AlertPlayer stage = new AlertPlayer();
            stage.random = random;
            stage.encrypt = encrypt;
            stage.mode = mode;
            if (mode == 0) {
                stage.cipher = new BufferedCipher(new CBCBlockCipher(
                        new AESEngine()));
                byte[] block = new byte[16];
                System.arraycopy(source, offset[0], block, 0, 16);
                offset[0] += 16;
                stage.cipher.init(encrypt, encrypt ? encryptKey : decryptKey,
                        block);
                return stage;
            }
            int pos = offset[0];
            int count = (source[pos++] >> 1 & 3) + 1;
            stage.table = new int[count * 3];
            for (int j = 0; j < count; j++) {
                // The segment byte count is 11 to 266. Bits 2-5 of the next byte give a step of
                // 0-15, which each mode turns into a seed with its own formula.
                stage.table[j * 3 + 2] = (source[pos++] & 255) + 11;
                int step = source[pos++] >> 2 & 0xf;
                int[] seedRef = new int[1];
                switch (mode) {
                    case 1:
                        step += 21;
                        seedRef[0] = 22 + step * step + (step & 25) - (step ^ 9);
                        break;
                    case 2:
                        step += 24;
                        seedRef[0] = step + 546 + (step - 20) * (step | 16);
                        break;
                    case 3:
                        step += 11;
                        seedRef[0] = step + 10 + (step * 31 ^ step ^ 4);
                        break;
                    default:
                        throw new Exception("");
                }
                // The modulo keeps the seed below 2036, the total number of 12-bit masks with 11,
                // 9, 7, 5 or 3 bits set (12+220+792+792+220), so decodeValue finds a candidate.
                seedRef[0] %= 2036;
                stage.table[j * 3 + 1] = decodeValue(seedRef);
                // The start state is the next two bytes, high byte first, kept to 13 bits. Zero is
                // bumped to 1 because a zero shift register stays zero.
                stage.table[j * 3] = (source[pos++] << 8 | source[pos++] & 0xff) & 8191;
                if (stage.table[j * 3] == 0) {
                    stage.table[j * 3]++;
                }
            }
            // The first segment becomes active; nextKeyByte loads the later ones.
            stage.remaining = stage.table[2];
            stage.polynomial = stage.table[1];
            stage.state = stage.table[0];
            offset[0] = pos;
            return stage;
        } catch (Throwable thrown) {
            // rethrow never returns; the throw only satisfies the compiler's flow check.
            throw rethrow(thrown);
        }
    }

    /**
     * Modes 1-3 change the array in place and return it, while mode 0 returns a new array of a
     * different length. The keystream position carries over between calls, so both sides must
     * process buffers in the same order.
     */
    public byte[] process(byte[] data) {
        switch (mode) {
            case 0:
                data = cipherBlocks(data);
                break;
            case 1:
                // Adds keystream bytes when encrypting and subtracts them when decrypting, both
                // modulo 256.
                for (int i = 0; i < data.length; i++) {
                    if (encrypt) {
                        data[i] = (byte) (data[i] + nextKeyByte());
                    } else {
                        data[i] = (byte) (data[i] - nextKeyByte());
                    }
                }
                break;
            case 2:
                // XOR is its own inverse, so encryption and decryption are the same step.
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) (data[i] ^ nextKeyByte());
                }
                break;
            case 3:
                // Shuffles in 31-byte chunks, and the last chunk holds the remainder; for example,
                // 40 bytes give chunks of 31 and 9.
                for (int i = 0; i < data.length; i += 31) {
                    shuffleChunk(data, i);
                }
                break;
        }
        return data;
    }

    /**
     * Maps a seed to a 13-bit polynomial. readUnary uses up the seed across mask widths 11, 9, 7,
     * 5 and 3 in turn. The mask found is shifted left with a low 1 added, each of its two bytes is
     * bit-reversed, and bits 11-15 move to 0-4 while bits 0-7 move to 5-12. For example, seed 0
     * gives mask 2047, x 4095, w 0xF0FF and result 8190.
     */
    private static int decodeValue(int[] value) {
        try {
            for (int i = 6; i >= 2; i--) {
                int candidate = readUnary(i * 2 - 1, value);
                if (candidate > 0) {
                    int x = (candidate << 1) + 1;
                    int y = (x & 43690) >> 1 | (x & 21845) << 1;
                    int z = (y & 52428) >> 2 | (y & 13107) << 2;
                    int w = (z & 61680) >> 4 | (z & 3855) << 4;
                    return (w >> 11 | w << 5) & 8191;
                }
            }
            throw new Exception("");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Counting from 0, returns the value[0]-th 12-bit mask with exactly bits bits set, in
     * increasing order, stepping with the next-same-popcount bit trick. value[0] drops by one per
     * step, so an index past the last mask returns 0 and leaves the remainder; for example, with
     * bits 11, index 0 gives 2047 and index 12 returns 0, leaving 0.
     */
    public static int readUnary(int bits, int[] value) {
        int low = (1 << bits) - 1;
        int high = low << 12 - bits;
        while (low <= high) {
            if (value[0] == 0) {
                return low;
            }
            int t = (low | low - 1) + 1;
            low = t | ((t & -t) / (low & -low) >> 1) - 1;
            value[0]--;
        }
        return 0;
    }

    /**
     * AES-CBC with an outer mask. Encryption XORs the cipher output with either the static mask
     * or, when a random length of 1-15 is picked, random bytes of that length, and stores that
     * random mask split around the result. Decryption finds the mask length as the length modulo
     * 16, which assumes that the cipher output is whole 16-byte blocks.
     */
    public byte[] cipherBlocks(byte[] data) {
        byte[] xorKey = AlertPlayer.xorKey;
        if (!encrypt) {
            // For example, 37 bytes give rem 5: bytes 0-1 and 34-36 form the mask, and bytes 2-33
            // are the 32 cipher bytes.
            int rem = data.length % 16;
            if (rem > 0) {
                xorKey = new byte[rem];
                System.arraycopy(data, 0, xorKey, 0, rem / 2);
                System.arraycopy(data, data.length - rem + rem / 2, xorKey,
                        rem / 2, rem - rem / 2);
            }
            byte[] plain = new byte[data.length - rem];
            System.arraycopy(data, rem / 2, plain, 0, plain.length);
            data = plain;
            for (int j = 0; j < data.length; j++) {
                data[j] = (byte) (data[j] ^ xorKey[j % xorKey.length]);
            }
        }
        // The buffer is sized by getOutputSize, and the real length is what processBytes and
        // doFinal report together.
        byte[] buffer = new byte[cipher.getOutputSize(data.length)];
        int written = cipher.processBytes(data, 0, data.length, buffer, 0);
        int total = written + cipher.doFinal(buffer, written);
        byte[] result;
        if (encrypt) {
            // A padLen of 0 keeps the static mask and adds no bytes, which matches rem 0 on the
            // decrypt side.
            int padLen = random.nextInt(16);
            if (padLen > 0) {
                xorKey = new byte[padLen];
                for (int j = 0; j < padLen; j++) {
                    xorKey[j] = (byte) random.nextInt(256);
                }
            }
            for (int j = 0; j < total; j++) {
                buffer[j] = (byte) (buffer[j] ^ xorKey[j % xorKey.length]);
            }
            result = new byte[total + padLen];
            System.arraycopy(buffer, 0, result, padLen / 2, total);
            System.arraycopy(xorKey, 0, result, 0, padLen / 2);
            System.arraycopy(xorKey, padLen / 2, result, total + padLen / 2,
                    padLen - padLen / 2);
        } else {
            result = new byte[total];
            System.arraycopy(buffer, 0, result, 0, result.length);
        }
        return result;
    }

    /**
     * Advances the right-shifting Galois shift register 8 steps and returns its low byte. When the
     * segment's count runs out, the live state is saved into the current triple and the next
     * triple is loaded, wrapping to the first, so each segment resumes where it stopped.
     */
    private byte nextKeyByte() {
        remaining--;
        if (remaining <= 0) {
            table[tableIndex] = state;
            tableIndex += 3;
            if (tableIndex >= table.length) {
                tableIndex = 0;
            }
            state = table[tableIndex];
            polynomial = table[tableIndex + 1];
            remaining = table[tableIndex + 2];
        }
        for (int i = 0; i < 8; i++) {
            state = state >> 1 ^ ((state & 1) == 1 ? polynomial : 0);
        }
        return (byte) state;
    }

    /**
     * Encryption swaps each position j with a keystream-chosen index in 0..j. Decryption first
     * draws the same key bytes, then undoes those swaps from last to first, because each swap is
     * its own inverse.
     */
    private void shuffleChunk(byte[] data, int offset) {
        int count = data.length - offset;
        if (count > shuffleBuffer.length) {
            count = shuffleBuffer.length;
        }
        if (encrypt) {
            for (int j = 0; j < count; j++) {
                swapBytes(data, offset + j, offset
                        + (nextKeyByte() & 255) % (j + 1));
            }
        } else {
            for (int j = 0; j < count; j++) {
                shuffleBuffer[j] = nextKeyByte();
            }
            for (int j = count - 1; j >= 0; j--) {
                swapBytes(data, offset + j, offset
                        + (shuffleBuffer[j] & 255) % (j + 1));
            }
        }
    }

    private void swapBytes(byte[] data, int i, int j) {
        byte tmp = data[i];
        data[i] = data[j];
        data[j] = tmp;
    }

    /**
     * Holds 32 hex characters, which hexToBytes turns into a 16-byte key.
     */
    private static StringBuffer encryptKeyHex() {
        StringBuffer buffer = new StringBuffer("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        return buffer;
    }

    private static StringBuffer decryptKeyHex() {
        StringBuffer buffer = new StringBuffer("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        return buffer;
    }

    /**
     * Holds 20 hex characters, which give a 10-byte mask.
     */
    private static StringBuffer xorKeyHex() {
        StringBuffer buffer = new StringBuffer("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        buffer.append("00");
        return buffer;
    }

    /**
     * Parses two hex characters per byte in base 16 and casts the result, so "ff" becomes -1; an
     * odd trailing character is ignored.
     */
    private static byte[] hexToBytes(StringBuffer buffer) {
        byte[] bytes = new byte[buffer.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(new StringBuffer().append("")
                    .append(buffer.charAt(i * 2)).append(
                            buffer.charAt(i * 2 + 1)).toString(), 16);
        }
        return bytes;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
