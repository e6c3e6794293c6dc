/*
 * Builds a new form on each use for editing the call sign: a numeric login field and a masked
 * password field, both prefilled from SettingsStore. The form is shown over the parent at once.
 * Back returns without saving. Save stores both texts through SettingsStore.saveLogin and then
 * returns.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public class LoginForm implements CommandListener {
   private StackScreen form;
   private InputField loginField;
   private InputField passwordField;

   /**
    * The constructor also shows the form, so creating the object is enough to open it.
    */
   public LoginForm(StackScreen parent) {
      this.form = new StackScreen("Позывной");
      this.form.inputBar.setLeftText("Назад");
      this.form.inputBar.leftItem.setListener(this);
      this.form.inputBar.setRightText("Сохранить");
      this.form.inputBar.rightItem.setListener(this);
      ScrollPanel fields = new ScrollPanel(this.form, false);
      this.form.setContent(fields);
      fields.addItem(new FormText("Логин"));
      this.loginField = StackScreen.createInputField("Логин", SettingsStore.getLoginUser(), fields);
      this.loginField.setFocused(true);
      // numeric input
      this.loginField.constraints = TextField.NUMERIC;
      fields.addItem(new FormText("Пароль"));
      this.passwordField = StackScreen.createInputField("Пароль", SettingsStore.getLoginPassword(), fields);
      // masked password input
      this.passwordField.constraints = TextField.PASSWORD;
      this.form.showOver(parent);
   }

   public void onCommand(Object source) {
      if(this.form.inputBar.leftItem.equals(source)) {
         this.form.parentScreen.activate();
      } else if(this.form.inputBar.rightItem.equals(source)) {
         SettingsStore.saveLogin(this.loginField.getText(), this.passwordField.getText());
         this.form.parentScreen.activate();
      }

   }
}
