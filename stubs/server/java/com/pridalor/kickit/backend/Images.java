/*
 * Stand-in replacement for the app's backend and for the GIPHY API, not the real ones: the placeholder pictures
 * that the replacement hands out. Each is one solid colour, taken from its name, made with javax.imageio.
 */
package com.pridalor.kickit.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

final class Images {
    private Images() {}

    /** A solid square image in the given format ("png" or "gif"); a name ending in "_s" is the small size. */
    static byte[] solid(String name, String format) throws IOException {
        boolean small = name.endsWith("_s");
        String stem = small ? name.substring(0, name.length() - 2) : name;
        int size = small ? 64 : 200;
        int hash = stem.hashCode();
        Color colour = Color.getHSBColor((hash & 0xffff) / 65536f, 0.45f + ((hash >>> 16) & 0xff) / 1024f, 0.8f);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
