package unnamed;

/**
 * Item of type 4 wrapping a scheduled task.
 */
public class LocationMessage extends Item {
    private ScheduledTask location;

    public LocationMessage(ScheduledTask location) {
        super(4);
        this.location = location;
    }

    public ScheduledTask getLocation() {
        return location;
    }
}
