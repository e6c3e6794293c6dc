package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

public class OrderOfferResponse extends NetworkPacket {
    private Integer number;
    private String title;
    private String phone;
    private String carInfo;
    private Integer duration;
    private Integer waitSeconds;
    private boolean timeTaximeterEnabled;

    public OrderOfferResponse() {
        super(27);
        number = null;
        title = null;
        phone = null;
        carInfo = null;
        duration = null;
        waitSeconds = null;
        timeTaximeterEnabled = false;
    }

    public NetworkPacket apply(XMLElement xDoc, Argument[] args, boolean keyed) {
        XMLElement i = NetworkPacket.findChild(xDoc, "I");
        if (i != null) {
            XMLElement n = NetworkPacket.findChild(i, "N");
            if (n != null) {
                try {
                    // The content is trimmed before parsing, so " 42 " gives 42; non-numeric text
                    // leaves number null.
                    number = Integer.valueOf(n.getContent().trim());
                } catch (Throwable e) {}
            }

            XMLElement t = NetworkPacket.findChild(i, "T");
            if (t != null) {
                String tt = t.getContent();
                // An empty T yields an empty title rather than null, so it still satisfies
                // isValid.
                if (tt == null)
                    tt = "";
                title = tt.trim();
            }

            XMLElement p = NetworkPacket.findChild(i, "P");
            if (p != null) {
                String pp = p.getContent();
                if (pp == null)
                    pp = "";
                phone = pp.trim();
            }

            XMLElement c = NetworkPacket.findChild(i, "C");
            if (c != null) {
                String cc = c.getContent();
                if (cc == null)
                    cc = "";
                carInfo = cc.trim();
            }

            XMLElement d = NetworkPacket.findChild(i, "D");
            if (d != null) {
                String dd = d.getContent();
                try {
                    // Unlike N, D and W are parsed untrimmed, so surrounding whitespace or missing
                    // content makes the parse fail and leaves the field null.
                    duration = Integer.valueOf(dd);
                } catch (Throwable e) {}
            }

            XMLElement w = NetworkPacket.findChild(i, "W");
            if (w != null) {
                String ww = w.getContent();
                try {
                    waitSeconds = Integer.valueOf(ww);
                } catch (Throwable e) {}
            }

            XMLElement settings = NetworkPacket.findChild(i, "Settings");
            if (settings != null) {
                String timeTaximeter = settings.getProperty("TimeTaximeter");
                // Only the exact value Enabled turns the flag on; any other value or a missing
                // property keeps it false.
                if ("Enabled".equals(timeTaximeter)) {
                    timeTaximeterEnabled = true;
                }
            }
        }
        return this;
    }

    public int getNumber() {
        return number.intValue();
    }

    public String getTitle() {
        return title;
    }

    public String getCarInfo() {
        return carInfo;
    }

    public String getPhone() {
        return phone;
    }

    public int getDuration() {
        return duration.intValue();
    }

    public int getWaitSeconds() {
        return waitSeconds.intValue();
    }

    public boolean isTimeTaximeterEnabled() {
        return timeTaximeterEnabled;
    }

    public XMLElement buildRequest(boolean keyed) {
        return null;
    }

    public Vector buildFields(boolean keyed) {
        return null;
    }

    public boolean isValid() {
        return (number != null) && (title != null) && (duration != null) && (waitSeconds != null);
    }
}
