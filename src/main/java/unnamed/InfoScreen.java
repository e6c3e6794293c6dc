/*
 * Builds a read-only information screen and shows it over the caller's screen. It lists the app
 * version, the platform name and model, record-store usage for orders and messages, several system
 * properties, the supported media content types and every available time zone ID. All values are
 * gathered once in the constructor, so the screen does not refresh while it is open.
 */
package unnamed;

import java.util.TimeZone;

import javax.microedition.media.Manager;

public class InfoScreen
{
    private ScrollPanel infoList;

    public InfoScreen(StackScreen parentForm)
    {
        StackScreen form = new StackScreen("Информация");
        form.setContent(infoList = new ScrollPanel(form, false));

        infoList.addItem(new FormText("\nMobile Taxi " + PlatformInfo.getVersion()));
        infoList.addItem(new FormText("Платформа: " + getPlatformName()));
        infoList.addItem(new FormText("Модель: " + PlatformInfo.getVersionNumber()));
        infoList.addItem(new FormText("Модификация: " + PlatformInfo.getVersionSuffix()));
        // Each store shows its size and its free space, separated by a single backslash.
        infoList.addItem(new FormText("Rms-заказы: " + OrdersStore.instance2.getSize() + "\\" + OrdersStore.instance2.getFreeSpace()));
        infoList.addItem(new FormText("Rms-сообщения: " + MessageStore.instance.getSize() + "\\" + MessageStore.instance.getFreeSpace()));
        infoList.addItem(new FormText("microedition.platform: " + PlatformInfo.getPlatform()));
        // A missing property is shown as [NULL]. Each property is read twice: once for the null
        // test and once for the value.
        infoList.addItem(new FormText("device.model: " + (System.getProperty("device.model") == null ? "[NULL]" : System.getProperty("device.model"))));
        infoList.addItem(new FormText("funlights.product: " + (System.getProperty("funlights.product") == null ? "[NULL]" : System.getProperty("funlights.product"))));
        infoList.addItem(new FormText("Версия FileConnection: " + (System.getProperty("microedition.io.file.FileConnection.version") == null ? "[NULL]" : System.getProperty("microedition.io.file.FileConnection.version"))));
        infoList.addItem(new FormText("MediaContents: " + getMediaContentTypes()));
        infoList.addItem(new FormText("TimeZones: " + getTimeZones()));
        form.showOver(parentForm);
    }

    /**
     * Type codes other than 1, 2 and 3 fall back to the generic J2ME name.
     */
    private String getPlatformName()
    {
        String name;
        switch(PlatformInfo.getPlatformType())
        {
            case 1:
                name = "Sony Ericsson";
                break;
            case 2:
                name = "Nokia";
                break;
            case 3:
                name = "Nokia-смартфон с Symbian OS";
                break;
            default:
                name = "Общая J2ME-платформа";
                break;
        }
        return name;
    }

    private String getMediaContentTypes()
    {
        // Passing null asks Manager for the content types of all protocols. Any exception keeps
        // the types gathered so far, which may be an empty string.
        String types = "";
        try
        {
            // Список поддерживаемых типов медиа-контента
            String[] typeList = Manager.getSupportedContentTypes(null);
            for(int i = 0; i < typeList.length; i++)
                types += typeList[i] + "\n";
        }
        catch (Exception e)
        {
            // если неудается, типы не добавяем
        }
        return types;
    }

    private String getTimeZones()
    {
        // Each time zone ID is followed by a newline, so a non-empty list also ends with one.
        String items = "";
        String[] ids = TimeZone.getAvailableIDs();
        for(int i = 0; i < ids.length; i++)
            items += ids[i] + "\n";
        return items;
    }
}
