import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The packs as Util reads them: every frame a state of Cache.characterFrames shows is cut from its
 * image set and has a collision rectangle and a frame record, with its effects and attack record;
 * a pack read from a deflated jar entry reads the same as from a plain file.
 */
public class PackTest {

    // delegate kind, pack, first of its five tables, image set
    static final int[][] KINDS = {
        {21, 2, 16, 0}, {26, 4, 0, 1}, {38, 4, 5, 2}, {29, 4, 25, 3}, {35, 4, 10, 4}, {32, 4, 20, 5}, {39, 4, 15, 6}, {40, 4, 30, 7}};

    @Test
    public void spriteTablesAgreeWithFramesAndImages() throws Exception {
        Phone.start();
        for (int[] k : KINDS) {
            InputStream in = getClass().getResourceAsStream("/gameDat" + k[1] + ".pak");
            // Pack 2 is read with 55 here and in entries(); pack 4 is read with 35.
            Util.readFileHeader(in, k[1] == 2 ? 55 : 35);
            byte[][] t = new byte[5][];
            for (int i = 0; i < 5; i++) {
                // A kind's five tables are consecutive entries, starting at its first table.
                t[i] = Util.readFile(in, Util.pakHeaderBuffer, k[2] + i);
            }
            in.close();
            Image[] images = Cache.imgCharacter[k[3]];
            int[][] frames = Cache.characterFrames[k[0] - 21];
            byte[] bases = Cache.characterFrameInfoIndex[k[0] - 21];
            // Table 0 holds one image index for each of 19 states.
            assertEquals(19, t[0].length);
            for (int state = 0; state < frames.length; state++) {
                int image = t[0][state];
                for (int f : frames[state]) {
                    String at = "kind " + k[0] + " state " + state + " image " + image + " frame " + f;
                    // Table 1 holds three bytes for each image: frame width, frame height, and the
                    // start of its rectangles in table 2. Image 2 reads bytes 6, 7 and 8.
                    int w = t[1][3 * image], h = t[1][3 * image + 1];
                    // Frames are cut row by row: a 96x64 image of 32x32 frames yields 3 * 2 = 6
                    // frames.
                    assertTrue(at + " is cut", f < (images[image].getWidth() / w) * (images[image].getHeight() / h));
                    // Each frame's collision rectangle is four bytes long.
                    assertTrue(at + " has a collision rectangle", t[1][3 * image + 2] + 4 * f + 4 <= t[2].length);
                    // Table 4 maps the image's base plus the frame to a record's offset in table
                    // 3.
                    int record = t[4][bases[image] + f];
                    assertTrue(at + " has a frame record", record >= 0 && record + 2 <= t[3].length);
                    int kind = t[3][record];
                    assertTrue(at + " is normal, an attack or a shot", kind == -1 || kind == 0 || kind == 4);
                    int effects = t[3][record + 1];
                    for (int e = 0; e < effects; e++) {
                        // Each effect is five bytes after the two-byte record head. Its second
                        // byte indexes table 4, which gives an eight-byte definition.
                        int definition = t[4][t[3][record + 2 + 5 * e + 1]];
                        assertTrue(at + " effect " + e, definition >= 0 && definition + 8 <= t[3].length);
                    }
                    // Only kind 0 carries a five-byte attack record after its effects.
                    assertTrue(at + " attack record", kind != 0 || record + 2 + 5 * effects + 5 <= t[3].length);
                }
            }
        }

        // from a jar entry the pack comes deflated, and a read may hand out fewer bytes than asked
        byte[] pack = getClass().getResourceAsStream("/gameDat2.pak").readAllBytes();
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write(pack);
        }
        List<Object> plain = entries(new ByteArrayInputStream(pack));
        // A 16-byte inflater buffer makes reads return fewer bytes than asked, as a jar entry
        // does.
        List<Object> jar = entries(new InflaterInputStream(new ByteArrayInputStream(deflated.toByteArray()), new Inflater(), 16));
        for (int i = 0; i < plain.size(); i++) {
            assertEquals("entry " + i + " from the jar", plain.get(i), jar.get(i));
        }
    }

    /** gameDat2.pak's tables and images as the game reads them: bytes, and images by their size. */
    static List<Object> entries(InputStream in) throws Exception {
        Util.readFileHeader(in, 55);
        List<Object> read = new ArrayList<>();
        // Entries 21 to 43 and 48 to 50 are images. The others compared are byte tables, and 44,
        // 46, 47, 51 and 53 are not read.
        for (int e = 16; e <= 54; e++) {
            if (e >= 21 && e <= 43 || e >= 48 && e <= 50) {
                Image image = Util.getImage(in, Util.pakHeaderBuffer, e);
                // Images are compared by their size.
                read.add(image.getWidth() + "x" + image.getHeight());
            } else if (e <= 20 || e == 45 || e == 52 || e == 54) {
                read.add(Arrays.toString(Util.readFile(in, Util.pakHeaderBuffer, e)));
            }
        }
        return read;
    }
}
