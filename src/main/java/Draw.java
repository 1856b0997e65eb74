/*
 * Wraps the phone's graphics, text, resource and record-store calls in static helpers shared by
 * the rest of the game. Image and text drawing turn Draw's own anchor bits into offsets from the
 * bound canvas's size, then always draw top-left. bindCanvas must be called first, or centring is
 * skipped. Text uses either the platform Font or, once setFontEnabled(true) is called and
 * loadFontImage has found a glyph sheet, a fixed 6x7 bitmap font cut out of that sheet. The width
 * and height methods follow the same switch, so measured text matches drawn text.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Static helpers for graphics, text, resources and the record store.
// Anchor codes are Draw's own: bit 1 = centre horizontally on the screen,
// bit 2 = centre vertically on the screen, 0x80 = outlined text (drawString).
public final class Draw {
    private static final int TL = Graphics.TOP | Graphics.LEFT;
    private static final int OUTLINE = 0x80;
    private static final int OUTLINE_COLOR = 0xFFFFFF;
    private static final int BAR_COLOR = 0xFFDA52;
    // bitmap font: ASCII 32..126, 16 columns of 6x7 cells
    private static final int GLYPH_W = 6;
    private static final int GLYPH_H = 7;
    private static final int GLYPH_COLS = 16;

    /**
     * Set by bindCanvas; only its width and height are read, for the centring bits, and while it
     * is null those bits are ignored.
     */
    private static Canvas canvas;
    private static Image fontImage;
    /**
     * Turning this on alone is not enough: isNoFontMode also needs fontImage to have loaded.
     */
    private static boolean fontEnabled;

    // kept by SoundPlayer; the instance itself is unused
    public Draw() {
    }

    public static void bindCanvas(Canvas c) {
        canvas = c;
    }

    // PNG resource, with ".png" appended if the bare name fails; null on failure
    public static Image loadImage(String name) {
        // An empty or null name returns null without touching the platform loader.
        if (name == null || name.length() == 0) {
            return null;
        }
        try {
            return Image.createImage(name);
        } catch (Throwable t) {
        }
        // The ".png" retry happens only for names with no dot, so "logo" is retried as "logo.png"
        // but "logo.gif" is not retried.
        if (name.indexOf('.') < 0) {
            try {
                return Image.createImage(name + ".png");
            } catch (Throwable t) {
            }
        }
        return null;
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        if (img == null) {
            return;
        }
        if (canvas != null) {
            // With bit 1 set, x becomes an offset from the centred position: a canvas 176 wide and
            // an image 40 wide add 68 to x.
            if ((anchor & 1) != 0) {
                x += (canvas.getWidth() - img.getWidth()) / 2;
            }
            if ((anchor & 2) != 0) {
                y += (canvas.getHeight() - img.getHeight()) / 2;
            }
        }
        g.drawImage(img, x, y, TL);
    }

    public static void drawString(Graphics g, String s, int x, int y, int anchor) {
        if (s == null) {
            return;
        }
        boolean bitmap = isNoFontMode();
        // In bitmap mode f stays null, so textWidth and fontHeight below measure with the glyph
        // cell size instead of a platform font.
        Font f = bitmap ? null : g.getFont();
        if (canvas != null) {
            if ((anchor & 1) != 0) {
                x += (canvas.getWidth() - textWidth(f, s)) / 2;
            }
            if ((anchor & 2) != 0) {
                y += (canvas.getHeight() - fontHeight(f)) / 2;
            }
        }
        if (bitmap) {
            // glyphs keep the sheet's colours, so no outline here
            for (int i = 0; i < s.length(); i++) {
                // Each glyph advances a full cell, which is the same s.length() * 6 that textWidth
                // reports for the bitmap font.
                drawChar(g, s.charAt(i), x + i * GLYPH_W, y, 0);
            }
            return;
        }
        if ((anchor & OUTLINE) != 0) {
            int color = g.getColor();
            g.setColor(OUTLINE_COLOR);
            // The outline draws the string at the eight surrounding one-pixel offsets in white,
            // then the string itself on top. The caller's colour is saved and restored first.
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    if (dx != 0 || dy != 0) {
                        g.drawString(s, x + dx, y + dy, TL);
                    }
                }
            }
            g.setColor(color);
        }
        g.drawString(s, x, y, TL);
    }

    // one character, top-left at (x, y)
    public static void drawChar(Graphics g, char c, int x, int y, int anchor) {
        int index = c - 32;
        // Index maps ASCII 32..126 to cells 0..94. Characters outside that range, or any character
        // when bitmap mode is off, fall back to the platform drawChar with the current font.
        if (!isNoFontMode() || index < 0 || index > 126 - 32) {
            g.drawChar(c, x, y, TL);
            return;
        }
        // clipRect only narrows the existing clip, so the old clip is saved here and restored
        // afterwards for later drawing.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, GLYPH_W, GLYPH_H);
        // The sheet is shifted so the wanted cell lands at (x, y). For 'A' (65), index 33 sits in
        // column 1 and row 2, so the sheet is drawn at x - 6, y - 14.
        g.drawImage(fontImage, x - (index % GLYPH_COLS) * GLYPH_W,
                y - (index / GLYPH_COLS) * GLYPH_H, TL);
        g.setClip(cx, cy, cw, ch);
    }

    public static void setColor(Graphics g, int rgb) {
        g.setColor(rgb);
    }

    public static void setColorRgb(Graphics g, int r, int gr, int b) {
        g.setColor(r, gr, b);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int aw, int ah) {
        g.fillRoundRect(x, y, w, h, aw, ah);
    }

    // scroll-bar thumb, in the accent colour over the track
    public static void fillBar(Graphics g, int x, int y, int w, int h) {
        // A zero or negative height draws nothing and leaves the colour untouched.
        if (h <= 0) {
            return;
        }
        int color = g.getColor();
        g.setColor(BAR_COLOR);
        g.fillRect(x, y, w, h);
        g.setColor(color);
    }

    public static Font loadFont(int face, int style, int size) {
        return Font.getFont(face, style, size);
    }

    public static Font getFont(Graphics g) {
        return g.getFont();
    }

    public static void setFont(Graphics g, Font f) {
        if (f != null) {
            g.setFont(f);
        }
    }

    public static int fontHeight(Font f) {
        Font m = metrics(f);
        return m == null ? GLYPH_H : m.getHeight();
    }

    public static int charWidth(Font f, char c) {
        Font m = metrics(f);
        return m == null ? GLYPH_W : m.charWidth(c);
    }

    public static int textWidth(Font f, String s) {
        if (s == null) {
            return 0;
        }
        Font m = metrics(f);
        return m == null ? s.length() * GLYPH_W : m.stringWidth(s);
    }

    // the font whose metrics apply: null f = the bitmap font while it is on (null), else the default font
    private static Font metrics(Font f) {
        // An explicit font always wins. A null font stays null in bitmap mode, which makes callers
        // use the glyph constants; otherwise it means the platform default font.
        return f != null || isNoFontMode() ? f : Font.getDefaultFont();
    }

    // glyph sheet for the bitmap font; stays null if it cannot be loaded
    public static void loadFontImage(String name) {
        fontImage = loadImage(name);
    }

    public static void setFontEnabled(boolean on) {
        fontEnabled = on;
    }

    public static boolean isNoFontMode() {
        // Bitmap text is used only when it is both switched on and has a sheet to draw from.
        return fontEnabled && fontImage != null;
    }

    // whole resource as bytes; null if missing or on error
    public static byte[] readResource(String name) {
        InputStream in = null;
        try {
            in = Draw.class.getResourceAsStream(name);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // The loop stops at end of stream, where read returns -1, and also on a zero-length
            // read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Throwable t) {
            return null;
        } finally {
            // The stream is closed on every path that opened one, including when an error made the
            // method return null.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static boolean resourceExists(String name) {
        try {
            // The stream is opened only to test whether the resource is there, and it is closed
            // straight away.
            InputStream in = Draw.class.getResourceAsStream(name);
            if (in == null) {
                return false;
            }
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // UTF-8 text, without a leading BOM
    public static String decodeText(byte[] data) {
        if (data == null) {
            return null;
        }
        int start = 0;
        // The bytes are masked with 0xFF because Java bytes are signed. EF BB BF is the UTF-8 byte
        // order mark, and it is skipped so it does not show up as a character.
        if (data.length >= 3 && (data[0] & 0xFF) == 0xEF
                && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            start = 3;
        }
        try {
            return new String(data, start, data.length - start, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the platform lacks UTF-8, the same bytes are decoded with its default encoding.
            return new String(data, start, data.length - start);
        }
    }

    // stream for Manager.createPlayer
    public static InputStream resourceLocator(String name) throws IOException {
        InputStream in = Draw.class.getResourceAsStream(name);
        if (in == null) {
            // Unlike readResource, a missing resource throws here, so the player-creating caller
            // gets an exception rather than a null stream.
            throw new IOException("missing resource " + name);
        }
        return in;
    }

    // first record of a store, or null if missing / on error
    public static byte[] readRecord(String name) {
        RecordStore rs = null;
        try {
            // Passing false means a missing store is not created. It throws instead, which the
            // catch turns into null.
            rs = RecordStore.openRecordStore(name, false);
            if (rs.getNumRecords() == 0) {
                return null;
            }
            // Record IDs start at 1, and only that first record is ever read.
            return rs.getRecord(1);
        } catch (Throwable t) {
            return null;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    public static void writeRecord(String name, byte[] data) throws Exception {
        // The store is created if missing. It holds a single record, added the first time and
        // overwritten after that, and null data is saved as an empty record. Errors reach the
        // caller, but the store is still closed.
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            int len = data == null ? 0 : data.length;
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, len);
            } else {
                rs.setRecord(1, data, 0, len);
            }
        } finally {
            rs.closeRecordStore();
        }
    }
}
