/*
 * Full-screen canvas menu that draws a fixed title bar, then a welcome line, an optional logo and
 * one row per MenuCommand, and passes the chosen command to the host. Title bar and rows are
 * rendered into off-screen images cached by width; each paint copies them and redraws only the
 * selected row in highlight colors. selectedIndex and scrollY are shared by paint, the move
 * methods and fitsRow: a move changes the selection when the target row is fully visible,
 * otherwise it scrolls by one row. Missing image resources leave the icon or logo out.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu extends Canvas {
    private final Portal host;
    private final MenuCommand[] items;
    private final int titleHeight;
    private final int originY;
    private int selectedIndex;
    /**
     * Vertical shift applied by paint through translate; it stays at or below 0, since moveDown
     * subtracts rowHeight and moveUp clamps at 0.
     */
    private int scrollY;
    private final Font titleFont;
    private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private final int rowHeight;
    private final int textColor;
    private final int selectedTextColor;
    private final int rowFillColor;
    private final int rowBorderColor;
    /**
     * Height of the icon strip, used as the side of each square icon; 0 when the strip failed to
     * load.
     */
    private int iconSize;
    private Image iconImage; // icon strip
    private Image titleBarImage; // baked title bar
    private Image menuBuffer; // cached menu items buffer
    private final Image logoImage;

    /**
     * Any load failure gives null, and the drawing steps check for null, so a missing resource
     * just leaves that image out.
     */
    private static Image loadImage(String resourcePath) {
        try {
            return Image.createImage(resourcePath);
        } catch (Exception e) {
            return null;
        }
    }

    public GameMenu(Portal host, MenuCommand[] items) {
        super.setTitle("Game Menu");
        super.setFullScreenMode(true);
        this.host = host;
        this.items = items;
        this.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        this.titleHeight = this.titleFont.getHeight();
        this.originY = 0;
        this.textColor = 0x499BD5; // light blue
        this.selectedTextColor = 0x499BD5;
        this.rowFillColor = 0x0E283A; // dark blue
        this.rowBorderColor = 0x323232; // dark gray
        // Logo drawn above the menu rows
        Image img = loadImage("/hovr/hovr.png");
        this.logoImage = img;
        // Icon strip shared by the title bar and the menu rows
        this.iconImage = loadImage("/hovr/icon.png");
        this.iconSize = 0;
        if (iconImage != null) {
            // icons in the strip are squares as tall as the strip
            int iconHeight = iconImage.getHeight();
            this.iconSize = iconHeight;
        }
        int rowSpacing = 2;
        int rowPadding = 2;
        // The taller of the title font and an icon, plus 4 pixels; e.g. font height 20 and
        // 16-pixel icons give 24.
        this.rowHeight = (titleHeight > iconSize ? titleHeight : iconSize) + rowSpacing + rowPadding;
    }

    /**
     * Shows one square from the strip by clipping to the destination and drawing the whole strip
     * shifted left; with iconSize 16, index 2 at x 5 the strip starts at 5 - 32 = -27, so its
     * pixels 32 to 47 show. The caller's clip is restored afterwards.
     */
    private void drawIcon(Graphics g, int indexInStrip, int dstX, int dstY) {
        if (iconImage == null) {
            return;
        }
        int prevX = g.getClipX();
        int prevY = g.getClipY();
        int prevW = g.getClipWidth();
        int prevH = g.getClipHeight();
        g.setClip(dstX, dstY, iconSize, iconSize);
        int srcStartX = indexInStrip * iconSize;
        int iconDx = dstX - srcStartX;
        int iconDy = dstY;
        g.drawImage(iconImage, iconDx, iconDy, Graphics.TOP | Graphics.LEFT);
        g.setClip(prevX, prevY, prevW, prevH);
    }

    private Image buildMenuBuffer() {
        int w = getWidth();
        // Reused until the width changes, so the rows are rendered once per width.
        if (menuBuffer != null && menuBuffer.getWidth() == w) {
            return menuBuffer;
        }
        int itemCount = items.length;
        menuBuffer = Image.createImage(w, itemCount * rowHeight);
        Graphics bg = menuBuffer.getGraphics();
        bg.setFont(titleFont);
        for (int i = 0; i < itemCount; i++) {
            // render every item unselected into the buffer
            drawMenuItem(items[i], bg, w, i, 0, 0x000000, 0x000000, textColor);
        }
        return menuBuffer;
    }

    private void drawMenuItem(MenuCommand cmd, Graphics g, int width, int index, int yOffset, int fillColor,
            int borderColor, int textColorLocal) {
        // In the buffer yOffset is 0; paint passes its own offset so the overlay lands on the same
        // row as the buffered copy.
        int rowDrawY = yOffset + (index * rowHeight);
        g.setColor(fillColor);
        g.fillRect(0, rowDrawY, width, rowHeight);
        g.setColor(borderColor);
        g.drawRect(0, rowDrawY, width, rowHeight);

        String id = cmd.getCommandId();
        // Strip index 0 is the title bar's icon; ids not listed here use 3.
        int iconIndex = 3;
        if ("cmd:start".equals(id)) {
            iconIndex = 1;
        } else if ("cmd:login".equals(id)) {
            iconIndex = 2;
        } else if ("cmd:exit".equals(id)) {
            iconIndex = 6;
        } else if ("cmd:help".equals(id)) {
            iconIndex = 4;
        } else if ("cmd:community".equals(id)) {
            iconIndex = 5;
        } else {
            iconIndex = 3;
        }

        int pad = 5;
        int iconDx = pad;
        // Centers the icon in the row, (rowHeight - iconSize) / 2 pixels down.
        int iconDy = rowDrawY + (rowHeight - iconSize) / 2;
        drawIcon(g, iconIndex, iconDx, iconDy);

        g.setColor(textColorLocal);
        int textDx = iconDx + iconSize + 5;
        // Text is centered the same way using the title font, which the caller must have set on g.
        int textDy = rowDrawY + (rowHeight - titleFont.getHeight()) / 2;
        g.drawString(cmd.getLabel(), textDx, textDy, Graphics.TOP | Graphics.LEFT);
    }

    private Image buildTitleBar() {
        if (getTitle() == null) {
            return null;
        }
        int w = getWidth();
        // Rebuild only when the width changes
        if (titleBarImage != null && titleBarImage.getWidth() == w) {
            return titleBarImage;
        }

        int border = 3;
        int fontH = titleFont.getHeight();
        int iconH = iconSize;
        int contentH = iconH > fontH ? iconH : fontH;
        // A 3-pixel border above and below the taller of icon and font.
        int barH = border + contentH + border;
        titleBarImage = Image.createImage(w, barH);
        Graphics bg = titleBarImage.getGraphics();
        // Background
        bg.setColor(0x282828);
        bg.fillRect(0, 0, w, barH);
        // bottom separator only
        bg.setColor(0x3B3B3B);
        bg.drawLine(0, barH - 1, w, barH - 1);

        int iconX = 4;
        int iconY = border;
        drawIcon(bg, 0, iconX, iconY);

        bg.setFont(titleFont);
        bg.setColor(0xFF9905);
        // The icon sits at x 4, so this leaves a 4-pixel gap after it.
        int textX = iconSize + 8;
        int textY = (barH - fontH) / 2;
        bg.drawString(getTitle(), textX, textY, Graphics.TOP | Graphics.LEFT);

        return titleBarImage;
    }

    protected final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        int contentTop = 0;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The title bar is drawn before the translate below, so it stays fixed while the rest
        // scrolls.
        Image titleBar = buildTitleBar();
        if (titleBar != null) {
            g.drawImage(titleBar, 0, 0, Graphics.TOP | Graphics.LEFT);
            int tbH = titleBar.getHeight();
            contentTop += tbH;
            // Clipping below the bar keeps scrolled content from drawing over it.
            g.setClip(0, contentTop, width, getHeight() - contentTop);
        }
        int yOffset = contentTop;

        // Apply scroll via translation so all draws below are shifted uniformly
        g.translate(0, scrollY);

        // Small welcome text on the right, just above logo
        {
            String username = null;
            // A name is shown only when the stored account has exactly three strings; the first is
            // the name.
            String[] ui = AccountStore.getAccount();
            if (ui != null && ui.length == 3) {
                username = ui[0];
            }
            g.setColor(textColor);
            g.setFont(smallFont);
            String welcome = username != null ? ("Welcome " + username) : "Unregistered";
            int textW = smallFont.stringWidth(welcome);
            int pad = 5;
            int wx = width - textW - pad;
            int wy = yOffset;
            g.drawString(welcome, wx, wy, Graphics.TOP | Graphics.LEFT);
            yOffset += smallFont.getHeight();
        }

        // Draw logo (if provided) and advance offset so menu begins below
        if (logoImage != null) {
            int lw = logoImage.getWidth();
            int lx = (width - lw) / 2; // centered
            g.drawImage(logoImage, lx, yOffset, Graphics.TOP | Graphics.LEFT);
            yOffset += logoImage.getHeight();
        }

        // Draw cached menu buffer
        Image menu = buildMenuBuffer();
        if (menu != null) {
            g.drawImage(menu, 0, yOffset, Graphics.TOP | Graphics.LEFT);
            // overlay selected row for style
            g.setFont(titleFont);
            drawMenuItem(items[selectedIndex], g, width, selectedIndex, yOffset, rowFillColor, rowBorderColor,
                    selectedTextColor);
            yOffset += menu.getHeight();
        }

    }

    /** Maps KEY-presses to the Menu-Actions */
    protected final void keyPressed(int keycode) {
        // Game actions are checked first; raw key codes only for keys that map to none of the
        // listed actions.
        int keyAction = getGameAction(keycode);
        switch (keyAction) {
            case Canvas.UP:
            case Canvas.LEFT:
                moveUp();
                return;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                moveDown();
                return;
            case Canvas.FIRE:
                activateSelected();
                return;
            default:
                // Fallback for numeric keycodes which may not map to game actions
                switch (keycode) {
                    case 50: // '2'
                        moveUp();
                        return;
                    case 56: // '8'
                        moveDown();
                        return;
                    case 53: // '5'
                        activateSelected();
                        return;
                    default:
                        return;
                }
        }
    }

    private final void activateSelected() {
        MenuCommand cmd = this.items[selectedIndex];
        if (items != null) {
            host.handleCommand(cmd);
        }
    }

    /**
     * Moves the selection only when the next row is fully on screen; otherwise it scrolls one row
     * and keeps the selection, so the next press checks again.
     */
    private final void moveDown() {
        if (selectedIndex + 1 < items.length) {
            if (fitsRow(selectedIndex + 1)) {
                selectedIndex++;
            } else {
                // show next rows below
                scrollY -= rowHeight;
            }
            repaint();
        }
    }

    /**
     * Unlike moveDown, a press at the first item still scrolls back toward 0, and it always
     * repaints.
     */
    private final void moveUp() {
        if (selectedIndex - 1 >= 0) {
            if (fitsRow(selectedIndex - 1)) {
                selectedIndex--;
            } else {
                // show previous rows above
                scrollY += rowHeight;
                if (scrollY > 0) {
                    scrollY = 0;
                }
            }
        } else {
            scrollY += rowHeight;
            if (scrollY > 0) {
                scrollY = 0;
            }
        }
        repaint();
    }

    /**
     * Computes the row's top in screen coordinates as paint lays it out, then rejects a row
     * starting within the top rowHeight pixels or whose top plus two rows passes the screen; with
     * rowHeight 24 on a 320-pixel screen, y must be 24 to 272.
     */
    private boolean fitsRow(int itemIndex) {
        // whether the row lies on screen at the current scroll position
        int y = scrollY;
        // add welcome text height
        y += smallFont.getHeight();
        Image tb = buildTitleBar();
        if (tb != null) {
            y += tb.getHeight();
        }
        if (logoImage != null) {
            y += logoImage.getHeight();
        }
        y += itemIndex * rowHeight;
        if (y < rowHeight) {
            return false;
        }
        if (y + (rowHeight << 1) > getHeight()) {
            return false;
        }
        return true;
    }

    /**
     * Full-screen mode is set again each time the canvas is shown.
     */
    protected final void showNotify() {
        super.setFullScreenMode(true);
    }
}
