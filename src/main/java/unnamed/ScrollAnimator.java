/*
 * Background thread that repaints animated smile images in the rows a ScrollPanel drew last. It
 * reads the panel's firstVisible, lastVisible and items as paint left them and pauses while the
 * content is being dragged. It draws only while its own screen is current and no overlay, popup,
 * transition, open input-bar menu or screen overlay is showing. For CellRow rows it repaints each
 * SmileAnimator and then redraws regions; for TileCursor rows it repaints the cursor's content.
 * The fields it reads are also written by the UI thread during paint and input.
 */
package unnamed;

class ScrollAnimator extends Thread {
    private final ComposedScreen screen;
    private final ScrollPanel panel;

    ScrollAnimator(ScrollPanel panel, ComposedScreen screen) {
        this.panel = panel;
        this.screen = screen;
    }

    public void run() {
        while (true) {
            try {
                // Each pass waits 100 ms, which sets the animation rate; an interrupt only prints
                // a trace and the pass still runs.
                sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Skip animation while the list is being dragged
            if (panel.dragStartY != -1) {
                continue;
            }
            // The range comes from the last paint; firstVisible is -1 when no row was in view, and
            // items may have shrunk since, hence the two bounds checks.
            for (int index = panel.firstVisible; index <= panel.lastVisible; ++index) {
                if (index < 0) {
                    continue;
                }
                if (index >= panel.items.size()) {
                    break;
                }

                FormItem item = (FormItem) panel.items.elementAt(index);
                // A CellRow can hold several smiles, each repainted at its own position.
                if (item instanceof CellRow) {
                    CellRow row = (CellRow) panel.items.elementAt(index);

                    for (int j = 0; j < row.smiles.size(); ++j) {
                        SmileAnimator anim = (SmileAnimator) row.smiles.elementAt(j);
                        // The same gate recurs below: draw only while this panel's screen is the
                        // current one and no overlay, popup, transition, open left, right or
                        // centre input-bar menu, or screen overlay is present.
                        if (AppContext.instance.currentScreen != null && AppContext.instance.currentScreen.equals(screen)) {
                            if (!AppContext.instance.overlayActive)
                                if (!AppContext.instance.popupActive)
                                    if (!AppContext.instance.transitionActive)
                                        if (!AppContext.instance.currentScreen.inputBar.leftOpen)
                                            if (!AppContext.instance.currentScreen.inputBar.rightOpen)
                                                if (!AppContext.instance.currentScreen.inputBar.centerOpen)
                                                    if (AppContext.instance.currentScreen.overlay == null) {
                                                        // Size comes from the animator's smile set; the
                                                        // panel rectangle is passed along with the smile's
                                                        // position.
                                                        AppContext.instance.repaintSmile(anim.x, anim.y, Smiles.smileSets[anim.smileIndex].getWidth(),
                                                                Smiles.smileSets[anim.smileIndex].getHeight(), anim, panel.x, panel.y, panel.width, panel.height);
                                                    }
                        }
                    }

                    // redrawRegions(1) runs once for each CellRow after its smiles, even when the
                    // row has no smiles.
                    if (AppContext.instance.currentScreen != null && AppContext.instance.currentScreen.equals(screen)) {
                        if (!AppContext.instance.overlayActive)
                            if (!AppContext.instance.popupActive)
                                if (!AppContext.instance.transitionActive)
                                    if (!AppContext.instance.currentScreen.inputBar.leftOpen)
                                        if (!AppContext.instance.currentScreen.inputBar.rightOpen)
                                            if (!AppContext.instance.currentScreen.inputBar.centerOpen)
                                                if (AppContext.instance.currentScreen.overlay == null)
                                                    AppContext.instance.redrawRegions(1);
                    }
                } else if (item instanceof TileCursor) {
                    TileCursor cursor = (TileCursor) panel.items.elementAt(index);
                    if (AppContext.instance.currentScreen != null && AppContext.instance.currentScreen.equals(screen)) {
                        if (!AppContext.instance.overlayActive)
                            if (!AppContext.instance.popupActive)
                                if (!AppContext.instance.transitionActive)
                                    if (!AppContext.instance.currentScreen.inputBar.leftOpen)
                                        if (!AppContext.instance.currentScreen.inputBar.rightOpen)
                                            if (!AppContext.instance.currentScreen.inputBar.centerOpen)
                                                if (AppContext.instance.currentScreen.overlay == null) {
                                                    // A TileCursor has a single smile, its content, so
                                                    // the repaint and the region redraw happen together.
                                                    AppContext.instance.repaintSmile(cursor.content.x, cursor.content.y, Smiles.smileSets[cursor.content.smileIndex].getWidth(), Smiles.smileSets[cursor.content.smileIndex].getHeight(), cursor.content, panel.x, panel.y, panel.width, panel.height);
                                                    AppContext.instance.redrawRegions(1);
                                                }
                    }
                }
            }
        }
    }
}
