/*
 * Stand-in for the image and media files of the content API and the backend's image resizer:
 * MazikaBackend serves these small generated files (a plain PNG, a short silent MP3) in their place.
 */
package mazika.backend;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

final class Placeholders {

    private Placeholders() {
    }

    /** A w x h PNG of one colour, the colour taken from the key so that different items look different. */
    static byte[] png(String key, int w, int h) {
        int rgb = key.hashCode() & 0xFFFFFF;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(Deflater.BEST_COMPRESSION));
            byte[] row = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) z.write(row);
            z.close();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream i = new DataOutputStream(ihdr);
            i.writeInt(w);
            i.writeInt(h);
            i.write(new byte[] {8, 2, 0, 0, 0}); // 8 bit, RGB, deflate, no filter, no interlace
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /**
     * About two seconds of silence as MPEG-1 Layer III: mono, 44.1 kHz, 128 kbit/s frames of 417 bytes
     * whose side information and main data are all zero, which decoders play as silence.
     */
    static byte[] silentMp3() {
        int frames = 77;
        int frameLength = 417;
        byte[] out = new byte[frames * frameLength];
        for (int f = 0; f < frames; f++) {
            int at = f * frameLength;
            out[at] = (byte) 0xFF;
            out[at + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
            out[at + 2] = (byte) 0x90; // 128 kbit/s, 44100 Hz, no padding
            out[at + 3] = (byte) 0xC4; // mono, original
        }
        return out;
    }

    /**
     * Scales a stored picture to fit in w x h keeping its aspect ratio (reszieMode=ASPECT_FIT). Gives the
     * bytes back unchanged when they are not a picture ImageIO reads or the size is not given.
     */
    static byte[] fit(byte[] image, int w, int h) {
        if (w <= 0 || h <= 0) return image;
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
            if (src == null) return image;
            double scale = Math.min((double) w / src.getWidth(), (double) h / src.getHeight());
            int tw = Math.max(1, (int) Math.round(src.getWidth() * scale));
            int th = Math.max(1, (int) Math.round(src.getHeight() * scale));
            BufferedImage dst = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = dst.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, tw, th, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, isPng(image) ? "png" : "jpg", out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return image;
        }
    }

    static boolean isPng(byte[] b) {
        return b.length > 4 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }
}
