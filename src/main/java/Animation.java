// Sprite, font and text-box class; the real art is missing, so sprites are blank placeholder boxes.
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Animation {
    // Fields Actor sets; the placeholder art stores them but does not need them.
    public int[] animTable;
    public int frameSet;
    public int loopMode;
    public int overrideX = -1;
    public int overrideY = -1;
    public int overrideFrame = -1;
    public boolean usePath;
    public int[] path;
    public int anchorMode;
    public int anchorX;
    public int anchorY;

    // Font / text-box state.
    public int style;
    public String text = "";
    public int textWidth;

    public final int id;
    private int colour;
    private int[] frames;
    private int[] ticks;
    // Per anim: 8 ints, body box l t r b then attack box l t r b.
    private int[] boxes;

    private static final int DEFAULT_ANIMS = 32;
    private static final int[] DEFAULT_BODY = {-6, -30, 6, 0};

    // Parsed lines of /sprites.txt, each {sprite, anim (-1 = all), frames, ticks, 8 box values}.
    private static int[][] entries;
    private static int entryCount;

    /**
     * Every sprite gets at least 32 anims, more when sprites.txt names a higher anim for this id;
     * an entry for anim 40 makes 41. Unlisted anims get 2 frames of 3 ticks, the default body box
     * and an empty attack box.
     */
    public Animation(int id) {
        this.id = id;
        loadEntries();
        int count = DEFAULT_ANIMS;
        for (int i = 0; i < entryCount; i++) {
            int[] e = entries[i];
            // Only explicit anim numbers can widen the table; a "*" entry reads -1 here and never
            // does.
            if (e[0] == id && e[1] >= count) count = e[1] + 1;
        }
        animTable = new int[count];
        frames = new int[count];
        ticks = new int[count];
        boxes = new int[count * 8];
        for (int a = 0; a < count; a++) {
            animTable[a] = a;
            frames[a] = 2;
            ticks[a] = 3;
            for (int k = 0; k < 4; k++) boxes[a * 8 + k] = DEFAULT_BODY[k];
        }
        // A cheap hash so neighbouring ids get clearly different colours; the OR keeps them visible.
        colour = ((id * 0x9E3779B1) >>> 8) & 0xFFFFFF | 0x404040;
        // Apply in file order so later lines override earlier ones.
        for (int i = 0; i < entryCount; i++) {
            int[] e = entries[i];
            if (e[0] != id) continue;
            for (int a = 0; a < count; a++) {
                if (e[1] != -1 && e[1] != a) continue;
                // A frame count below 1 is raised to 1, so frameCount never returns 0; ticks are
                // taken as written.
                frames[a] = e[2] < 1 ? 1 : e[2];
                ticks[a] = e[3];
                for (int k = 0; k < 8; k++) boxes[a * 8 + k] = e[4 + k];
            }
        }
    }

    // ---- sprites.txt reader ----

    private static void loadEntries() {
        // The file is parsed once and shared by every Animation, including later ones.
        if (entries != null) return;
        java.util.Vector lines = Game.readLines("/sprites.txt");
        // Sized for every line, but skipped lines leave null slots at the end; only the first
        // entryCount slots are filled.
        entries = new int[lines.size()][];
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int[] e = Game.numbers(line);
            // A usable line holds at least 12 numbers: sprite, anim, frames, ticks and the two
            // boxes.
            if (e.length < 12) continue;
            // "*" in the anim column stands for every anim of the sprite.
            if (line.substring(line.indexOf(' ') + 1).startsWith("*")) e[1] = -1;
            entries[entryCount++] = e;
        }
    }

    // ---- timing ----

    // Out-of-range anims (e.g. -1 before the first changeAnim) fall back to anim 0.
    private int slot(int anim) {
        return (anim >= 0 && anim < frames.length) ? anim : 0;
    }

    public final int frameCount(int anim) {
        return frames[slot(anim)];
    }

    public final int frameDuration(int anim, int frame, int layer) {
        return ticks[slot(anim)];
    }

    // ---- boxes ----

    public final void frameRect(int[] out, int anim, int frame, int box, int flags, int dx, int dy) {
        int base = slot(anim) * 8;
        int l, t, r, b;
        if (box == 1) {
            l = boxes[base + 4]; t = boxes[base + 5]; r = boxes[base + 6]; b = boxes[base + 7];
        } else if (box == 0) {
            l = boxes[base]; t = boxes[base + 1]; r = boxes[base + 2]; b = boxes[base + 3];
        } else {
            // Whole frame = body united with the attack box; Actor falls back to it when the body is empty.
            l = boxes[base]; t = boxes[base + 1]; r = boxes[base + 2]; b = boxes[base + 3];
            int al = boxes[base + 4], at = boxes[base + 5], ar = boxes[base + 6], ab = boxes[base + 7];
            // An attack box counts only when it is non-empty (right past left, bottom below top).
            if (ar > al && ab > at) {
                if (r <= l || b <= t) {
                    l = al; t = at; r = ar; b = ab;
                } else {
                    if (al < l) l = al;
                    if (at < t) t = at;
                    if (ar > r) r = ar;
                    if (ab > b) b = ab;
                }
            }
            // When both boxes are empty, the default body box is used so there is always something
            // to hit or draw.
            if (r <= l || b <= t) {
                l = DEFAULT_BODY[0]; t = DEFAULT_BODY[1]; r = DEFAULT_BODY[2]; b = DEFAULT_BODY[3];
            }
        }
        // Flag bit 0 mirrors the box about x = 0 and swaps the edges so left stays below right. An
        // attack box 4..20 becomes -20..-4; the default body -6..6 is unchanged.
        if ((flags & 1) != 0) {
            int m = l;
            l = -r;
            r = -m;
        }
        out[0] = l + dx;
        out[1] = t + dy;
        out[2] = r + dx;
        out[3] = b + dy;
    }

    // Placeholder modules share their anim's boxes.
    public final void moduleRect(int[] out, int module, int box, int flags, int dx, int dy) {
        frameRect(out, module, 0, box, flags, dx, dy);
    }

    // Every frame has the same box, so the anim's box is frame 0's body box.
    public final void animRect(int[] out, int anim, int flags) {
        frameRect(out, anim, 0, 0, flags, 0, 0);
    }

    // ---- drawing ----

    public final void paintFrame(Graphics g, int anim, int frame, int x, int y, int flags, int offX, int offY) {
        int sx = x - offX;
        int sy = y - offY;
        int[] r = new int[4];
        frameRect(r, anim, frame, 0, flags, sx, sy);
        if (r[2] > r[0] && r[3] > r[1]) {
            g.setColor(colour);
            g.fillRect(r[0], r[1], r[2] - r[0], r[3] - r[1]);
            // 2-px mark on the facing side: right unless mirrored.
            g.setColor(0xFFFFFF);
            // The facing mark sits inside the box, at the left edge when mirrored and 2 px in from
            // the right otherwise.
            int mx = (flags & 1) != 0 ? r[0] : r[2] - 2;
            g.fillRect(mx, r[1], 2, r[3] - r[1]);
        }
        frameRect(r, anim, frame, 1, flags, sx, sy);
        if (r[2] > r[0] && r[3] > r[1]) {
            g.setColor(0xFF0000);
            // drawRect covers width + 1 pixels, so the -1 keeps the outline inside the box.
            g.drawRect(r[0], r[1], r[2] - r[0] - 1, r[3] - r[1] - 1);
        }
    }

    // Same as paintFrame with the old-style name some call sites use.
    public final void drawFrame(Graphics g, int anim, int frame, int x, int y, int flags, int offX, int offY) {
        paintFrame(g, anim, frame, x, y, flags, offX, offY);
    }

    public final void draw(Graphics g, int anim, int frame, int x, int y, int flags, int offX, int offY) {
        paintFrame(g, anim, frame, x, y, flags, offX, offY);
    }

    public final void paintAnim(Graphics g, int anim, int x, int y, int flags) {
        paintFrame(g, anim, 0, x, y, flags, 0, 0);
    }

    public final void paintModule(Graphics g, int module, int x, int y, int flags, int offX, int offY) {
        paintFrame(g, module, 0, x, y, flags, offX, offY);
    }

    // ---- font and text box ----

    // anchor bit 0 centres horizontally, bit 1 vertically (MIDP text cannot use VCENTER directly).
    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        if (s == null) return;
        Font f = g.getFont();
        // Vertical centring moves the top up by half the font height; an anchor of 3 centres both
        // ways.
        if ((anchor & 2) != 0) y -= f.getHeight() / 2;
        // Style 1 draws yellow text; any other style draws white.
        g.setColor(style == 1 ? 0xFFFF00 : 0xFFFFFF);
        g.drawString(s, x, y, Graphics.TOP | ((anchor & 1) != 0 ? Graphics.HCENTER : Graphics.LEFT));
    }

    // The int is 103 or 25 (width or speed); the stub just keeps both for Game to use.
    public final void setText(String s, int w) {
        text = s == null ? "" : s;
        textWidth = w;
    }
}
