/*
 * Builds a full screen from a content widget, an optional title bar on top and an optional command
 * bar at the bottom, and lays out, paints and routes input to them. Key and pointer events go
 * first to an overlay if one is set, then to the command bar's left, right or centre buttons, and
 * otherwise to the content or title bar. setContent, setTopBar and setInputBar each re-run the
 * layout so the content fills the height left between the bars. Repaint requests reach the host
 * only while this screen is its current one.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ComposedScreen extends Element {
    public String name = null;
    public AppContext host = null;
    private Widget content = null;
    public TitleBar topBar = null;
    public InputBar inputBar = null;
    public ComposedScreen backScreen = null;
    public ComposedScreen forwardScreen = null;
    public boolean painted = false;
    public Overlay overlay = null;
    public long startTime = System.currentTimeMillis();
    public int frameDelay = 500;
    public boolean needsRepaint = false;
    public Hashtable keyActions;
    public KeyAction pendingKeyAction = null;
    public Enumeration keyActionEnumerator;
    public Layer topLayer = null;
    public Layer bottomLayer = null;
    public Layer extraLayer = null;
    public boolean ready = false;
    public boolean pointerDown = false;
    /**
     * Snapshot of Theme.loadCount; paint compares it with the live count to notice a theme reload
     * since the last check.
     */
    private int themeLoads = Theme.loadCount;

    public ComposedScreen(AppContext host) {
        this.host = host;
    }

    public void invalidate() {
        // Hidden screens never trigger a refresh; only the host's current screen does.
        if (this.equals(AppContext.instance.currentScreen)) {
            AppContext.instance.refresh();
        }
    }

    public void paint(Graphics g) {
        this.paint(g, 0, 0);
    }

    public void paint(Graphics g, int paintX, int paintY) {
        // Without an overlay every call paints; with one, painting happens only while painted is
        // still false, and nothing here resets it.
        if (this.overlay != null && !this.painted || this.overlay == null) {
            // Row and label images cached in an earlier theme's colours are dropped.
            if (this.themeLoads != Theme.loadCount) {
                this.themeLoads = Theme.loadCount;
                if (this.content != null) {
                    this.content.release();
                }
                if (this.inputBar != null) {
                    this.inputBar.reset();
                }
            }
            // The title bar is passed height 0 and keeps full host width.
            if (this.topBar != null && this.topBar.getWidth() != this.host.width) {
                this.topBar.setPosition(0, 0);
                this.topBar.setSize(this.host.width, 0);
            }

            // Pins the bar to the bottom edge, e.g. host height 320 and bar height 40 give y =
            // 280.
            if (this.inputBar != null && InputBar.getWidth() != this.host.width) {
                this.inputBar.setPosition(0, this.host.height - this.inputBar.getHeight());
                this.inputBar.setSize(this.host.width, this.inputBar.getHeight());
            }

            // Draw order: content first, then title bar, bottom layer and command bar over it.
            if (this.content != null) {
                this.content.paint(g, paintX, paintY);
            }

            if (this.topBar != null) {
                this.topBar.paint(g, paintX, paintY);
            }

            if (this.bottomLayer != null) {
                this.bottomLayer.paint(g, paintX, paintY);
            }

            if (this.inputBar != null) {
                this.inputBar.paint(g, paintX, paintY);
            }

            this.painted = true;
        }

    }

    /**
     * Called by the host when another screen replaces this one.
     */
    public void onHide() {
    }

    public void releaseResources() {
        if (this.content != null) {
            this.content.release();
        }

        if (this.inputBar != null) {
            this.inputBar.reset();
        }

        if (this.topBar != null) {
            this.topBar.releaseResources();
        }

    }

    protected void keyPressed(int keyCode) {
        if (this.overlay != null) {
            this.overlay.keyPressed(keyCode);
        } else {
            KeyAction action;
            if (this.keyActions != null) {
                // Hashtable order is unspecified, so with several bindings the one found first is
                // not predictable.
                this.keyActionEnumerator = this.keyActions.elements();

                // only the first action bound to this key is run
                while(this.keyActionEnumerator.hasMoreElements()) {
                    action = (KeyAction)this.keyActionEnumerator.nextElement();
                    // If the action is still active after running, the key is consumed; otherwise
                    // the default handling below also runs.
                    if (action.keyCode == keyCode) {
                        action.onEvent();
                        if (action.active) {
                            return;
                        }
                        break;
                    }
                }
            }

            if (AppContext.translateKey(keyCode) == 1000001) {
                // Acts when the left menu is open or no menu is open at all. onActivate runs only
                // when opening, and an empty item fires its activation without opening a menu.
                if (this.inputBar != null && (this.inputBar.leftOpen || !this.inputBar.leftOpen && !this.inputBar.rightOpen && !this.inputBar.centerOpen) && this.inputBar.leftItem != null) {
                    if (!this.inputBar.leftOpen) {
                        this.inputBar.leftItem.onActivate();
                    }

                    if (!this.inputBar.leftItem.isEmpty()) {
                        this.inputBar.setLeftOpen(!this.inputBar.leftOpen);
                    }
                }
            } else if (AppContext.translateKey(keyCode) == 1000002) {
                if (this.inputBar != null && (this.inputBar.rightOpen || !this.inputBar.leftOpen && !this.inputBar.rightOpen && !this.inputBar.centerOpen) && this.inputBar.rightItem != null) {
                    if (!this.inputBar.rightOpen) {
                        this.inputBar.rightItem.onActivate();
                    }

                    if (!this.inputBar.rightItem.isEmpty()) {
                        this.inputBar.setRightOpen(!this.inputBar.rightOpen);
                    }
                }
            } else if (AppContext.translateKey(keyCode) == Canvas.FIRE && this.inputBar != null && this.inputBar.centerItem != null && !this.inputBar.leftOpen && !this.inputBar.rightOpen) {
                // Does nothing if the centre is already open. Otherwise the content also gets a
                // synthetic press and release, so content must have been set.
                if (!this.inputBar.leftOpen && !this.inputBar.rightOpen && !this.inputBar.centerOpen) {
                    if (this.inputBar.centerItem != null) {
                        this.inputBar.centerItem.onActivate();
                    }
                    this.inputBar.setCenterOpen(true);
                    this.content.keyPressed(keyCode);
                    this.content.keyReleased(keyCode);
                }
            } else if (AppContext.translateKey(keyCode) == 1000003) {
                // Ignored when no backScreen is set.
                if (this.backScreen != null) {
                    this.host.show(this.backScreen);
                }
            } else if (this.inputBar != null && (this.inputBar.leftOpen || this.inputBar.rightOpen)) {
                // While a side menu is open, every other key goes to the command bar instead of
                // the content.
                this.inputBar.keyPressed(keyCode);
            } else {
                this.content.keyPressed(keyCode);
            }
        }

    }

    protected boolean handleKeyUp(int keyCode) {
        boolean handled = false;
        // The released key code is written into the pending action and it runs before any routing,
        // even when an overlay is set.
        if (this.pendingKeyAction != null) {
            this.pendingKeyAction.keyCode = keyCode;
            this.pendingKeyAction.onEvent();
        }

        if (this.overlay != null) {
            return this.overlay.consumesKey(keyCode);
        } else {
            if (AppContext.translateKey(keyCode) == 1000001) {
                // Mirrors keyPressed: a side menu closes on release only if its item is empty, so
                // a non-empty item's menu stays open.
                if (this.inputBar != null && this.inputBar.leftItem != null && this.inputBar.leftItem.isEmpty()) {
                    this.inputBar.setLeftOpen(false);
                    handled = true;
                }
            } else if (AppContext.translateKey(keyCode) == 1000002) {
                if (this.inputBar != null && this.inputBar.rightItem != null && this.inputBar.rightItem.isEmpty()) {
                    this.inputBar.setRightOpen(false);
                    handled = true;
                }
            } else if (AppContext.translateKey(keyCode) == Canvas.FIRE && this.inputBar != null && this.inputBar.centerItem != null && !this.inputBar.leftOpen && !this.inputBar.rightOpen) {
                // Closes the centre button but leaves handled false.
                this.inputBar.setCenterOpen(false);
            } else if (this.inputBar != null && (this.inputBar.leftOpen || this.inputBar.rightOpen)) {
                // Bitwise | makes the bar's handler run whatever handled already holds.
                handled = this.inputBar.handleKey(keyCode) | handled;
            } else {
                handled = this.content.keyReleased(keyCode) | handled;
            }

            return handled;
        }
    }

    protected void keyRepeated(int keyCode) {
        if (this.overlay != null) {
            this.overlay.keyRepeated(keyCode);
        } else {
            // Same routing as keyPressed without the button keys: open side menu, else content.
            if (this.inputBar != null && (this.inputBar.leftOpen || this.inputBar.rightOpen)) {
                this.inputBar.keyRepeated(keyCode);
            } else {
                this.content.keyRepeated(keyCode);
            }

        }
    }

    protected boolean pointerDragged(int x, int y) {
        if (this.overlay != null) {
            return this.overlay.onDrag(x, y);
        }
        // Any open command-bar menu, centre included, takes drags before content and title bar.
        if (this.inputBar != null && (this.inputBar.leftOpen || this.inputBar.rightOpen || this.inputBar.centerOpen)) {
            return this.inputBar.handlePointerDrag(x, y);
        }
        boolean notHandled = !this.content.pointerDragged(x, y);
        if (this.topBar != null) {
            // Because of &&, the title bar is asked only when the content did not take the drag;
            // the result is true if either did.
            notHandled = notHandled && !this.topBar.consumesDrag(x, y);
        }
        return !notHandled;
    }

    protected void pointerPressed(int x, int y) {
        this.pointerDown = true;
        if (this.overlay != null) {
            this.overlay.pointerPressed(x, y);
        } else if (this.inputBar == null || x < InputBar.getX() || y < InputBar.getY() || x >= InputBar.getX() + InputBar.getWidth() || y >= InputBar.getY() + this.inputBar.getHeight()) {
            // An open side menu still receives taps outside the bar.
            if (this.inputBar != null && (this.inputBar.leftOpen || this.inputBar.rightOpen)) {
                this.inputBar.pointerPressed(x, y);
            } else if (this.topBar != null && x >= this.topBar.getX() && y >= this.topBar.getY() && x < this.topBar.getX() + this.topBar.getWidth() && y < this.topBar.getY() + this.topBar.getHeight()) {
                this.topBar.pointerPressed(x, y);
            } else {
                this.content.pointerPressed(x, y);
            }

        } else if (this.inputBar.isLeftHalf(x - InputBar.getX())) {
            // tap on the command bar's left button
            if ((this.inputBar.leftOpen || !this.inputBar.leftOpen && !this.inputBar.rightOpen && !this.inputBar.centerOpen) && this.inputBar.leftItem != null) {
                if (!this.inputBar.leftOpen) {
                    this.inputBar.leftItem.onActivate();
                }

                // Unlike the key path, a tap toggles the menu even for an empty item.
                this.inputBar.setLeftOpen(!this.inputBar.leftOpen);
            }
        } else if (this.inputBar.isRightHalf(x - InputBar.getX())) {
            if ((this.inputBar.rightOpen || !this.inputBar.leftOpen && !this.inputBar.rightOpen && !this.inputBar.centerOpen) && this.inputBar.rightItem != null) {
                if (!this.inputBar.rightOpen) {
                    this.inputBar.rightItem.onActivate();
                }

                this.inputBar.setRightOpen(!this.inputBar.rightOpen);
            }
        } else if ((this.inputBar.centerOpen || !this.inputBar.leftOpen && !this.inputBar.rightOpen && !this.inputBar.centerOpen) && this.inputBar.centerItem != null) {
            this.inputBar.centerItem.onActivate();
            this.inputBar.setCenterOpen(true);
            this.content.keyPressed(AppContext.instance.getKeyCode(Canvas.FIRE));
            this.content.keyReleased(AppContext.instance.getKeyCode(Canvas.FIRE));
        }

    }

    protected void handlePointerUp(int x, int y, boolean cancelled) {
        this.pointerDown = false;
        // A cancelled release skips overlay and command bar and goes straight to title bar and
        // content with the flag.
        if (!cancelled) {
            if (this.overlay != null) {
                this.overlay.pointerReleased(x, y);
                return;
            }

            // With a menu open the release closes an empty side menu or the centre, else goes to
            // the bar, and never reaches the content.
            if (this.inputBar != null && (this.inputBar.leftOpen || this.inputBar.rightOpen || this.inputBar.centerOpen)) {
                if (this.inputBar.leftOpen && (this.inputBar.leftItem == null || this.inputBar.leftItem.isEmpty())) {
                    this.inputBar.setLeftOpen(false);
                } else if (this.inputBar.rightOpen && (this.inputBar.rightItem == null || this.inputBar.rightItem.isEmpty())) {
                    this.inputBar.setRightOpen(false);
                } else if (this.inputBar.centerOpen) {
                    this.inputBar.setCenterOpen(false);
                } else {
                    this.inputBar.pointerReleased(x, y);
                }

                return;
            }
        }

        if (this.topBar != null) {
            this.topBar.handlePointerUp(x, y, cancelled);
        }

        this.content.pointerReleased(x, y, cancelled);
    }

    /**
     * The argument must be non-null; the old content's cached resources are released before
     * replacing it.
     */
    public void setContent(Widget content) {
        if (this.content != null) {
            this.content.release();
        }

        this.content = content;
        this.content.parent = this;
        this.content.setWideScrollBars(this.host.wideScrollBars);
        this.layoutChildren();
    }

    /**
     * Null removes the command bar; unlike setTopBar this also requests a repaint.
     */
    public void setInputBar(InputBar inputBar) {
        this.inputBar = inputBar;
        if (this.inputBar != null) {
            this.inputBar.parent = this;
        }

        this.layoutChildren();
        this.invalidate();
    }

    public void setTopBar(TitleBar topBar) {
        this.topBar = topBar;
        this.layoutChildren();
    }

    // fit the content between the top bar and the command bar
    private void layoutChildren() {
        if (this.content != null) {
            // Host 240x320 with a 30 px title bar and a 40 px command bar gives content 240x250 at
            // y = 30; size and position change only when the size differs.
            if (this.content.getWidth() != this.host.width || this.content.getHeight() != this.host.height - (this.topBar != null ? this.topBar.getHeight() : 0) - (this.inputBar != null ? this.inputBar.getHeight() : 0)) {
                this.content.setSize(this.host.width, this.host.height - (this.topBar != null ? this.topBar.getHeight() : 0) - (this.inputBar != null ? this.inputBar.getHeight() : 0));
                this.content.setPosition(0, this.topBar != null ? this.topBar.getHeight() : 0);
            }

        }
    }
}
