/*
 * Button carrying a value; activation first records it as LightSettingsForm's last selected item.
 */
package unnamed;

class OptionItem extends Button {
   public Object value;

   public OptionItem(String label, Object value) {
      super(label);
      this.value = value;
   }

   public void onActivate() {
	   LightSettingsForm.setLastSelected(this);
      super.onActivate();
   }
}
