package unnamed;

/**
 * Each instance builds and shows its own form straight away; the stored credentials are replaced
 * only when the right key is pressed.
 */
public class LoginForm implements ActionHandler {
   private FormScreen form;
   private TextInput loginField;
   private TextInput passwordField;

   public LoginForm(FormScreen parent) {
      this.form = new FormScreen("Позывной");
      this.form.softKeys.setLeftLabel("Назад");
      this.form.softKeys.leftKey.setListener(this);
      this.form.softKeys.setRightLabel("Сохранить");
      this.form.softKeys.rightKey.setListener(this);
      ItemList fields = new ItemList(this.form, false);
      this.form.setBody(fields);
      fields.addItem(new LabelItem("Логин"));
      this.loginField = FormScreen.createInputField("Логин", Settings.getLogin(), fields);
      this.loginField.setFocused(true);
      // numeric input
      this.loginField.constraints = 2;
      fields.addItem(new LabelItem("Пароль"));
      this.passwordField = FormScreen.createInputField("Пароль", Settings.getPassword(), fields);
      // masked password input
      this.passwordField.constraints = 65536;
      this.form.showOver(parent);
   }

   public void onCommand(Object source) {
      if(this.form.softKeys.leftKey.equals(source)) {
         this.form.parent2.activate();
      } else if(this.form.softKeys.rightKey.equals(source)) {
         Settings.setCredentials(this.loginField.getText(), this.passwordField.getText());
         this.form.parent2.activate();
      }

   }
}
