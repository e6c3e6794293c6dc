/*
 * Shows a static contacts screen over the given parent, with a logo image followed by two text
 * lines.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ContactsForm {

	public ContactsForm(StackScreen parent) {
		StackScreen screen = new StackScreen("Контакты");
		ScrollPanel itemList = new ScrollPanel(screen, false);
		screen.setContent(itemList);
		FormText logo = new FormText("");
		// If the logo cannot be loaded, the item is still added with empty text and no icon.
		try {
			logo.icon = Image.createImage("/Logo.png");
		} catch (Exception err) {
		}
		itemList.addItem(logo);
		itemList.addItem(new FormText("Компания разработчик - Example Soft."));
		itemList.addItem(new FormText("info@developer.example"));
		screen.showOver(parent);
	}

}
