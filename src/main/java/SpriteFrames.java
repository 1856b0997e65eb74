/*
 * Cuts a sprite sheet into equal frames in row-major order and draws one at its position minus an
 * offset. The constructors call layoutFrames, which records each frame's top-left corner in xs and
 * ys. setFrame picks the frame that paint draws, and paint restores the caller's clip afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteFrames {
    private short[] xs;
    private short[] ys;
    public Image image;
    private short frameCount;
    private short[] frameIndices;
    private short[] frameOrder;
    private short currentFrame;
    private short frameCapacity;
    /**
     * Stored as shorts, so values beyond 32767 wrap on the casts below.
     */
    public short frameWidth;
    public short frameHeight;
    public short positionX;
    public short positionY;
    public short offsetX;
    public short offsetY;

    public SpriteFrames(Image sheet, int width, int height) {
        layoutFrames(sheet, 0, 0, width, height, 0);
    }

    public SpriteFrames(Image sheet, int firstX, int firstY, int width, int height, int count) {
        layoutFrames(sheet, firstX, firstY, width, height, count);
    }

    public SpriteFrames() {
        reset();
    }

    // A frame count of 0 means: use every full frame that fits in the image.
    private int layoutFrames(Image sheet, int firstX, int firstY, int width, int height, int count) {
        // Bad arguments return -1 before reset, so a failed call leaves any earlier layout in
        // place.
        if ((firstX < 0) || (firstY < 0) || (count < 0) || (width <= 0) || (height <= 0) || (sheet == null)) {
            return -1;
        }
        reset();
        this.image = sheet;
        this.frameWidth = ((short) width);
        this.frameHeight = ((short) height);
        int i;
        int k;
        int j;
        int m;
        // Only the first row starts at firstX and later rows start at 0; e.g. a 64x32 sheet with
        // 16x16 frames from 0,0 fits 4 per row over 2 rows, giving 8.
        if (count == 0) {
            i = 0;
            k = firstY;
            for (j = firstX; k + height <= sheet.getHeight(); k += height) {
                j = 0;
                if (k == firstY){
                    j = firstX;
                }
                for (; j + width <= sheet.getWidth(); j += width){
                    i++;
                }
            }
            count = i;
        }
        this.frameCount = ((short) count);
        // Arrays are kept when already large enough, so a repeated layout reuses them.
        if ((this.xs == null) || (this.xs.length < this.frameCount)) {
            this.xs = new short[this.frameCount];
            this.ys = new short[this.frameCount];
            this.frameIndices = new short[this.frameCount];
        }
        // frameOrder shares frameIndices, so frame n maps to itself.
        this.frameOrder = frameIndices;
        this.frameCapacity = this.frameCount;
        m = 0;
        k = firstY;
        for (j = firstX; k + height <= sheet.getHeight(); k += height) {
            if (m < count) {
                j = 0;
                if (k == firstY){
                    j = firstX;
                }
                for (; j + width <= sheet.getWidth(); j += width) {
                    if (m >= count){
                        break;
                    }
                    this.xs[m] = ((short) j);
                    this.ys[m] = ((short) k);
                    this.frameIndices[m] = ((short) m++);
                }
            }
        }
        // A requested count larger than what fits is cut down to the frames actually placed.
        this.frameCount = this.frameCapacity = (short) m;
        return m;
    }

    public final void reset() {
        this.image = null;
        this.frameOrder = null;
        this.frameCount = 0;
        this.currentFrame = 0;
        this.frameCapacity = 0;
        this.offsetX = (this.offsetY = this.positionX = this.positionY = 0);
    }

    /**
     * Values outside 0 to frameCapacity-1 are ignored and the current frame stays.
     */
    public final void setFrame(int frame) {
        if (frame < 0 || frame >= frameCapacity) {
            return;
        }
        this.currentFrame = ((short) frame);
    }

    public final void setPosition(int x, int y) {
        this.positionX = ((short) x);
        this.positionY = ((short) y);
    }

    public final void setOffset(int x, int y) {
        this.offsetX = ((short) x);
        this.offsetY = ((short) y);
    }

    public final void paint(Graphics g) {
        if (image == null || frameCount == 0) {
            return;
        }
        int cy;
        int cx;
        int cw;
        int ch;
        cx = g.getClipX();
        cy = g.getClipY();
        cw = g.getClipWidth();
        ch = g.getClipHeight();
        short frame;
        // A mapped index at or past frameCount draws nothing.
        if ((frame = this.frameOrder[this.currentFrame]) >= this.frameCount) {
            return;
        }
        int x = this.positionX - this.offsetX;
        int y = this.positionY - this.offsetY;
        // No transform, and anchor 0, which MIDP treats as top-left.
        g.drawRegion(this.image, this.xs[frame], this.ys[frame], this.frameWidth, this.frameHeight, 0, x, y, 0);

        g.setClip(cx, cy, cw, ch);
    }
}
