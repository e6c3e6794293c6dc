/*
 * Loads a binary theme into the static colour fields of the widget classes. loadSettings reads an
 * optional header, then a fixed sequence of big-endian ints, assigning each one to a field in turn
 * and discarding unused slots with skipInts, so the order of statements is the stream format.
 * Fields keep whatever values were set before a read stops early.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;

public class Theme {
   public static Font defaultFont = Font.getDefaultFont();
   /**
    * Pixel spacing; InputBar uses it around its labels and in its height.
    */
   public static int padding = 3;
   public static int scrollBarWidth = 15;
   public static int formatVersion;
   public static String appTitle;
   public static String appVendor;
   /** Counts theme loads, so screens drop images cached in the colours of an earlier theme. */
   public static int loadCount;

   /**
    * Opens the named classpath resource and reads it with loadSettings.
    */
   public static void loadResource(String path) throws IOException {
      loadSettings(new DataInputStream(Theme.class.getResourceAsStream(path)));
   }

   /**
    * The body is 166 ints, or 664 bytes. A shorter stream makes readInt throw EOFException,
    * leaving earlier fields already changed.
    */
   public static void loadSettings(DataInputStream in) throws IOException {
      // Incremented before any read, so it also changes when loading throws.
      ++loadCount;
      // optional header: marker char, version and two strings
      if(in.available() > 700 && in.readChar() == 175) {
         formatVersion = in.readChar();
         appTitle = in.readUTF();
         appVendor = in.readUTF();
      }

      // Each readInt takes the next 4 bytes, so adding or removing a read shifts every colour
      // after it.
      Button.raisedLightEdge = in.readInt();
      Button.raisedOuterEdge = in.readInt();
      Button.raisedInnerEdge = in.readInt();
      Button.raisedShadowLine = in.readInt();
      Button.raisedFillTop = in.readInt();
      Button.raisedFillBottom = in.readInt();
      Button.textColor = in.readInt();
      Button.textShadowColor = in.readInt();
      Button.pressedLightLine = in.readInt();
      Button.pressedOuterEdge = in.readInt();
      Button.pressedShadowLine = in.readInt();
      Button.pressedFillTop = in.readInt();
      Button.pressedFillMid = in.readInt();
      Button.pressedFillLow = in.readInt();
      Button.pressedFillBottom = in.readInt();
      Button.focusOuterEdge = in.readInt();
      Button.focusInnerEdge = in.readInt();
      Button.armedFillTop = in.readInt();
      Button.armedFillBottom = in.readInt();
      Button.disabledFill = in.readInt();
      // Skipped slots keep the offsets of later fields fixed even though nothing here uses them.
      skipInts(in, 5);
      CheckBox.highlightedTextColor = in.readInt();
      skipInts(in, 3);
      CheckBox.focusOuterEdge = in.readInt();
      CheckBox.focusInnerEdge = in.readInt();
      skipInts(in, 8);
      InputField.colorText = in.readInt();
      skipInts(in, 1);
      InputField.colorBorder = in.readInt();
      InputField.colorFocusFill = in.readInt();
      InputField.colorFocusBorder = in.readInt();
      InputField.colorFocusInner = in.readInt();
      VolumeSlider.colorTrackLight = in.readInt();
      VolumeSlider.colorTrackDark = in.readInt();
      VolumeSlider.colorFrameTop = in.readInt();
      VolumeSlider.colorFrameBottom = in.readInt();
      VolumeSlider.colorInnerTop = in.readInt();
      VolumeSlider.colorInnerBottom = in.readInt();
      VolumeSlider.colorFillTop = in.readInt();
      VolumeSlider.colorFillBottom = in.readInt();
      VolumeSlider.colorLabel = in.readInt();
      VolumeSlider.colorShadowText = in.readInt();
      VolumeSlider.colorHighlightTop = in.readInt();
      VolumeSlider.colorBorderTop = in.readInt();
      VolumeSlider.colorBorderBottom = in.readInt();
      VolumeSlider.colorStepStart = in.readInt();
      VolumeSlider.colorStepMid = in.readInt();
      VolumeSlider.colorStepEnd = in.readInt();
      VolumeSlider.colorStepGlow = in.readInt();
      VolumeSlider.colorFocusBorder = in.readInt();
      VolumeSlider.colorFocusInner = in.readInt();
      skipInts(in, 23);
      TopBar.colorTopLight = in.readInt();
      TopBar.colorTopDark = in.readInt();
      TopBar.colorBottomLine = in.readInt();
      TopBar.colorBottomShadow = in.readInt();
      TopBar.colorText = in.readInt();
      TopBar.colorTextHighlight = in.readInt();
      FormText.colorText = in.readInt();
      FormText.colorWhite = in.readInt();
      FormText.colorSelected = in.readInt();
      FormText.colorBackground = in.readInt();
      FormText.colorFocusBorder = in.readInt();
      FormText.colorFocusInner = in.readInt();
      ScrollList.highlightTextColor = in.readInt();
      ScrollList.backgroundColor = in.readInt();
      ScrollList.dividerColor = in.readInt();
      ScrollList.selectionStartColor = in.readInt();
      ScrollList.selectionEndColor = in.readInt();
      ScrollList.selectionLineColor = in.readInt();
      ScrollList.selectionBottomColor = in.readInt();
      ScrollList.altRowColorStart = in.readInt();
      ScrollList.altRowColorEnd = in.readInt();
      ScrollList.scrollTrackColor = in.readInt();
      ScrollList.scrollThumbStartColor = in.readInt();
      ScrollList.scrollThumbEndColor = in.readInt();
      ScrollList.scrollBorderColor = in.readInt();
      ScrollList.scrollLineColor = in.readInt();
      ScrollList.scrollGripColor = in.readInt();
      skipInts(in, 1);
      ScrollPanel.colorWhite = in.readInt();
      skipInts(in, 7);
      ScrollPanel.colorTrack = in.readInt();
      ScrollPanel.colorThumbFill = in.readInt();
      ScrollPanel.colorThumbBorder = in.readInt();
      ScrollPanel.colorOutline = in.readInt();
      ScrollPanel.colorGripDark = in.readInt();
      ScrollPanel.colorGripFill = in.readInt();
      skipInts(in, 23);
      ChoiceItem.colorText = in.readInt();
      skipInts(in, 3);
      ChoiceItem.focusOuter = in.readInt();
      ChoiceItem.focusInner = in.readInt();
      skipInts(in, 2);
      // The last six ints, the 161st to 166th, are InputBar's colours.
      InputBar.borderColorTop = in.readInt();
      InputBar.borderColorBottom = in.readInt();
      InputBar.fillColor = in.readInt();
      InputBar.gradientColor = in.readInt();
      InputBar.textColor = in.readInt();
      InputBar.shadowColor = in.readInt();
   }

   /**
    * Reads and discards count ints, 4 * count bytes; a count of zero or less reads nothing.
    */
   private static void skipInts(DataInputStream in, int count) throws IOException {
      for(int index = 0; index < count; ++index) {
         in.readInt();
      }

   }
}
