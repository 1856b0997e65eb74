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
    public short frameWidth;
    public short frameHeight;
    public short positionX;
    public short positionY;
    public short offsetX;
    public short offsetY;

    public SpriteFrames(Image paramImage, int paramInt1, int paramInt2) {
        layoutFrames(paramImage, 0, 0, paramInt1, paramInt2, 0);
    }

    public SpriteFrames(Image paramImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
        layoutFrames(paramImage, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5);
    }

    public SpriteFrames() {
        reset();
    }

    // A frame count of 0 means: use every full frame that fits in the image.
    private int layoutFrames(Image paramImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
        if ((paramInt1 < 0) || (paramInt2 < 0) || (paramInt5 < 0) || (paramInt3 <= 0) || (paramInt4 <= 0) || (paramImage == null)) {
            return -1;
        }
        reset();
        this.image = paramImage;
        this.frameWidth = ((short) paramInt3);
        this.frameHeight = ((short) paramInt4);
        int i;
        int k;
        int j;
        int m;
        if (paramInt5 == 0) {
            i = 0;
            k = paramInt2;
            for (j = paramInt1; k + paramInt4 <= paramImage.getHeight(); k += paramInt4) {
                j = 0;
                if (k == paramInt2){
                    j = paramInt1;
                }
                for (; j + paramInt3 <= paramImage.getWidth(); j += paramInt3){
                    i++;
                }
            }
            paramInt5 = i;
        }
        this.frameCount = ((short) paramInt5);
        if ((this.xs == null) || (this.xs.length < this.frameCount)) {
            this.xs = new short[this.frameCount];
            this.ys = new short[this.frameCount];
            this.frameIndices = new short[this.frameCount];
        }
        this.frameOrder = frameIndices;
        this.frameCapacity = this.frameCount;
        m = 0;
        k = paramInt2;
        for (j = paramInt1; k + paramInt4 <= paramImage.getHeight(); k += paramInt4) {
            if (m < paramInt5) {
                j = 0;
                if (k == paramInt2){
                    j = paramInt1;
                }
                for (; j + paramInt3 <= paramImage.getWidth(); j += paramInt3) {
                    if (m >= paramInt5){
                        break;
                    }
                    this.xs[m] = ((short) j);
                    this.ys[m] = ((short) k);
                    this.frameIndices[m] = ((short) m++);
                }
            }
        }
        this.frameCount = this.frameCapacity = (short) m;
        i = m;
        return i;
    }

    public final void reset() {
        this.image = null;
        this.frameOrder = null;
        this.frameCount = 0;
        this.currentFrame = 0;
        this.frameCapacity = 0;
        this.offsetX = (this.offsetY = this.positionX = this.positionY = 0);
    }

    public final void setFrame(int paramInt) {
        if (paramInt < 0 || paramInt >= frameCapacity) {
            return;
        }
        this.currentFrame = ((short) paramInt);
    }

    public final void setPosition(int paramInt1, int paramInt2) {
        this.positionX = ((short) paramInt1);
        this.positionY = ((short) paramInt2);
    }

    public final void setOffset(int paramInt1, int paramInt2) {
        this.offsetX = ((short) paramInt1);
        this.offsetY = ((short) paramInt2);
    }

    public final void paint(Graphics paramGraphics) {
        if (image == null || frameCount == 0) {
            return;
        }
        int k;
        int j;
        int m;
        int n;
        j = paramGraphics.getClipX();
        k = paramGraphics.getClipY();
        m = paramGraphics.getClipWidth();
        n = paramGraphics.getClipHeight();
        short b1;
        if ((b1 = this.frameOrder[this.currentFrame]) >= this.frameCount) {
            return;
        }
        int i1 = this.positionX - this.offsetX;
        int i2 = this.positionY - this.offsetY;
        paramGraphics.drawRegion(this.image, this.xs[b1], this.ys[b1], this.frameWidth, this.frameHeight, 0, i1, i2, 0);

        paramGraphics.setClip(j, k, m, n);
    }
}
