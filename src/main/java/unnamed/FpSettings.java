package unnamed;

import java.util.Vector;

/**
 * The FP part of the configuration (ConfigResponse): the arrival-time lists and the flags named
 * after their server codes.
 */
public class FpSettings {
    // ET: air-order arrival times; DT: offered-order arrival times; LT: "running late" minutes.
    public Vector earlyTimes = new Vector();
    /**
     * All three lists start empty rather than null, so size() can be called before any
     * configuration is applied.
     */
    public Vector delayTimes = new Vector();
    public Vector lateTimes = new Vector();
    /**
     * Every flag starts as false until it is set.
     */
    public boolean enabled;
    // Order menu items 0-9.
    public boolean mlFlag;
    public boolean moFlag;
    public boolean mwFlag;
    public boolean mrFlag;
    public boolean maFlag;
    public boolean mhFlag;
    public boolean mfFlag;
    public boolean msFlag;
    public boolean mcFlag;
    public boolean moiFlag;
    // Dispatcher menu items 1, 0, 2.
    public boolean mfoFlag;
    public boolean mdFlag;
    public boolean mmFlag;
    // Sector menu items 2, 3, 4.
    public boolean msiFlag;
    public boolean mfsiFlag;
    public boolean mgFlag;
    // Settings menu item 0.
    public boolean mvFlag;
    // Conference call, sector counts, hourly billing, filter acknowledgement, air filter by tariff.
    public boolean ocFlag;
    public boolean smFlag;
    public boolean ttFlag;
    public boolean ft1Flag;
    public boolean efciFlag;
}
