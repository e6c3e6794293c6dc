package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen built from a title bar, a content pane, a command bar and an optional popup; key and
 * pointer input goes to the popup first, then to an open command bar menu, then to the content.
 */
public class ComposedScreen extends UiComponent {
    public String name = null;
    public MainCanvas host = null;
    private ContentPane content = null;
    public TitleBar topBar = null;
    public CommandBar inputBar = null;
    public ComposedScreen backScreen = null;
    public ComposedScreen forwardScreen = null;
    public boolean painted = false;
    public Popup overlay = null;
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

    public ComposedScreen(MainCanvas host) {
        this.host = host;
    }

    public void invalidate() {
        // Repaints only while this screen is the one shown, so updates to hidden screens cost
        // nothing.
        if (this.equals(MainCanvas.instance.currentScreen)) {
            MainCanvas.instance.refresh();
        }
    }

    public void paint(Graphics g) {
        this.paint(g, 0, 0);
    }

    public void paint(Graphics g, int paintX, int paintY) {
        // With a popup shown, the screen underneath is painted once and then left alone; without
        // one it is repainted on every call.
        if (this.overlay != null && !this.painted || this.overlay == null) {
            // Bars are resized to the host width only when it differs, so the first paint after a
            // width change lays them out again.
            if (this.topBar != null && this.topBar.getWidth() != this.host.width) {
                this.topBar.setPosition(0, 0);
                this.topBar.setSize(this.host.width, 0);
            }

            if (this.inputBar != null && CommandBar.getWidth() != this.host.width) {
                // The command bar sits at the bottom, so its y is the host height minus its own
                // height.
                this.inputBar.setPosition(0, this.host.height - this.inputBar.getHeight());
                this.inputBar.setSize(this.host.width, this.inputBar.getHeight());
            }

            // Order matters: content first, then the bars on top, so the bars are never hidden by
            // content.
            if (this.content != null) {
                this.content.paintContent(g, paintX, paintY);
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

    public void releaseResources() {
        if (this.content != null) {
            this.content.releaseResources();
        }

        if (this.inputBar != null) {
            this.inputBar.releaseResources();
        }

        if (this.topBar != null) {
            this.topBar.releaseResources();
        }

    }

    protected void keyPressed(int keyCode) {
        // A shown popup takes every key; nothing else on the screen sees it.
        if (this.overlay != null) {
            this.overlay.keyPressed(keyCode);
        } else {
            KeyAction action;
            if (this.keyActions != null) {
                this.keyActionEnumerator = this.keyActions.elements();

                // only the first action bound to this key is run
                while(this.keyActionEnumerator.hasMoreElements()) {
                    action = (KeyAction)this.keyActionEnumerator.nextElement();
                    if (action.keyCode == keyCode) {
                        action.execute();
                        if (action.consumesKey) {
                            return;
                        }
                        break;
                    }
                }
            }

            if (MainCanvas.translateKey(keyCode) == 1000001) {
                // The left soft key works when its menu is already open (to close it) or when
                // nothing else on the bar is open or pressed.
                if ((this.inputBar.leftMenuOpen || !this.inputBar.leftMenuOpen && !this.inputBar.rightMenuOpen && !this.inputBar.centerPressed) && this.inputBar.leftCommand != null) {
                    // The command runs only on opening; the second press only closes the menu.
                    if (!this.inputBar.leftMenuOpen) {
                        this.inputBar.leftCommand.execute();
                    }

                    // Only a command with entries keeps a menu open; an empty one just runs.
                    if (!this.inputBar.leftCommand.isEmpty()) {
                        this.inputBar.setLeftMenuOpen(!this.inputBar.leftMenuOpen);
                    }
                }
            } else if (MainCanvas.translateKey(keyCode) == 1000002) {
                if ((this.inputBar.rightMenuOpen || !this.inputBar.leftMenuOpen && !this.inputBar.rightMenuOpen && !this.inputBar.centerPressed) && this.inputBar.rightCommand != null) {
                    if (!this.inputBar.rightMenuOpen) {
                        this.inputBar.rightCommand.execute();
                    }

                    if (!this.inputBar.rightCommand.isEmpty()) {
                        this.inputBar.setRightMenuOpen(!this.inputBar.rightMenuOpen);
                    }
                }
            } else if (MainCanvas.translateKey(keyCode) == 8 && this.inputBar != null && this.inputBar.centerCommand != null && !this.inputBar.leftMenuOpen && !this.inputBar.rightMenuOpen) {
                if (!this.inputBar.leftMenuOpen && !this.inputBar.rightMenuOpen && !this.inputBar.centerPressed) {
                    if (this.inputBar.centerCommand != null) {
                        this.inputBar.centerCommand.execute();
                    }
                    this.inputBar.setCenterPressed(true);
                    this.content.keyPressed(keyCode);
                    this.content.handleKeyUp(keyCode);
                }
            } else if (MainCanvas.translateKey(keyCode) == 1000002) {
                if (this.backScreen != null) {
                    this.host.showScreen(this.backScreen);
                }
            } else if (this.inputBar != null && (this.inputBar.leftMenuOpen || this.inputBar.rightMenuOpen)) {
                this.inputBar.keyPressed(keyCode);
            } else {
                this.content.keyPressed(keyCode);
            }
        }

    }

    protected boolean handleKeyUp(int keyCode) {
        boolean handled = false;
        // The pending action runs on every key release, even when a popup is shown.
        if (this.pendingKeyAction != null) {
            this.pendingKeyAction.keyCode = keyCode;
            this.pendingKeyAction.execute();
        }

        if (this.overlay != null) {
            return this.overlay.handleKeyUp(keyCode);
        } else {
            if (MainCanvas.translateKey(keyCode) == 1000001) {
                // A menu with entries stays open after release; an empty command closes it at
                // once.
                if (this.inputBar.leftCommand != null && this.inputBar.leftCommand.isEmpty()) {
                    this.inputBar.setLeftMenuOpen(false);
                    handled = true;
                }
            } else if (MainCanvas.translateKey(keyCode) == 1000002) {
                if (this.inputBar.rightCommand != null && this.inputBar.rightCommand.isEmpty()) {
                    this.inputBar.setRightMenuOpen(false);
                    handled = true;
                }
            } else if (MainCanvas.translateKey(keyCode) == 8 && this.inputBar != null && this.inputBar.centerCommand != null && !this.inputBar.leftMenuOpen && !this.inputBar.rightMenuOpen) {
                // Releasing the center key clears the pressed state set in keyPressed.
                this.inputBar.setCenterPressed(false);
            } else if (this.inputBar != null && (this.inputBar.leftMenuOpen || this.inputBar.rightMenuOpen)) {
                handled = this.inputBar.handleKeyUp(keyCode) | handled;
            } else {
                handled = this.content.handleKeyUp(keyCode) | handled;
            }

            return handled;
        }
    }

    protected void keyRepeated(int keyCode) {
        if (this.overlay != null) {
            this.overlay.keyRepeated(keyCode);
        } else {
            if (this.inputBar != null && (this.inputBar.leftMenuOpen || this.inputBar.rightMenuOpen)) {
                this.inputBar.keyRepeated(keyCode);
            } else {
                this.content.keyRepeated(keyCode);
            }

        }
    }

    protected boolean isPointerOnBackground(int x, int y) {
        if (this.overlay != null) {
            return this.overlay.isPointerOnBackground(x, y);
        }
        // While a bar menu is open or the center is pressed, only the command bar decides.
        if (this.inputBar != null && (this.inputBar.leftMenuOpen || this.inputBar.rightMenuOpen || this.inputBar.centerPressed)) {
            return this.inputBar.isPointerOnBackground(x, y);
        }
        boolean notHandled = !this.content.isPointerOnBackground(x, y);
        if (this.topBar != null) {
            notHandled = notHandled && !this.topBar.isPointerOnBackground(x, y);
        }
        // True when the content or the top bar reports the point as background.
        return !notHandled;
    }

    protected void pointerPressed(int x, int y) {
        this.pointerDown = true;
        if (this.overlay != null) {
            this.overlay.pointerPressed(x, y);
        } else if (this.inputBar == null || x < CommandBar.getX() || y < CommandBar.getY() || x >= CommandBar.getX() + CommandBar.getWidth() || y >= CommandBar.getY() + this.inputBar.getHeight()) {
            if (this.inputBar != null && (this.inputBar.leftMenuOpen || this.inputBar.rightMenuOpen)) {
                this.inputBar.pointerPressed(x, y);
            } else if (this.topBar != null && x >= this.topBar.getX() && y >= this.topBar.getY() && x < this.topBar.getX() + this.topBar.getWidth() && y < this.topBar.getY() + this.topBar.getHeight()) {
                this.topBar.pointerPressed(x, y);
            } else {
                this.content.pointerPressed(x, y);
            }

        } else if (this.inputBar.isLeftButton(x - CommandBar.getX())) {
            // tap on the command bar's left button
            if ((this.inputBar.leftMenuOpen || !this.inputBar.leftMenuOpen && !this.inputBar.rightMenuOpen && !this.inputBar.centerPressed) && this.inputBar.leftCommand != null) {
                if (!this.inputBar.leftMenuOpen) {
                    this.inputBar.leftCommand.execute();
                }

                this.inputBar.setLeftMenuOpen(!this.inputBar.leftMenuOpen);
            }
        } else if (this.inputBar.isRightButton(x - CommandBar.getX())) {
            if ((this.inputBar.rightMenuOpen || !this.inputBar.leftMenuOpen && !this.inputBar.rightMenuOpen && !this.inputBar.centerPressed) && this.inputBar.rightCommand != null) {
                if (!this.inputBar.rightMenuOpen) {
                    this.inputBar.rightCommand.execute();
                }

                this.inputBar.setRightMenuOpen(!this.inputBar.rightMenuOpen);
            }
        } else if ((this.inputBar.centerPressed || !this.inputBar.leftMenuOpen && !this.inputBar.rightMenuOpen && !this.inputBar.centerPressed) && this.inputBar.centerCommand != null) {
            this.inputBar.centerCommand.execute();
            this.inputBar.setCenterPressed(true);
            this.content.keyPressed(((Canvas)MainCanvas.instance).getKeyCode(8));
            this.content.handleKeyUp(((Canvas)MainCanvas.instance).getKeyCode(8));
        }

    }

    protected void handlePointerUp(int x, int y, boolean cancelled) {
        this.pointerDown = false;
        // A cancelled release skips the popup and the bar and only resets the top bar and the
        // content.
        if (!cancelled) {
            if (this.overlay != null) {
                this.overlay.pointerReleased(x, y);
                return;
            }

            if (this.inputBar != null && (this.inputBar.leftMenuOpen || this.inputBar.rightMenuOpen || this.inputBar.centerPressed)) {
                // Release after a tap closes an empty menu, or clears the center press; a menu
                // with entries gets the release.
                if (this.inputBar.leftMenuOpen && (this.inputBar.leftCommand == null || this.inputBar.leftCommand.isEmpty())) {
                    this.inputBar.setLeftMenuOpen(false);
                } else if (this.inputBar.rightMenuOpen && (this.inputBar.rightCommand == null || this.inputBar.rightCommand.isEmpty())) {
                    this.inputBar.setRightMenuOpen(false);
                } else if (this.inputBar.centerPressed) {
                    this.inputBar.setCenterPressed(false);
                } else {
                    this.inputBar.pointerReleased(x, y);
                }

                return;
            }
        }

        if (this.topBar != null) {
            this.topBar.handlePointerUp(x, y, cancelled);
        }

        this.content.handlePointerUp(x, y, cancelled);
    }

    public void setContent(ContentPane content) {
        if (this.content != null) {
            // The old content's resources are released before it is replaced.
            this.content.releaseResources();
        }

        this.content = content;
        this.content.parent = this;
        this.content.applyStyle(this.host.style);
        this.layoutChildren();
    }

    public void setInputBar(CommandBar inputBar) {
        this.inputBar = inputBar;
        if (this.inputBar != null) {
            ((UiComponent) this.inputBar).parent = this;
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
        // The content fills the host width and the height left between the bars; e.g. host 320
        // high, top bar 30, command bar 40 gives content 250 high at y 30.
        if (this.content != null) {
            if (this.content.getWidth() != this.host.width || this.content.getHeight() != this.host.height - (this.topBar != null ? this.topBar.getHeight() : 0) - (this.inputBar != null ? this.inputBar.getHeight() : 0)) {
                this.content.setSize(this.host.width, this.host.height - (this.topBar != null ? this.topBar.getHeight() : 0) - (this.inputBar != null ? this.inputBar.getHeight() : 0));
                this.content.setPosition(0, this.topBar != null ? this.topBar.getHeight() : 0);
            }

        }
    }
}
