/*
 * Parses a driver's state from a server XML reply and turns it into display text. fromNode reads
 * the numeric state, sector and queue place from I/NS and free text from I/T. It returns an
 * immutable DriverStatus only when a state of zero or more was parsed, and null otherwise.
 * getStateText and isClosed then interpret that state code.
 */
package unnamed;

import nanoxml.XMLElement;

public class DriverStatus {
    public final int state;
    private final String description;
    public final String sector;
    public final Integer queuePlace;

    private DriverStatus(int state, String description, String sector, Integer queuePlace) {
        this.state = state;
        this.description = description;
        this.sector = sector;
        this.queuePlace = queuePlace;
    }

    public static DriverStatus fromNode(XMLElement xDoc) {
        DriverStatus result = null;
        try {
            XMLElement i = NetworkPacket.findChild(xDoc, "I");
            if (i != null) {
                XMLElement ns = NetworkPacket.findChild(i, "NS");
                int state = -1;
                String description = null;
                String sector = null;
                Integer queuePlace = null;
                if (ns != null) {
                    try {
                        state = Integer.parseInt(ns.getContent().trim());
                        sector = ns.getStringAttribute("Sector", null);
                        String rs = ns.getStringAttribute("QueuePlace", null);
                        if (rs != null) {
                            try {
                                queuePlace = Integer.valueOf(rs);
                            } catch (Throwable e) {}
                        }
                        // A negative code such as -5 is folded to -1, so the state >= 0 check
                        // below rejects it.
                        if (state < 0)
                            state = -1;
                    } catch (Throwable e) {}
                }

                XMLElement t = NetworkPacket.findChild(i, "T");
                if (t != null) {
                    description = t.getContent();
                    // A T element with no content gives an empty description, while a missing T
                    // leaves it null, which state 4 shows as "?".
                    if (description == null)
                        description = "";
                }

                if (state >= 0) {
                    result = new DriverStatus(state, description, sector, queuePlace);
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * State 2 shows the server's text, and state 4 wraps it as hours: description "3" gives
     * "Закрыт на время (3 часов)". Unknown codes give an empty string.
     */
    public String getStateText() {
        switch (state) {
            case 1:
                return "Открыт";
            case 2:
                return (description == null)? "" : description;
            case 3:
                return "Закрыт через офис";
            case 4:
                return "Закрыт на время (" + ((description == null)? "?" : description) + " часов)";
            case 5:
                return "Закрыт на отдых";
            case 6:
                return "Неверный позывной или пароль";
            case 7:
                return "Подключение GPRS не разрешено";
            case 8:
                return "Необходимо обновление Java-программы";
        }
        return "";
    }

    /**
     * States 3 through 7 count as closed; 1, 2 and 8 do not.
     */
    public boolean isClosed() {
        return (state == 3) ||
            (state == 4) ||
            (state == 5) ||
            (state == 6) ||
            (state == 7);
    }

}
