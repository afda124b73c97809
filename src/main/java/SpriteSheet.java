/*
 * Treats one image as a horizontal strip of equal-width frames and draws one frame at a time. The
 * constructor and setImage split the width into frameCount cells of cellWidth pixels. drawFrame
 * clips to one cell and shifts the strip so the chosen frame lands in it. nextFrame advances
 * currentFrame, which draw uses.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    public int imageWidth;
    public int frameHeight;
    public int frameCount;
    public int currentFrame;
    public Image image;
    public int cellWidth;

    public SpriteSheet(Image source, int step) {
        if (source == null) {
            log("no image geto.");
        }
        imageWidth = source.getWidth();
        frameHeight = source.getHeight();
        cellWidth = step;
        // Integer division drops any remainder: a 70 pixel strip with step 16 gives 4 frames and 6
        // unused columns, which the next check reports.
        frameCount = imageWidth / cellWidth;
        if (frameCount * cellWidth != imageWidth) {
            log("input frame no err=" + source.getWidth() + " h=" + source.getHeight() + " w1=" + step);
        }
        image = source;
    }

    public void setImage(Image source, int step) {
        if (source == null) {
            log("no image geto.");
        }

        image = null;
        imageWidth = source.getWidth();
        frameHeight = source.getHeight();
        cellWidth = step;
        frameCount = imageWidth / cellWidth;
        if (frameCount * cellWidth != imageWidth) {
            log("input frame no err.");
        }
        image = source;
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        drawFrame(currentFrame, g, x, y, anchor);
    }

    public void drawFrame(int frame, Graphics g, int x, int y, int anchor) {
        // A frame number outside 0 to frameCount-1 draws nothing.
        if (frame >= 0 && frame < frameCount) {
            int x1 = x, y1 = y;
            int savex = g.getClipX();
            int savey = g.getClipY();
            int savew = g.getClipWidth();
            int saveh = g.getClipHeight();

            // Only centering, right and bottom are applied; other anchors put the cell's top-left
            // at x, y.
            if ((anchor & Graphics.HCENTER) > 0) {
                x1 = x - cellWidth / 2;
            } else if ((anchor & Graphics.RIGHT) > 0) {
                x1 = x - cellWidth;
            }

            if ((anchor & Graphics.VCENTER) > 0) {
                y1 = y - frameHeight / 2;
            } else if ((anchor & Graphics.BOTTOM) > 0) {
                y1 = y - frameHeight;
            }

            g.setClip(x1, y1, cellWidth, frameHeight);
            if (image != null) {
                // Shifting the strip left by cellWidth*frame brings the frame into the clip:
                // cellWidth 16, frame 3 and x1 100 start the strip at 52, showing columns 48 to
                // 63.
                g.drawImage(image, x1 - cellWidth * frame, y1, 0);
            } else {
                log("sprbig no img.");
            }
            // Restoring the saved clip keeps later drawing free of the cell clip.
            g.setClip(savex, savey, savew, saveh);
        }
    }

    public void drawFrameUnclipped(int frame, Graphics g, int x, int y, int anchor) {
        if (frame >= 0 && frame < frameCount) {
            int x1 = x, y1 = y;

            if ((anchor & Graphics.HCENTER) > 0) {
                x1 = x - cellWidth / 2;
            } else if ((anchor & Graphics.RIGHT) > 0) {
                x1 = x - cellWidth;
            }

            if ((anchor & Graphics.VCENTER) > 0) {
                y1 = y - frameHeight / 2;
            } else if ((anchor & Graphics.BOTTOM) > 0) {
                y1 = y - frameHeight;
            }
            // With no clip the whole strip is drawn, so neighbouring frames show unless the caller
            // has clipped to the cell.
            g.drawImage(image, x1 - cellWidth * frame, y1, 0);
        }
    }

    public void nextFrame() {
        currentFrame++;
        // With 4 frames, frame 3 wraps back to 0.
        if (currentFrame >= frameCount) {
            currentFrame = 0;
        }
    }

    public void release() {
        image = null;
    }

    // Logging is disabled; messages are discarded.
    public static void log(String message) {
    }
}
