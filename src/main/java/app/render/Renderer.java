package app.render;

import app.render.text.font.FontRenderer;
import com.cynoza.direct.ui.DirectUtils;
import b.a.a.Image;
import b.a.a.Graphics;
import b.a.a.Font;

/**
 * Immediate-mode renderer wrapper.
 */
public final class Renderer {
    /**
     * Matches the fixed 400 by 240 size that fillScreen and applyBlur also use.
     */
    public static final Rect2 screenBounds = new Rect2(0, 0, 400, 240);
    private static final Font font = Font.getDefaultFont();
    /**
     * Shared by every instance, so applyBlur must not run on two renderers at once.
     */
    private static int[] pixelBuffer = new int[50000];
    private Graphics graphics;

    public Renderer() {
    }

    public Renderer(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Measure the width of a slice without removing color tags.
     */
    public static final int parseIntRange(String text, int start, int end) {
        return FontRenderer.stringWidth(text.substring(start, end));
    }

    /**
     * Compute the offset of the last wrapped row of the text.
     */
    public static int wrappedHeight(String[] lines, int offset, int maxWidth) {
        int totalHeight = 0;
        int rowOffset = 0;
        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            int start = 0;
            int cursor = 0;
            // The cursor runs one past the last index so that substring can take the whole line.
            while (cursor <= lines[lineIndex].length()) {
                if (cursor - start > 1 && measureTextWidth(lines[lineIndex], start, cursor) > maxWidth) {
                    // Backs up one character so the row that overflowed ends just before the
                    // character that pushed it over.
                    cursor--;
                    rowOffset++;
                    start = cursor;
                    continue;
                }
                cursor++;
            }
            if (start < lines[lineIndex].length()) {
                // Each row is 14 pixels tall; the value returned is the top of the last row, not
                // the total height.
                totalHeight = rowOffset * 14 + offset;
                rowOffset++;
            }
        }
        return totalHeight;
    }

    /**
     * Draw a slice of text as plain text.
     */
    private void drawSegment(String text, int start, int end, int x, int y, int color) {
        String segment = text.substring(start, end);
        drawString(segment, x, y, color);
    }

    /**
     * Small font line height constant (12).
     */
    public static int smallLineHeight() {
        return 12;
    }

    /**
     * Measure the width of a slice, ignoring color tags.
     */
    public static int measureTextWidth(String text, int start, int end) {
        String segment = text.substring(start, end);
        StringBuffer buffer = new StringBuffer(segment);
        int tagStart = buffer.toString().indexOf("[c:");
        while (tagStart != -1) {
            int tagEnd = buffer.toString().indexOf(']', tagStart);
            if (tagEnd == -1) {
                // An unclosed tag is removed through the end of the text.
                tagEnd = buffer.length() - 1;
            }
            buffer.delete(tagStart, tagEnd + 1);
            tagStart = buffer.toString().indexOf("[c:");
        }
        return FontRenderer.stringWidth(buffer.toString());
    }

    /**
     * Measure width for wrapped text rows.
     */
    public static int measureWrappedWidth(String[] lines, int baseWidth, int maxWidth) {
        int measuredWidth = baseWidth;
        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            int cursor = 0;
            int start = 0;
            while (cursor <= lines[lineIndex].length()) {
                if (cursor - start > 1 && measureTextWidth(lines[lineIndex], start, cursor) > maxWidth) {
                    start = --cursor;
                    measuredWidth = baseWidth;
                    continue;
                }
                if (lines[lineIndex].length() > cursor) {
                    // spaces advance by 6, other characters by 12
                    measuredWidth = lines[lineIndex].charAt(cursor) == ' ' ? measuredWidth + 6 : measuredWidth + 12;
                }
                cursor++;
            }
            // The result of this call is discarded.
            lines[lineIndex].length();
        }
        return measuredWidth;
    }

    /**
     * Draw a slice of text, honouring color tags.
     */
    private void drawColoredSegment(String text, int start, int end, int x, int y, int color) {
        String segment = text.substring(start, end);
        drawColoredText(segment, x, y, color);
    }

    /**
     * Line height helper.
     */
    public static int lineHeight() {
        return 14;
    }

    /**
     * Default line height (14).
     */
    public static final int defaultLineHeight() {
        return 14;
    }

    /**
     * Draw text by manually breaking it into wrapped rows.
     */
    public final int drawWrappedText(String[] lines, int x, int y, int maxWidth, int color) {
        int lineCount = 0;
        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            int cursor = 0;
            int start = 0;
            while (cursor <= lines[lineIndex].length()) {
                if (cursor - start > 1 && measureTextWidth(lines[lineIndex], start, cursor) > maxWidth) {
                    cursor--;
                    // Text is wrapped character by character, at least one a row, so words can be split across rows.
                    drawColoredSegment(lines[lineIndex], start, cursor, x, y + lineCount * 14, color);
                    start = cursor;
                    lineCount++;
                    continue;
                }
                cursor++;
            }
            if (start < lines[lineIndex].length()) {
                String currentLine = lines[lineIndex];
                // The cursor has run two past the last index here; stepping back once leaves it
                // one past, so the final row ends at the end of the line.
                cursor--;
                drawColoredSegment(currentLine, start, cursor, x, y + lineCount * 14, color);
                lineCount++;
            }
        }
        // Returns the height used, in rows of 14 pixels.
        return lineCount * 14;
    }

    /**
     * Access the raw graphics.
     */
    public final Graphics getGraphics() {
        return graphics;
    }

    /**
     * Fill the entire screen with a solid color.
     */
    public final void fillScreen(int color) {
        int fillColor = color;
        graphics.setColor(fillColor);
        graphics.fillRect(0, 0, 400, 240);
    }

    /**
     * Draw an image clipped to a region and shifted left by an offset, then reset the clip to the screen.
     */
    public final void drawImageCentered(int x, int y, Image image, int offsetX, int clipWidth, int clipHeight) {
        graphics.setClip(x, y, clipWidth, clipHeight);
        graphics.drawImage(image, x - offsetX, y + 0, 0);
        // Despite its name, fillRect only sets the clip, so this call restores the clip to the
        // full screen.
        fillRect(screenBounds);
    }

    /**
     * Fill the provided rect as a polygon through direct graphics.
     */
    public final void drawGradient(int color, Rect2 rect) {
        int[] xs = {rect.getX(), rect.getRight(), rect.getRight(), rect.getX()};
        int[] ys = {rect.getY(), rect.getY(), rect.getBottom(), rect.getBottom()};
        Graphics target = graphics;
        DirectUtils.getDirectGraphics(target).fillPolygon(xs, ys, color);
    }

    /**
     * Set the clip to the provided rect.
     */
    public final void fillRect(Rect2 rect) {
        graphics.setClip(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    /**
     * Fill a rect with an explicit color.
     */
    public final void fillRectWithColor(Rect2 rect, int color) {
        // The previous color is restored so later drawing keeps its own color.
        int previous = graphics.getColor();
        graphics.setColor(color);
        graphics.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
        graphics.setColor(previous);
    }

    /**
     * Select the current graphics instance.
     */
    public final void setGraphics(Graphics graphics) {
        this.graphics = graphics;
        if (this.graphics != null) {
            // The font is set only when a graphics is given; passing null just clears it.
            this.graphics.setFont(font);
        }
    }

    /**
     * Blur the image onto the screen in horizontal strips, blending slightly toward gray.
     */
    public final void applyBlur(Image image) {
        int[] buffer = pixelBuffer;
        // 50000 / 400 gives 125 rows per block, so 240 rows are handled as a block of 124 rows and
        // then one of 116.
        int blockRows = pixelBuffer.length / 400;
        boolean done = false;
        int rowsRead = 0;
        while (!done) {
            int rowsRemaining = 240 - rowsRead;
            if (rowsRemaining <= blockRows) {
                done = true;
            } else {
                // One row less than fits is used on every block that is not the last.
                rowsRemaining = blockRows - 1;
            }
            int blockSize = 400 * rowsRemaining;
            image.getRGB(buffer, 400, 0 + rowsRead, 400, rowsRemaining);
            int smoothRed = 0;
            int smoothBlue = 0;
            int smoothRedBlue = 0;
            int smoothGreen = 0;
            // backward pass: smooth red/blue together and green separately
            for (int i = blockSize - 1; i >= 0; i--) {
                int pixelColor = buffer[i];
                int redBlue = 0xff00ff & pixelColor;
                int green = pixelColor & 0xff00;
                // Red and blue share one int; the mask drops bits that spill between channels.
                // Multiplying by 64 and shifting by 7 halves the difference, moving the value
                // halfway toward the running average.
                smoothRedBlue = ((smoothRedBlue - redBlue) * 64 >> 7) + redBlue & 0xff00ff;
                smoothGreen = ((smoothGreen - green) * 64 >> 7) + green & 0xff00;
                buffer[i] = smoothRedBlue | smoothGreen;
            }
            // forward pass: smooth each channel and mix toward the gray value
            for (int i = 0; i < blockSize; i++) {
                int pixelColor = buffer[i];
                int red = 0xff0000 & pixelColor;
                int green = 0xff00 & pixelColor;
                int blue = pixelColor & 0xff;
                smoothRed = ((smoothRed - red) * 64 >> 7) + red;
                smoothGreen = ((smoothGreen - green) * 64 >> 7) + green;
                smoothBlue = ((smoothBlue - blue) * 64 >> 7) + blue;
                // Adding 16 before shifting right by 2 rounds the sum of the three channels
                // divided by four.
                int gray = (smoothRed >> 16) + (smoothGreen >> 8) + smoothBlue + 16 >> 2;
                // A weight of 1/128 pulls each channel only slightly toward the gray value.
                buffer[i] = ((gray - smoothBlue) * 1 >> 7) + smoothBlue
                        | ((((gray << 16) - smoothRed) * 1 >> 7) + smoothRed & 0xff0000 | (((gray << 8) - smoothGreen) * 1 >> 7) + smoothGreen & 0xff00);
            }
            graphics.drawRGB(buffer, 400, 0, 0 + rowsRead, 400, rowsRemaining, false);
            rowsRead += rowsRemaining;
        }
    }

    /**
     * Draw the full image with transform 3 against the right screen edge, ending at the given y.
     */
    public final void drawImageAligned(Image image, int yOffset) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 3, 400 - image.getWidth(), yOffset - image.getHeight(), 0);
    }

    /**
     * Draw a full image at (x,y).
     */
    public final void drawImage(Image image, int x, int y, int paletteIndex) {
        graphics.drawImage(image, x, y, paletteIndex);
    }

    /**
     * Draw a region of the provided image, clamped to the image bounds.
     */
    public final void drawImageRegion(Image image, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int destX, int destY, int anchor) {
        int clampedX = Math.max(0, srcX);
        int clampedY = Math.max(0, srcY);
        // Only the start is clamped to zero; a size that still passes the image edge is cut to
        // fit.
        int srcW = Math.min(srcWidth, image.getWidth() - clampedX);
        int srcH = Math.min(srcHeight, image.getHeight() - clampedY);
        graphics.drawRegion(image, clampedX, clampedY, srcW, srcH, transform, destX, destY, anchor);
    }

    /**
     * Draw a string at (x,y) using the provided palette color.
     */
    public final void drawString(String text, int x, int y, int color) {
        int fillColor = color;
        FontRenderer.drawString(graphics, text, x, y, fillColor, graphics.getColor());
    }

    /**
     * Scan for bracketed [c:XXXXXX] color directives and draw colored slices.
     */
    public final void drawColoredText(String text, int startX, int startY, int defaultColor) {
        int tagIndex = text.indexOf("[c:", 0);
        int cursor = 0;
        int x = startX;
        while (tagIndex != -1) {
            drawSegment(text, cursor, tagIndex, x, startY, defaultColor);
            x += parseIntRange(text, cursor, tagIndex);
            int closing = text.indexOf(']', tagIndex);
            // The text between "[c:" and "]" is read as a hex color; a missing "]" makes substring
            // throw.
            int packedColor = Integer.parseInt(text.substring(3 + tagIndex, closing), 16);
            // The tag color becomes the graphics' current color, and drawString passes that color
            // on for the text that follows.
            graphics.setColor(packedColor);
            cursor = closing + 1;
            tagIndex = text.indexOf("[c:", cursor);
        }
        if (cursor < text.length()) {
            drawSegment(text, cursor < 0 ? 0 : cursor, text.length(), x, startY, defaultColor);
        }
    }
}
