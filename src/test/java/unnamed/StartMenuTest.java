package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartMenuTest {
    @Test
    public void startMenuShowsWithItsSoftKeys() {
        Emu.startMenu();
        assertEquals("Выход", Emu.leftLabel());
        assertEquals("Вход", Emu.selectedText(((MenuScreen) Emu.screen()).itemList));
    }
}
