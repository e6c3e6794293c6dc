package unnamed;

/**
 * Command 30, a filter change: mode 0 the sector filter text, mode 1 the tariff filter.
 */
public class SettingsItem extends Command {
    public int mode;
    public String text;
    public boolean flag;
    public double valueX;
    public double valueY;
    public double valueZ;
    public int level;

    public SettingsItem(String atext) {
        super(30);
        mode = 0;
        text = atext;
    }

    public SettingsItem(boolean aflag, double x, double y, double z, int alevel) {
        super(30);
        mode = 1;
        flag = aflag;
        valueX = x;
        valueY = y;
        valueZ = z;
        level = alevel;
    }
}
