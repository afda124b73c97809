import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes the game's placeholder resources under src/main/resources: flat-colour images (one
 * colour per name, no art, no text) wrapped as .rsp, one .anj animation file per fighter sprite,
 * and tiny silent sounds. Run from the repository root: java tools/MakePlaceholders.java
 */
public class MakePlaceholders {
    static final File OUT = new File("src/main/resources");

    /** name, width, height: every image the code needs and does not cope without. */
    static final Object[][] IMAGES = {
        // menus, select, loading (GameCanvas)
        {"Logosoco", 160, 60}, {"bg", 240, 320}, {"biaoti", 200, 80}, {"menubg", 240, 320},
        {"touxiang", 232, 29}, {"kuang", 39, 39}, {"jueding", 74, 38},
        {"selectcancel", 56, 14}, {"tubiao", 143, 13}, {"xiaotouxiang", 152, 19}, {"jiantou", 52, 13},
        {"shuxingkuang", 28, 7}, {"ui_sound", 27, 4}, {"word0", 252, 10},
        // fighter portraits: two cells of GameConstants.characterValues each
        {"laohu", 138, 80}, {"xiong", 92, 80}, {"wuzei", 88, 80}, {"houzi", 80, 80},
        {"qie", 82, 80}, {"daishu", 78, 80}, {"bm", 80, 80}, {"waixing", 70, 80},
        // fight HUD and effects (FightScreen)
        {"zi_shuzi", 250, 30}, {"hp0", 83, 10}, {"hp2", 1, 4}, {"hp3", 1, 4}, {"nu", 36, 18},
        {"nu_huo", 60, 30}, {"clock", 30, 24}, {"anniu", 38, 19}, {"xiaoguo2", 20, 20},
        {"xiaoguo1", 20, 20}, {"zhadan", 148, 37}, {"daoju1", 16, 16}, {"daoju2", 16, 16},
        {"star", 45, 15}, {"caiquan", 82, 41}, {"caiquan_bjc", 104, 26}, {"deng", 21, 7},
        // loaded one per step until none is missing, so each must be there
        {"fury_circle", 16, 16}, {"ui_win", 46, 47}, {"ui_lost", 46, 47}, {"bazi", 16, 16},
        {"bazi2", 16, 16}, {"effect_02", 64, 32},
        // items
        {"daoju_zhuan", 24, 24}, {"daoju_zhutong", 24, 24}, {"daoju_moshui", 24, 24},
        {"daoju_xiangjiao", 24, 24}, {"daoju_bing", 24, 24}, {"daoju_daishu", 24, 24},
        {"daoju_mazhang", 24, 24}, {"daoju_dian", 86, 320}, {"daoju_zhadan", 24, 24},
        {"daoju_shui", 24, 24}, {"daoju_yao", 16, 16},
        // the five arena backgrounds
        {"bc1", 240, 110}, {"bc2", 46, 40}, {"bc0", 240, 1},
        {"cl1", 240, 146}, {"cl2", 240, 1}, {"cl3", 32, 16}, {"cl4", 40, 40},
        {"hd1", 240, 40}, {"hd2", 8, 8}, {"hd3", 240, 41}, {"hd4", 40, 30}, {"hd5", 17, 12},
        {"py1", 8, 8}, {"py2", 240, 110}, {"py3", 30, 30},
        {"wx1", 8, 8}, {"wx2", 240, 110}, {"wx3", 32, 16}, {"wx4", 40, 30},
    };

    static final String[] ANIMATIONS = {"player_laohuA", "player_laohuB", "bearA", "bearB",
        "player_wuzeiA", "player_wuzeiB", "houziA", "houziB", "qieA", "qieB", "daishuA", "daishuB",
        "banmaA", "banmaB", "waixingrenA", "waixingrenB"};

    public static void main(String[] args) throws IOException {
        for (Object[] image : IMAGES) {
            writeImage((String) image[0], (Integer) image[1], (Integer) image[2]);
        }
        // BitmapFont glyphs w0..w46, 7x10 each
        for (int i = 0; i < 47; i++) {
            writeImage("w" + i, 7, 10);
        }
        for (String name : ANIMATIONS) {
            writeImage("spr_" + name, 48, 64);
            write(name + ".anj", animation("spr_" + name, 48, 64));
        }
        // one 0.5 s note at velocity 0, so the tune is silent
        byte[] midi = hex("4d546864000000060000000100604d54726b0000001300ff510307a12000903c0060803c0000ff2f00");
        for (String name : new String[] {"title", "win", "lost"}) {
            write("sound/" + name + ".mid", midi);
        }
        // AMR-NB magic and ten NO_DATA frames
        byte[] amr = new byte[16];
        System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, amr, 0, 6);
        for (int i = 6; i < amr.length; i++) {
            amr[i] = 0x7C;
        }
        for (String name : new String[] {"hurt", "hurtfury", "hurtman", "gun", "countdown", "bomb"}) {
            write("sound/" + name + ".amr", amr);
        }
    }

    /** A flat-colour indexed PNG, wrapped the way SpriteLoader.loadImage reads .rsp files. */
    static void writeImage(String name, int width, int height) throws IOException {
        int rgb = name.hashCode() * 0x9E3779B1;
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(rows);
        deflate.write(new byte[(width + 1) * height]);
        deflate.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 3, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "PLTE", new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        chunk(png, "IDAT", rows.toByteArray());
        chunk(png, "IEND", new byte[0]);
        byte[] payload = png.toByteArray();
        int length = payload.length - 16;
        ByteArrayOutputStream rsp = new ByteArrayOutputStream();
        writeIntLE(rsp, 808594993);
        writeIntLE(rsp, length);
        for (int j = 0; j < length; j++) {
            int b = payload[16 + j] & 0xFF;
            rsp.write(j % 8 == 0 ? (169 - b) & 0xFF : b);
        }
        write(name + ".rsp", rsp.toByteArray());
    }

    /**
     * One image, one module covering it, one frame with the module's bottom centre at the origin
     * and no hit boxes, and sequences 0..23 of 20 steps each.
     */
    static byte[] animation(String image, int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1634349568);
        out.writeByte(1);
        out.writeShort(image.length() + 3);
        out.writeBytes(image);
        out.writeByte(1);
        out.write(new byte[] {0, 0, 0, (byte) width, (byte) height});
        out.writeShort(1);
        out.write(new byte[] {0, 0, 0, 1, 0, (byte) -(width / 2), (byte) -height, 0});
        out.writeByte(24);
        for (int id = 0; id < 24; id++) {
            out.writeShort(id);
            out.writeShort(20);
            for (int step = 0; step < 20; step++) {
                out.writeShort(step);
                out.writeShort(0);
            }
        }
        return bytes.toByteArray();
    }

    static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    static void writeIntLE(ByteArrayOutputStream out, int value) {
        for (int i = 0; i < 4; i++) {
            out.write(value >> (8 * i));
        }
    }

    static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static void write(String name, byte[] data) throws IOException {
        File file = new File(OUT, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }
}
