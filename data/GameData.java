import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Writes the resources the game reads from the classpath root: the packs (gameDat0/2/3/4.pak),
 * the character image sets (00_img.dat to 07_img.dat), the splash and help images and the
 * sounds (0.ott to 21.ott). Images are blank placeholders, one flat colour each.
 * Run by the build: java data/GameData.java target/classes
 */
public class GameData {

    public static void main(String[] args) throws IOException {
        // The output directory must be the first argument; without it, args[0] throws.
        File out = new File(args[0]);
        out.mkdirs();
        write(out, "gameDat0.pak", pack(menuPack()));
        write(out, "logo0.png", png(100, 60, 0x202060));
        write(out, "02keyconfig.png", png(140, 120, 0x404040));
        for (int i = 0; i < SOUND_SIZES.length; i++) {
            // Each sound file holds only zero bytes, SOUND_SIZES[i] of them.
            write(out, i + ".ott", new byte[SOUND_SIZES[i]]);
        }
        Kind[] kinds = kinds();
        write(out, "00_img.dat", imageSet(HERO.images()));
        for (int set = 1; set <= 7; set++) {
            // Set numbers 1 to 7 follow the order of kinds(), not the kind numbers.
            write(out, String.format("%02d_img.dat", set), imageSet(kinds[set - 1].images()));
        }
        write(out, "gameDat2.pak", pack(heroPack()));
        List<byte[]> enemyPack = new ArrayList<>();
        // entries 0-34: five tables per delegate kind in this order: 26, 38, 35, 39, 32, 29, 40
        for (int kind : new int[] {26, 38, 35, 39, 32, 29, 40}) {
            // Each kind in the list matches exactly one Kind, so its five tables stay together.
            for (Kind k : kinds) {
                if (k.kind == kind) {
                    enemyPack.addAll(k.tables());
                }
            }
        }
        write(out, "gameDat4.pak", pack(enemyPack));
        write(out, "gameDat3.pak", pack(Stages.pack()));
    }

    // bytes of each sound, as Cache.SOUND_SIZES reads them
    static final int[] SOUND_SIZES = {17, 17, 18, 13, 16, 14, 17, 19, 17, 21, 20, 26, 23, 21, 21, 17, 30, 16, 29, 46, 26, 19};

    // ------------------------------------------------------------------ packs and images

    static void write(File dir, String name, byte[] data) throws IOException {
        // FileOutputStream replaces any existing file of that name.
        try (FileOutputStream f = new FileOutputStream(new File(dir, name))) {
            f.write(data);
        }
    }

    /** Header of 12 bytes an entry (8-byte offset from the start of the file, 4-byte size), then the entries. */
    static byte[] pack(List<byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        // The header takes 12 bytes for each entry, so the first entry starts right after it.
        // Entries of 5, 0 and 7 bytes get offsets 36, 41 and 41, because an empty entry shares its
        // offset with the next one.
        long offset = 12L * entries.size();
        for (byte[] e : entries) {
            data.writeLong(offset);
            data.writeInt(e.length);
            offset += e.length;
        }
        for (byte[] e : entries) {
            data.write(e);
        }
        return bytes.toByteArray();
    }

    static byte[] png(int width, int height, int rgb) throws IOException {
        // TYPE_INT_RGB has no alpha, so only the low 24 bits of rgb count.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** Repeated [5 ASCII digits: PNG length][PNG], as GameMenu.loadCompressedPng reads it. */
    static byte[] imageSet(List<byte[]> pngs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] p : pngs) {
            // The prefix is five digits wide only while a PNG stays under 100000 bytes; a longer
            // PNG would print six.
            bytes.write(String.format("%05d", p.length).getBytes("US-ASCII"));
            bytes.write(p);
        }
        return bytes.toByteArray();
    }

    static byte[] none() {
        return new byte[0];
    }

    // ------------------------------------------------------------------ gameDat0.pak

    static List<byte[]> menuPack() throws IOException {
        List<byte[]> e = new ArrayList<>();
        e.add(png(14, 14, 0x808080));      // 0 the image idle sprites hold
        e.add(png(120, 55, 0x2050a0));     // 1 second splash
        e.add(png(60, 7, 0xffffff));       // 2 digits 0-9, lives sign, slash: 12 frames of 5x7
        e.add(png(176, 200, 0x303048));    // 3 title background
        e.add(png(60, 14, 0xc0c0c0));      // 4 left label
        e.add(png(60, 14, 0xa0a0a0));      // 5 right label
        e.add(png(250, 42, 0xffd000));     // 6 logo, 2 frames of 125x42
        e.add(png(18, 17, 0xffffff));      // 7 menu arrow, 2 frames of 9x17
        e.add(png(120, 8, 0x808080));      // 8 footer
        e.add(png(80, 16, 0x6060c0));      // 9 option row "sound", 2 frames
        e.add(png(80, 16, 0x6060c0));      // 10 option row "speed", 2 frames
        e.add(png(30, 9, 0xe0e0e0));       // 11 clear / back label
        e.add(png(30, 9, 0xe0e0e0));       // 12 menu soft-key label
        e.add(png(30, 9, 0xe0e0e0));       // 13 skip label
        e.add(png(30, 9, 0xe0e0e0));       // 14 pause soft-key label
        // The padding brings the pack to 21 entries.
        while (e.size() < 21) {
            e.add(none());                 // 15-20 not read
        }
        return e;
    }

    // ------------------------------------------------------------------ gameDat2.pak

    // effect images: frame width, frame height, frames, colour (Cache.effects and effectsFrameSize)
    static final int[][] EFFECTS = {
        {40, 27, 5, 0xffffff},   // 0 hit sparks, fall dust
        {10, 9, 1, 0xffff80},    // 1 muzzle flash of enemy shots
        {6, 10, 1, 0xffff00},    // 2 GO arrow
        {24, 12, 1, 0xffff00},   // 3 GO
        {12, 5, 1, 0xffffff},    // 4 talk picture frame
        {16, 16, 1, 0xffffff},   // 5 punch spark
        {34, 40, 2, 0x80ff80},   // 6 gas cloud
        {24, 6, 1, 0x202020},    // 7 shadow
        {26, 24, 1, 0xff8000},   // 8 explosion
        {19, 19, 6, 0x4080ff},   // 9 skill items (5 skills and the cursor)
        {16, 6, 4, 0xffffff},    // 10 skill labels: level, HP, points, experience
        {40, 12, 1, 0x40ff40},   // 11 skill notice
        {15, 8, 1, 0x8080ff},    // 12 batarang item
        {13, 14, 1, 0xff4040},   // 13 health item
        {13, 12, 1, 0x40a040},   // 14 grenade item
        {23, 12, 1, 0x40c0ff},   // 15 save point
        {24, 12, 1, 0xffc040},   // 16 bonus life
    };

    static List<byte[]> heroPack() throws IOException {
        List<byte[]> e = new ArrayList<>();
        // The padding places the hero's tables at entries 16 to 20.
        while (e.size() < 16) {
            e.add(none());                 // 0-15 not read: the hero's images are in 00_img.dat
        }
        e.addAll(HERO.tables());           // 16-20
        byte[] frameSizes = new byte[EFFECTS.length * 2];
        for (int i = 0; i < EFFECTS.length; i++) {
            int[] f = EFFECTS[i];
            // Each effect strip lays its frames side by side. Effect 0 has 5 frames of 40x27,
            // which makes a 200x27 picture.
            e.add(png(f[0] * f[2], f[1], f[3]));   // 21-37
            // frameSizes has two bytes for each effect, width then height. The 17 effects give 34
            // bytes in entry 45.
            frameSizes[2 * i] = (byte) f[0];
            frameSizes[2 * i + 1] = (byte) f[1];
        }
        e.add(png(47, 24, 0x806040));      // 38 bench
        e.add(png(24, 24, 0x909090));      // 39 can: 2 frames of 12x24 (whole, broken)
        e.add(png(42, 32, 0x4060a0));      // 40 drum: 2 frames of 21x32
        e.add(png(36, 11, 0x000000));      // 41 hole
        e.add(png(16, 24, 0xc04080));      // 42 poster
        e.add(png(57, 24, 0x707080));      // 43 steel
        e.add(none());                     // 44 not read
        e.add(frameSizes);                 // 45
        e.add(none());                     // 46
        e.add(none());                     // 47
        e.add(png(120, 60, 0x242455));     // 48 retry panel
        e.add(png(40, 14, 0xffffff));      // 49 "retry"
        e.add(png(40, 14, 0xc0c0c0));      // 50 "give up"
        e.add(none());                     // 51
        String[] skillLines = {
            "Grenade", "stronger blast",
            "Batarang", "harder throw",
            "HP UP", "more max HP",
            "Dash kick", "harder dash",
            "Combo", "harder punches",
        };
        ByteArrayOutputStream lines = new ByteArrayOutputStream();
        DataOutputStream lineTable = new DataOutputStream(lines);
        StringBuilder text = new StringBuilder();
        for (String line : skillLines) {
            // The line table has 8 bytes for each line: an offset into entry 54 and a length.
            // "Grenade" gets 0 and 7; "stronger blast" gets 7 and 14. Lengths count characters,
            // which equal bytes only because the lines are ASCII.
            lineTable.writeInt(text.length());
            lineTable.writeInt(line.length());
            text.append(line);
        }
        e.add(lines.toByteArray());        // 52 line table
        e.add(none());                     // 53
        e.add(text.toString().getBytes("US-ASCII"));   // 54
        return e;
    }

    // ------------------------------------------------------------------ sprite tables

    static final int STATES = 19;
    static final int STAND = 0, WALK = 1, HIT = 2, JUMP = 3, DOWN = 4, SERIAL_ATTACK = 5, RUSH_ATTACK = 6,
            JUMP_ATTACK = 7, SHOOT = 8, THROW = 9, RESPAWN = 10, DIE_FROM_FALL = 11, COMBO_KICK = 12, BOX_MOVE = 13;

    /** A frame record of table [3]: kind (-1 normal, 0 attack, 4 shot), effects, attack record. */
    static byte[] normal() {
        return new byte[] {-1, 0};
    }

    /** damage, delay, next, knock (0 knocks down, else a hit), condition (0 always, 1 Stage.isCheckCondition) */
    static byte[] attack(int damage, int knock, int condition, int[]... effects) {
        byte[] head = frame(0, effects);
        // An attack record is the frame header and effects, then damage, delay, next, knock and
        // condition. Delay and next stay 0 in every record made here.
        byte[] r = Arrays.copyOf(head, head.length + 5);
        r[head.length] = (byte) damage;
        r[head.length + 3] = (byte) knock;
        r[head.length + 4] = (byte) condition;
        return r;
    }

    static byte[] shot(int[]... effects) {
        return frame(4, effects);
    }

    static byte[] frame(int kind, int[][] effects) {
        // A frame is 2 header bytes plus 5 for each effect. A frame with one effect is 7 bytes,
        // and an attack with one effect is 12.
        byte[] r = new byte[2 + 5 * effects.length];
        r[0] = (byte) kind;
        r[1] = (byte) effects.length;
        for (int i = 0; i < effects.length; i++) {
            for (int j = 0; j < 5; j++) {
                r[2 + 5 * i + j] = (byte) effects[i][j];
            }
        }
        return r;
    }

    /** An effect reference: source (0 own image, 1 Cache.effects), definition, x and y offsets, collision (0 attacks). */
    static int[] effect(int source, int definition, int x, int y, int collision) {
        return new int[] {source, definition, x, y, collision};
    }

    /** One image of a character: frame size, frames, colour and, for table images, a record per frame. */
    static final class Img {
        final int w, h, frames, rgb;
        int pngFrames;
        final byte[][] records;
        final int[][] rects;

        Img(int w, int h, int frames, int rgb, byte[][] records, int[][] rects) {
            this.w = w;
            this.h = h;
            this.frames = frames;
            this.rgb = rgb;
            this.records = records;
            this.rects = rects;
            pngFrames = frames;
        }

        /** The picture holds more frames than the tables give it. */
        Img cut(int frames) {
            // Only the PNG width changes; the tables still write one record for each of the
            // frames.
            pngFrames = frames;
            return this;
        }
    }

    /** A body image: the collision rectangle is the middle 20 pixels of each frame. */
    static Img body(int w, int h, int rgb, byte[]... records) {
        int[][] rects = new int[records.length][];
        // All frames share this one rectangle array. Width 30 gives {5, 0, 20, h}. Images narrower
        // than 20 get a negative x: width 13 gives -4, which rects.write stores as its low byte.
        Arrays.fill(rects, new int[] {w / 2 - 10, 0, 20, h});
        return new Img(w, h, records.length, rgb, records, rects);
    }

    /** An attacking image: the collision rectangle is the whole frame. */
    static Img strike(int w, int h, int rgb, byte[]... records) {
        int[][] rects = new int[records.length][];
        Arrays.fill(rects, new int[] {0, 0, w, h});
        return new Img(w, h, records.length, rgb, records, rects);
    }

    /** An image only cut by code (bullets, labels): not in the sprite tables. */
    static Img plain(int w, int h, int frames, int rgb) {
        return new Img(w, h, frames, rgb, null, null);
    }

    /**
     * A character's five sprite tables (Cache.loadSpriteData) and its image set. The first images
     * carry frame records; their frame counts must give the bases of Cache.characterFrameInfoIndex.
     */
    static final class Kind {
        final int kind;
        final int[] bases;
        final int[] actionIndex;
        final Img[] images;
        final int[][] definitions;

        /** definitions: condition, reference x and y, image, frame, special kind, mirrored when facing right */
        Kind(int kind, int[] bases, int[] actionIndex, int[][] definitions, Img... images) {
            this.kind = kind;
            this.bases = bases;
            this.actionIndex = actionIndex;
            this.images = images;
            this.definitions = definitions;
        }

        List<byte[]> tables() throws IOException {
            ByteArrayOutputStream sizes = new ByteArrayOutputStream();
            ByteArrayOutputStream rects = new ByteArrayOutputStream();
            ByteArrayOutputStream info = new ByteArrayOutputStream();
            ByteArrayOutputStream index = new ByteArrayOutputStream();
            Map<String, Integer> offsets = new LinkedHashMap<>();
            int base = 0;
            // Both loops stop at the first image without records, so every table image must come
            // before the plain ones. A body placed after a plain image would get no tables and no
            // base check.
            for (int i = 0; i < images.length && images[i].records != null; i++) {
                Img img = images[i];
                // Each listed base must equal the frame total of the images before it. For the
                // hero, images 0 and 1 have 3 and 4 frames, which gives bases 0, 3 and 7.
                if (i < bases.length && bases[i] != base) {
                    throw new IllegalStateException("kind " + kind + " image " + i + " starts at " + base);
                }
                sizes.write(img.w);
                sizes.write(img.h);
                // This byte is where the image's rectangles begin in the rect table, at four bytes
                // a frame. A 3-frame image that starts at 0 moves the next image to 12.
                sizes.write(rects.size());
                for (int f = 0; f < img.frames; f++) {
                    for (int v : img.rects[f]) {
                        rects.write(v);
                    }
                    // Identical records share one copy in info, keyed by their printed content, so
                    // a frame's index byte may point at a record written for an earlier frame.
                    // Only the low byte of the offset is written.
                    index.write(record(info, offsets, img.records[f]));
                }
                base += img.frames;
            }
            for (int i = 0; i < images.length && images[i].records != null; i++) {
                for (byte[] r : images[i].records) {
                    for (int e = 0; e < r[1]; e++) {
                        // The definition byte of an effect counts from the end of the frame index,
                        // because definition records are indexed after one byte for each table
                        // frame. The hero has 16 table frames, so its spark's 16 is definition 0.
                        // The gun shots of kinds 26, 38 and 35 use 14, 9 and 10 for the same
                        // reason.
                        int d = r[3 + 5 * e] - base;
                        if (d < 0 || d >= definitions.length) {
                            throw new IllegalStateException("kind " + kind + ": effect definition " + d);
                        }
                    }
                }
            }
            for (int[] d : definitions) {
                index.write(info.size());
                // Each definition record is the byte 3 followed by its seven values. Its index
                // byte comes after all the frame index bytes.
                info.write(3);
                for (int v : d) {
                    info.write(v);
                }
            }
            // Offsets into info and rects are stored as single bytes, so both tables must stay
            // within 127 bytes. The check runs after the definitions are appended, when info is at
            // its largest.
            if (info.size() > 127 || rects.size() > 127) {
                throw new IllegalStateException("kind " + kind + ": tables past signed-byte offsets");
            }
            byte[] action = new byte[STATES];
            // actionIndex must hold at least STATES values. actions() always gives exactly that
            // many.
            for (int s = 0; s < STATES; s++) {
                action[s] = (byte) actionIndex[s];
            }
            return Arrays.asList(action, sizes.toByteArray(), rects.toByteArray(), info.toByteArray(), index.toByteArray());
        }

        static int record(ByteArrayOutputStream info, Map<String, Integer> offsets, byte[] r) throws IOException {
            String key = Arrays.toString(r);
            Integer at = offsets.get(key);
            if (at == null) {
                at = info.size();
                offsets.put(key, at);
                info.write(r);
            }
            return at;
        }

        List<byte[]> images() throws IOException {
            List<byte[]> pngs = new ArrayList<>();
            for (Img i : images) {
                // The picture is pngFrames frames wide, and cut can set that apart from the table
                // frame count. The rocket has one table frame but a 30x4 picture.
                pngs.add(png(i.w * i.pngFrames, i.h, i.rgb));
            }
            return pngs;
        }
    }

    /** actionIndex: the image of each state, every other state showing image 0. */
    static int[] actions(int... stateImagePairs) {
        int[] a = new int[STATES];
        for (int i = 0; i < stateImagePairs.length; i += 2) {
            // When a state appears twice, the later pair wins.
            a[stateImagePairs[i]] = stateImagePairs[i + 1];
        }
        return a;
    }

    static final int HERO_RGB = 0x303060;

    // The hero (kind 21): image 8 holds the spark its hits leave (effect definition 0, after a hit lands).
    static final Kind HERO;
    static {
        byte[] n = normal();
        int[] spark = effect(0, 16, 0, 12, 1);
        byte[] punch = attack(10, 1, 0, spark);
        byte[] finish = attack(15, 0, 0, spark);
        byte[] kick = attack(20, 0, 0, spark);
        HERO = new Kind(21, new int[] {0, 3, 7, 8, 9, 10, 11, 12, 13, 14, 15},
                actions(HIT, 5, JUMP, 6, DOWN, 4, SERIAL_ATTACK, 1, RUSH_ATTACK, 7, JUMP_ATTACK, 3,
                        DIE_FROM_FALL, 5, COMBO_KICK, 2),
                new int[][] {{1, 12, 12, 8, 0, 0, 1}},
                body(30, 44, HERO_RGB, n, n, n),                      // 0 stand, walk, throw, respawn
                strike(60, 44, HERO_RGB, finish, punch, n, punch),    // 1 combo {1,3,1,3,0}
                strike(60, 44, HERO_RGB, kick),                       // 2 combo kick
                strike(50, 40, HERO_RGB, kick),                       // 3 jump kick
                body(50, 24, HERO_RGB, n),                            // 4 down
                body(30, 44, HERO_RGB, n),                            // 5 hit, fall
                body(30, 40, HERO_RGB, n),                            // 6 jump
                strike(56, 40, HERO_RGB, kick),                       // 7 rush kick
                body(24, 24, 0xffffff, n),                            // 8 kick spark
                body(13, 5, 0x8080ff, n),                             // 9 batarang
                body(9, 9, 0x40a040, n),                              // 10 grenade
                plain(8, 8, 2, 0xffff00),                             // 11 level-up star
                plain(40, 10, 1, 0x40ff40),                           // 12 level-up label
                plain(16, 16, 1, 0xffffff),                           // 13 punch spark
                plain(16, 16, 1, HERO_RGB),                           // 14 face
                plain(12, 12, 1, HERO_RGB));                          // 15 face on the status bar
    }

    // Enemy shots: a kind-4 frame whose effect (special kind 7 to 10) gets Enemy's wide hit box.
    static Kind shooter(int kind, int[] bases, int[] actionIndex, int special, Img... images) {
        // Definition 0 of a shooter shows its image 1, frame 0, with the given special kind, and
        // is mirrored when facing right.
        return new Kind(kind, bases, actionIndex, new int[][] {{0, 0, 0, 1, 0, special, 1}}, images);
    }

    static int[] shotEffect(int definition) {
        return effect(1, definition, 0, 12, 0);
    }

    /** The image sets 1 to 7, in order: the kinds that stand in slots 1 and 2 on the action stages. */
    static Kind[] kinds() {
        byte[] n = normal();
        // 26, 27, 28 (set 1): punch, rush, gun
        int thug = 0x8b4513;
        Kind k26 = shooter(26, new int[] {0, 2, 4, 5, 7, 9, 11, 13},
                actions(HIT, 2, JUMP, 7, DOWN, 3, SERIAL_ATTACK, 1, RUSH_ATTACK, 4, JUMP_ATTACK, 6, SHOOT, 5), 7,
                body(30, 44, thug, n, n),                          // 0 stand, walk
                strike(50, 44, thug, n, attack(6, 1, 0)),          // 1 punch {0,1}
                body(30, 44, thug, n),                             // 2 hit
                body(44, 24, thug, n, n),                          // 3 down
                strike(40, 44, thug, attack(10, 0, 0), attack(10, 0, 0)),   // 4 rush {0,1}
                body(46, 42, thug, shot(shotEffect(14)), n),       // 5 gun {0,1}: fires on the first frame
                body(40, 40, thug, n, n),                          // 6 jump attack
                body(30, 44, thug, n));                            // 7 jump
        // 38 (set 2): gun, grenade, mines
        int boss = 0x600060;
        Kind k38 = shooter(38, new int[] {0, 3, 5, 6, 8},
                actions(HIT, 2, DOWN, 3, SHOOT, 1, THROW, 4), 8,
                body(34, 48, boss, n, n, n),                       // 0 stand, walk
                body(66, 48, boss, shot(shotEffect(9)), n),        // 1 gun {0,1}
                body(34, 48, boss, n),                             // 2 hit
                body(48, 24, boss, n, n),                          // 3 down
                body(40, 48, boss, n),                             // 4 throw
                plain(14, 7, 1, 0x404040),                         // 5 mine
                plain(8, 8, 1, boss),
                plain(8, 8, 1, boss));
        // 29, 30 (set 3): blade, shuriken
        int ninja = 0x202020;
        Kind k29 = new Kind(29, new int[] {0, 3, 4, 5, 7, 8, 9, 10},
                actions(HIT, 1, DOWN, 3, SERIAL_ATTACK, 2, RUSH_ATTACK, 4, THROW, 5), new int[0][],
                body(30, 44, ninja, n, n, n),                      // 0 stand, walk {1,2}
                body(30, 44, ninja, n),                            // 1 hit
                strike(56, 44, ninja, attack(12, 1, 1)),           // 2 blade: hits while Stage.isCheckCondition
                body(44, 24, ninja, n, n),                         // 3 down
                body(40, 44, ninja, n),                            // 4 rush
                body(36, 44, ninja, n),                            // 5 throw
                body(30, 44, ninja, n),                            // 6
                plain(9, 9, 1, 0xc0c0c0));                         // 7 shuriken
        // 35, 36, 37 (set 4): guns, rocket
        int swat = 0x204080;
        Kind k35 = shooter(35, new int[] {0, 3, 4, 5, 6, 7, 8, 9},
                actions(HIT, 1, JUMP, 2, DOWN, 3, SERIAL_ATTACK, 4, RUSH_ATTACK, 4, THROW, 6), 9,
                body(40, 44, swat, n, n, shot(shotEffect(10))),    // 0 stand, walk {0,1}, gun {1,2}
                body(30, 44, swat, n),                             // 1 hit
                body(30, 40, swat, n),                             // 2 jump
                body(44, 24, swat, n),                             // 3 down
                body(30, 44, swat, n),                             // 4
                body(15, 4, 0xff4000, n).cut(2),                   // 5 rocket: 2 frames of 15x4
                body(40, 44, swat, n),                             // 6 throw
                body(30, 44, swat, n));                            // 7
        // 32, 33 (set 5): club, boxes
        int lunatic = 0x806000;
        Kind k32 = new Kind(32, new int[] {0, 2, 3, 5, 7, 8, 10, 11, 12},
                actions(HIT, 1, DOWN, 3, SERIAL_ATTACK, 2, THROW, 4, BOX_MOVE, 5), new int[0][],
                body(30, 44, lunatic, n, n),                       // 0 stand, walk
                body(30, 44, lunatic, n),                          // 1 hit
                strike(76, 50, lunatic, attack(12, 1, 0), n),      // 2 club {1,0}
                body(44, 24, lunatic, n, n),                       // 3 down
                body(36, 44, lunatic, n),                          // 4 throw
                body(30, 44, lunatic, n, n),                       // 5 walk with the box
                body(12, 12, 0xa07040, n),                         // 6 box
                body(15, 21, 0xa07040, n));                        // 7 broken box
        // 39 (set 6): gun, rush, rising bullets
        int flass = 0x406040;
        Kind k39 = shooter(39, new int[] {0, 3, 5, 6, 7, 8},
                actions(HIT, 2, DOWN, 3, RUSH_ATTACK, 4, SHOOT, 1, THROW, 5), 10,
                body(34, 48, flass, n, n, n),                      // 0 stand, walk
                body(60, 48, flass, shot(shotEffect(10)), n),      // 1 gun {0,1}
                body(34, 48, flass, n),                            // 2 hit
                body(48, 24, flass, n),                            // 3 down
                strike(44, 48, flass, attack(20, 0, 0)),           // 4 rush
                body(40, 48, flass, n, n),                         // 5 rising bullets {0,1}
                plain(9, 21, 1, 0xffa000),                         // 6 rising bullet
                plain(8, 8, 1, flass));
        // 40 (set 7): claws, rush, syringe, gas, steel
        int scarecrow = 0x705030;
        Kind k40 = new Kind(40, new int[] {0, 5, 7, 8, 10, 11, 12},
                actions(HIT, 2, DOWN, 3, SERIAL_ATTACK, 1, SHOOT, 4, THROW, 4), new int[0][],
                body(36, 50, scarecrow, attack(25, 0, 0), attack(25, 0, 0), n, n, n),   // 0 stand {2}, walk, rush {0,3,1}
                strike(64, 50, scarecrow, n, attack(20, 1, 0)),    // 1 claws {1}
                body(36, 50, scarecrow, n),                        // 2 hit
                body(50, 26, scarecrow, n, n),                     // 3 down
                body(44, 50, scarecrow, n),                        // 4 syringe, gas
                body(9, 9, 0x80ff80, n),                           // 5 gas bomb
                body(16, 5, 0xe0e0e0, n),                          // 6 syringe
                plain(8, 8, 1, scarecrow));
        return new Kind[] {k26, k38, k29, k35, k32, k39, k40};
    }

    // ------------------------------------------------------------------ gameDat3.pak

    /** One stage's six entries: map, objects, script records, script index, talk text, set data. */
    static final class Level {
        // Stage.stageMapSize and stageMovArea: columns, rows, rows above the walkable band, its rows
        static final int[][] SIZES = {
            {37, 10, 5, 5}, {147, 10, 5, 5}, {30, 18, 9, 9}, {220, 18, 9, 9}, {30, 8, 0, 6},
            {200, 8, 0, 6}, {30, 8, 0, 8}, {200, 8, 0, 8}, {30, 8, 1, 7}, {200, 8, 1, 7}};
        /**
         * Inside Level these names shadow GameData.HERO. Here HERO is the number 1 the script uses
         * for the hero, not the hero's Kind.
         */
        static final int HERO = 1, WALK = 1, LEFT = 0, RIGHT = 10, HERE = 30;
        static final int BACK_TO_PLAY = 0, NEXT_STAGE_SAVED = 3;

        final int cols, rows;
        final List<List<Integer>> columns = new ArrayList<>();
        final ByteArrayOutputStream set = new ByteArrayOutputStream();
        final ByteArrayOutputStream records = new ByteArrayOutputStream();
        final DataOutputStream script = new DataOutputStream(records);
        final List<Integer> scripts = new ArrayList<>();
        final StringBuilder talk = new StringBuilder();

        Level(int number) {
            cols = SIZES[number][0];
            rows = SIZES[number][1];
            for (int c = 0; c < cols; c++) {
                columns.add(new ArrayList<>());
            }
        }

        /** A set record [id, type, a, b] run when the camera reaches the column; its 1-based index. */
        int add(int column, int id, int type, int a, int b) {
            set.write(id);
            set.write(type);
            set.write(a);
            set.write(b);
            // The index is read after the write, so indices count from 1. The objects map is
            // zero-filled, so 0 never names a record.
            int index = set.size() / 4;
            columns.get(column).add(index);
            return index;
        }

        void hero(int column, int row) {
            add(column, 0, 21, row, 0);
        }

        /** Sprite tables of a delegate kind, or an item image, before what uses them. */
        void load(int column, int what) {
            add(column, 0, -1, what, 0);
        }

        void lock(int column) {
            add(column, 0, 5, 0, 0);
        }

        /** Enemies of a kind from a side (LEFT, RIGHT or HERE) at a row in tenths of the band. */
        int respawn(int column, int id, int kind, int side, int row, int count) {
            // Side and row share one byte. RIGHT with row 3 gives 13, LEFT with row 7 gives 7, and
            // HERE with row 5 gives 35.
            return add(column, id, kind, side + row, count);
        }

        void item(int column, int kind, int hidden, int tileRow) {
            add(column, 0, kind, hidden, tileRow);
        }

        /** trigger: 0 at once, 1 when no enemy is active, else the set record of the enemy whose death starts it */
        void start(int column, int script, int trigger) {
            add(column, 0, 4, script, trigger);
        }

        int beginScript() {
            scripts.add(records.size());
            // Script numbers count from 1, in the order scripts begin. The index holds the byte
            // offset of each script's first record. In stage 3 the end script is number 1 and the
            // death script is number 2.
            return scripts.size();
        }

        void fade(int type) throws IOException {
            script.write(type);
        }

        void talk(String line1, String line2, int picture) throws IOException {
            // A talk record is 0, 0 and the picture, then a 4-byte offset and a 4-byte length for
            // each line in the stage's talk text. An empty second line still gets a pair, with
            // length 0.
            script.write(0);
            script.write(0);
            script.write(picture);
            script.writeInt(talk.length());
            script.writeInt(line1.length());
            talk.append(line1);
            script.writeInt(talk.length());
            script.writeInt(line2.length());
            talk.append(line2);
        }

        /** Queues a walk of who (HERO or an enemy's set id) to a column and a row of the band, then runs it. */
        void walk(int who, int column, int row) throws IOException {
            script.write(1);
            script.write(who);
            script.write(WALK);
            script.writeInt(column);
            script.writeInt(row);
            // The trailing 2 is what runs the walk queued by the 1 record.
            script.write(2);
        }

        void scroll(int column) throws IOException {
            script.write(3);
            script.writeInt(column);
        }

        void change(int mode, int next) throws IOException {
            script.write(4);
            script.write(mode);
            script.write(next);
        }

        List<byte[]> entries() throws IOException {
            // Every map cell is tile 1. Objects stay 0 except where records are placed.
            byte[] map = new byte[cols * rows];
            Arrays.fill(map, (byte) 1);
            byte[] objects = new byte[cols * rows];
            for (int c = 0; c < cols; c++) {
                List<Integer> entries = columns.get(c);
                if (entries.size() > rows) {
                    throw new IllegalStateException("column " + c + " holds more than " + rows + " records");
                }
                for (int r = 0; r < entries.size(); r++) {
                    // A column's records are stacked from row 0 downward. The layout is row-major:
                    // column c, row r sits at r * cols + c.
                    objects[r * cols + c] = (byte) (int) entries.get(r);
                }
            }
            ByteArrayOutputStream index = new ByteArrayOutputStream();
            DataOutputStream indexOut = new DataOutputStream(index);
            for (int offset : scripts) {
                indexOut.writeInt(offset);
            }
            // a line that ends on a 100-character block edge reads the next block: keep one after it
            if (talk.length() % 100 == 0) {
                // A text of 200 characters becomes 201. The space is added before the 500 check
                // and counts against that limit.
                talk.append(' ');
            }
            // Set indices go into single bytes of the objects map, so at most 127 records fit.
            if (talk.length() > 500 || set.size() / 4 > 127) {
                throw new IllegalStateException("stage data past what Script reads");
            }
            return Arrays.asList(map, objects, records.toByteArray(), index.toByteArray(),
                    talk.toString().getBytes("US-ASCII"), set.toByteArray());
        }
    }

    static final class Stages {

        static List<byte[]> pack() throws IOException {
            List<byte[]> e = new ArrayList<>();
            int[] sheets = {0x505050, 0x404858, 0x384838, 0x583830, 0x484040};
            for (int rgb : sheets) {
                e.add(png(12, 12, rgb));   // 0-4 tile sheets, one 12x12 tile each
            }
            // Each Level reads SIZES by its number, so numbers must match positions in this array.
            // The pack holds 6 entries for each level after the 5 tile sheets, so stage n starts
            // at entry 5 + 6n.
            Level[] levels = {stage0(), stage1(), scene(2, 3, "The docks at night.", "Something moves."),
                stage3(), scene(4, 5, "A train to the", "old quarter."), stage5(),
                scene(6, 7, "The asylum gates", "stand open."), stage7(),
                scene(8, 9, "Smoke over the", "tower. Hurry."), stage9()};
            for (Level l : levels) {
                e.addAll(l.entries());
            }
            return e;
        }

        // A scene: a talk, the hero walks on and the camera follows, a talk, then the next stage through a save.
        static Level scene(int number, int next, String line1, String line2) throws IOException {
            Level l = new Level(number);
            l.hero(2, 5);
            l.start(2, l.beginScript(), 0);
            l.fade(5);
            l.talk(line1, line2, 0);
            l.walk(Level.HERO, 12, 2);
            l.scroll(6);
            l.talk("Stay sharp.", "", 0);
            l.fade(7);
            l.change(Level.NEXT_STAGE_SAVED, next);
            return l;
        }

        static Level stage0() throws IOException {
            Level l = new Level(0);
            l.hero(3, 5);
            l.start(3, l.beginScript(), 0);
            l.fade(5);
            l.talk("Night falls on", "the city.", 0);
            l.talk("The gangs are", "back on the streets.", 6);
            l.walk(Level.HERO, 12, 2);
            l.scroll(6);
            l.talk("Time to clean", "them up.", 0);
            l.fade(7);
            l.change(Level.NEXT_STAGE_SAVED, 1);
            return l;
        }

        // Every item and map object by the first lock: pickups on the lane of the hero's start row
        // (tile rows 6 and 7), the box and the hole below it (row 8), the health where the first
        // fight has hurt him; then thugs (26, 27, 28) and the gang boss (38).
        static Level stage1() throws IOException {
            Level l = new Level(1);
            // Loads are placed in column 0, ahead of every column that uses them. That column
            // holds seven records here, within the 10 rows a column holds.
            for (int what : new int[] {26, 38, 14, 10, 11, 3, 13}) {
                l.load(0, what);
            }
            l.hero(1, 5);
            l.item(4, BENCH, 0, 5);
            l.item(8, POSTER, 0, 5);
            l.item(10, TRASH_SMALL, BONUS, 8);
            l.item(11, SAVE, 0, 7);
            l.item(13, BATARANG, 0, 6);
            l.item(15, HOLE, 0, 8);
            l.item(18, GRENADE, 0, 6);
            l.item(20, HEALTH, 0, 7);
            l.lock(22);
            l.respawn(22, 30, 26, Level.RIGHT, 3, 2);
            l.respawn(22, 31, 26, Level.LEFT, 7, 1);
            l.item(30, TRASH_BIG, HEALTH, 8);
            l.lock(38);
            l.respawn(38, 32, 27, Level.RIGHT, 5, 2);
            l.item(44, BONUS, 0, 7);
            l.lock(56);
            l.respawn(56, 33, 28, Level.RIGHT, 2, 2);
            l.item(60, HEALTH, 0, 7);
            l.item(63, SAVE, 0, 7);
            l.lock(75);
            l.respawn(75, 34, 38, Level.RIGHT, 5, 1);
            l.start(77, l.beginScript(), 1);
            l.talk("The streets are", "safe again.", 0);
            l.talk("Now the docks.", "", 0);
            l.change(Level.NEXT_STAGE_SAVED, 2);
            return l;
        }

        // Ninjas (29, 30) and the armed squad (35, 36); a ninja's death plays a talk.
        static Level stage3() throws IOException {
            Level l = new Level(3);
            for (int what : new int[] {29, 35, 10, 3}) {
                l.load(0, what);
            }
            l.hero(1, 5);
            l.item(8, HEALTH, 0, 12);
            l.lock(20);
            l.respawn(20, 40, 29, Level.RIGHT, 3, 2);
            l.item(30, TRASH_SMALL, BATARANG, 16);
            l.lock(36);
            l.respawn(36, 41, 35, Level.RIGHT, 6, 2);
            l.item(46, HOLE, 0, 16);
            l.lock(52);
            l.respawn(52, 42, 36, Level.RIGHT, 4, 1);
            l.respawn(52, 43, 30, Level.LEFT, 6, 1);
            l.item(60, SAVE, 0, 12);
            int end = l.beginScript();
            l.talk("The docks are", "clear.", 0);
            l.change(Level.NEXT_STAGE_SAVED, 4);
            int death = l.beginScript();
            l.talk("Their leader", "is down.", 0);
            l.change(Level.BACK_TO_PLAY, 0);
            l.lock(66);
            // The respawn call runs first as an argument, so the enemy's record comes before the
            // start record in column 66. Its 1-based index becomes the trigger.
            l.start(66, death, l.respawn(66, 44, 30, Level.RIGHT, 5, 1));
            l.start(70, end, 1);
            return l;
        }

        // Ninjas (30) and the armed squad with rockets (35, 37).
        static Level stage5() throws IOException {
            Level l = new Level(5);
            for (int what : new int[] {29, 35, 11, 3}) {
                l.load(0, what);
            }
            l.hero(1, 5);
            l.item(10, GRENADE, 0, 2);
            l.lock(20);
            l.respawn(20, 50, 30, Level.RIGHT, 3, 2);
            l.item(32, TRASH_BIG, BONUS, 6);
            l.lock(38);
            l.respawn(38, 51, 37, Level.RIGHT, 5, 2);
            l.item(50, SAVE, 0, 2);
            l.lock(56);
            l.respawn(56, 52, 35, Level.RIGHT, 2, 1);
            l.respawn(56, 53, 37, Level.LEFT, 6, 1);
            l.start(64, l.beginScript(), 1);
            l.talk("The quarter is", "ours again.", 0);
            l.change(Level.NEXT_STAGE_SAVED, 6);
            return l;
        }

        // Inmates with clubs and boxes (32, 33).
        static Level stage7() throws IOException {
            Level l = new Level(7);
            for (int what : new int[] {32, 10}) {
                l.load(0, what);
            }
            l.hero(1, 4);
            l.item(10, HEALTH, 0, 2);
            l.lock(20);
            l.respawn(20, 60, 32, Level.RIGHT, 3, 2);
            l.item(34, TRASH_SMALL, HEALTH, 6);
            l.lock(40);
            l.respawn(40, 61, 33, Level.RIGHT, 5, 2);
            l.item(54, SAVE, 0, 2);
            l.lock(58);
            l.respawn(58, 62, 32, Level.RIGHT, 2, 1);
            l.respawn(58, 63, 33, Level.LEFT, 7, 1);
            l.start(66, l.beginScript(), 1);
            l.talk("The asylum is", "quiet now.", 0);
            l.change(Level.NEXT_STAGE_SAVED, 8);
            return l;
        }

        // The two bosses (39, then 40 with its steel drops); the last one's death ends the game.
        static Level stage9() throws IOException {
            Level l = new Level(9);
            for (int what : new int[] {39, 40, 15, 3}) {
                l.load(0, what);
            }
            l.hero(1, 4);
            l.start(1, l.beginScript(), 0);
            l.talk("This ends", "tonight.", 0);
            l.change(Level.BACK_TO_PLAY, 0);
            l.item(10, HEALTH, 0, 3);
            l.lock(20);
            l.respawn(20, 70, 39, Level.RIGHT, 4, 1);
            l.item(30, BONUS, 0, 3);
            l.item(34, HOLE, 0, 6);
            l.item(40, SAVE, 0, 3);
            int end = l.beginScript();
            l.talk("The city is safe.", "For now.", 0);
            l.change(Level.NEXT_STAGE_SAVED, 10);
            l.lock(46);
            l.start(46, end, l.respawn(46, 71, 40, Level.RIGHT, 4, 1));
            return l;
        }
    }

    // map object kinds, as Cache names them
    static final int HOLE = 3, HEALTH = 6, BATARANG = 7, BONUS = 8, GRENADE = 9,
            TRASH_SMALL = 10, TRASH_BIG = 11, SAVE = 12, POSTER = 13, BENCH = 14;
}
