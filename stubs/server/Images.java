/*
 * Stand-in for the Connext server's image work: solid generated PNGs (attribute body-map images
 * when its data dir has no file, seeded folder content) and JPEG thumbnails of stored content.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

final class Images {

    static final int THUMB = 200;

    private Images() {
    }

    /** A w x h PNG of one colour with a dark dot at each {x, y} point, if any. */
    static byte[] solid(int w, int h, Color color, List<int[]> points) {
        return encode(fill(w, h, color, points), "png");
    }

    private static BufferedImage fill(int w, int h, Color color, List<int[]> points) {
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        if (points != null) {
            g.setColor(color.darker().darker());
            for (int[] p : points) g.fillOval(p[0] - 6, p[1] - 6, 12, 12);
        }
        g.dispose();
        return img;
    }

    /**
     * A JPEG at most THUMB pixels on its longer side, scaled from the stored image; content that
     * is not a readable image (video, audio, note) gets a grey placeholder of that size.
     */
    static byte[] thumbnail(Path file) throws IOException {
        BufferedImage src = ImageIO.read(file.toFile());
        if (src == null) src = fill(THUMB, THUMB * 3 / 4, Color.GRAY, null);
        double scale = Math.min(1.0, (double) THUMB / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, Color.WHITE, null);
        g.dispose();
        return encode(out, "jpg");
    }

    private static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(img, format, bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
