/*
 * Models one projectile flying from a launch point toward a fixed target point on the stage. The
 * constructor works out a heading, picks the kind's image frames (rotating them for some kinds)
 * and sets a per-tick velocity from the kind's speed table. Each tick the caller calls move. move
 * advances the position, and once a further step would carry the missile away from the target
 * point it applies the kind's effect through Enemy or Stage and returns false; otherwise it
 * advances the animation frame and returns true. draw paints the current frame, scaling arcing
 * kinds by flight progress, and the static aimPoint helps choose the target point before a missile
 * is built.
 */
import com.playray.client.ImageManager;
import com.playray.tools.Tools;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

public class Missile
{
    ////////////////////////////////////////////////////////////
    // PUBLICS
    ////////////////////////////////////////////////////////////

    // Speeds of missiles in pixels/frame
    private static final String[] speeds = {decodeString(decodeChars("v")), decodeString(decodeChars("t")), decodeString(decodeChars("t")), decodeString(decodeChars("u")), decodeString(decodeChars("x")), decodeString(decodeChars("u")), decodeString(decodeChars("v")), decodeString(decodeChars("w"))};

    // Base damage of each missile kind
    private static final String[] baseDamages = {"10", decodeString(decodeChars("-B")), decodeString(decodeChars("p")), decodeString(decodeChars("-G")), decodeString(decodeChars(".B")), "8", decodeString(decodeChars(",G")), decodeString(decodeChars("p")), };

    // Kinds whose images are rotated toward the flight direction
    private static final boolean[] rotatesWithFlight = {true, false, false, false, false, false, true, false, };

    /**
     * Arcing kinds (0, 1 and 2) get a lifetime in ticks, pick their frame by flight progress in
     * move and are drawn scaled in draw.
     */
    private static final boolean[] arcing = {true, true, true, false, false, false, false, false, };

    // Score per missile kind
    protected static final int[] scores = {1, 2, 1, 2, 1, 1, 3, 1, };

    /**
     * Entries for kinds 3, 5 and 7 are null.
     */
    public static final String[] fireSounds = {decodeString(decodeChars("~\0059&(")), decodeString(decodeChars("l\037.%3")), decodeString(decodeChars("x\030$")), null, decodeString(decodeChars("}\030'=")), null, decodeString(decodeChars("{\0368*")), null, };

    /**
     * Entries for kinds 3, 4 and 5 are null.
     */
    public static final String[] hitSounds = {decodeString(decodeChars("~\0059&(")), decodeString(decodeChars("l\037.%3")), decodeString(decodeChars("x\030$")), null, null, null, decodeString(decodeChars("{\0368*")), decodeString(decodeChars("v\024.")), };

    // Construct a new missile attached to a target
    public Missile(ImageManager images, Stage stage, int kind, boolean boosted, double x, double y, double tx, double ty, Enemy target)
    {
        this.stage = stage;
        this.kind = new JitterCounter(kind);
        boost = new RandomFlag(boosted);
        this.target = target;
        targetX = tx;
        targetY = ty;

        // Trajectory
        this.x = x;
        this.y = y;
        double angle = angleTo(x, y, tx, ty);

        // Images
        loadImages(images.separateImages(imageKey, 3, 8)[kind], angle);
        frame = 0;

        // Initial speed
        this.x = x;
        this.y = y;
        double speed = Double.parseDouble(speeds[kind]);
        // Adding π/2 turns the heading from angleTo into a velocity that points at the target; a
        // target straight below gives angle 0, so dx = speed·cos(π/2) = 0 and dy = speed.
        dx = speed * Math.cos(angle + Math.PI / 2);
        dy = speed * Math.sin(angle + Math.PI / 2);

        // Calc an inaccurate slanting shot
        if (kind == 5) {
            // Each component is scaled by its own random factor in [0.75, 1.25), so both the speed
            // and the direction of kind 5 vary.
            dx *= 0.75 + 0.5 * Math.random();
            dy *= 0.75 + 0.5 * Math.random();
        }

        if (arcing[kind]) {
            // Flight time is rounded to whole ticks; for example, 100 px at speed 4 gives a
            // lifetime of 25.
            lifetime = (int)(Tools.getDistance(this.x, this.y, tx, ty) / speed + 0.5);
            age = 0;
        }
    }

    // Returns the point when you should aim (not where they are!)
    public static double[] aimPoint(int kind, double x, double y, Enemy enemy)
    {
        boolean t = debugFlag;
        // The first estimate is the enemy's current position.
        double[] point = enemy.getPosition();

        int steps = 0;

        // Indirectly solve the nearest approach problem
        for(int i = 0; i < 5; ++i)
        {
            // time to hit (ticks)
            int newSteps = (int)(Tools.getDistance(x, y, point[0], point[1]) / Double.parseDouble(speeds[kind]) + 0.5);
            // steps stays 0, so this early return only happens when the estimate is within half a
            // tick of flight; otherwise the point is re-predicted from the new flight time up to
            // five times.
            if(newSteps == steps) return point;

            // future position
            point = enemy.predictPosition(newSteps);

            if(t) break;
        }
        return point;
    }

    // Move and calculate distance, return false if hit
    public boolean move()
    {
        boolean t = debugFlag;

        // Advance
        x += dx;
        y += dy;

        // Collision: the next step would move away from the target point
        double distance = Tools.getDistance(x, y, targetX, targetY);
        double nextDistance = Tools.getDistance(x + dx, y + dy, targetX, targetY);
        int type = kind.getValue();
        if (nextDistance > distance) {
            // Kind 2 leaves a goo splash (17 and 35 when boosted, otherwise 10 and 25) and deals
            // no direct hit.
            if (type == 2) {
                stage.addGooSplash(boost.isFlagged() ? 17 : 10, x, y, (boost.isFlagged() ? 35 : 25));
                if (!t) return false;
            }
            if (type == 3) {
                // Kind 3 deals its damage over an area of size 17 around the impact point instead
                // of to the target alone.
                stage.addAreaDamage(0, x, y, 17.0, getDamage());
                if (!t) return false;
            }
            if (type == 7) {
                // Kind 7 shrinks the target, passing true with a 2% chance.
                target.shrink(Math.random() < 0.02);
                if (!t) return false;
            }
            // When kind 1 arrives at an enemy that is already dead, it only shows an explosion and
            // deals no hit.
            if (type == 1 && target.isDead()) {
                stage.addExplosion(x, y, false);
                if (!t) return false;
            }
            // Kinds 0, 1, 5 and 6 hit with attack types 1, 2, 5 and 6; kind 4 reaches the final
            // takeHit with attack type 0.
            int attackType = 0;
            if (type == 0) {
                attackType = 1;
                if (!t) {
                    target.takeHit(attackType, getDamage());
                    return false;
                }
            }
            if (type == 1) {
                attackType = 2;
                if (!t) {
                    target.takeHit(attackType, getDamage());
                    return false;
                }
            }
            if (type == 5) {
                attackType = 5;
                if (!t) {
                    target.takeHit(attackType, getDamage());
                    return false;
                }
            }
            if (type == 6) {
                attackType = 6;
            }
            target.takeHit(attackType, getDamage());
            return false;
        }

        // Non-arcing kinds cycle frame through 0 to 5 and wrap at 6; draw shows frames[frame/2],
        // so each of the three images lasts two ticks.
        if (!arcing[type]) {
            // Cycle through the images
            ++frame;
            if (frame != 6) return true;
            frame = 0;
            if (!t) return true;
        }
        ++age;
        // Pick the image by flight progress
        if ((age < lifetime / 5) || (age > lifetime * 4 / 5)) {
            frame = 0;
            if (!t) return true;
        }
        if ((age > lifetime * 2 / 5) && (age < lifetime * 3 / 5)) {
            frame = 2;
            if (!t) return true;
        }
        frame = 1;
        return true;
    }

    // Draw the missile on the board
    public void draw(Graphics2D g, ImageObserver observer)
    {
        Image image = frames[frame/2];
        int w = image.getWidth(observer);
        int h = image.getHeight(observer);
        if (!arcing[kind.getValue()]) {
            // The image is centred on the position, offset by 7 px on both axes and rounded to the
            // nearest pixel.
            int x1 = (int)(7.0 + x - w/2 + 0.5);
            int y1 = (int)(7.0 + y - h/2 + 0.5);
            g.drawImage(frames[frame/2], x1, y1, observer);
            if (!debugFlag) return;
        }

        // The sine is 0 at launch and at landing and 1 halfway, so size runs from 0.5× to 1.5×; a
        // 17 px image at mid-flight is drawn (int)(17·1.5+0.5) = 26 px wide.
        double scale = Math.sin(Math.PI * (1.0 * age / lifetime));
        // Scale
        int sw = (int)(w * (0.5 + scale) + 0.5);
        int sh = (int)(h * (0.5 + scale) + 0.5);
        int x1 = (int)(7.0 + x - sw/2 + 0.5);
        int y1 = (int)(7.0 + y - sh/2 + 0.5);
        int x2 = x1 + sw;
        int y2 = y1 + sh;
        g.drawImage(frames[frame/2], x1, y1, x2, y2, 0, 0, w, h, observer);
    }

    public Enemy getTarget()
    {
        return target;
    }

    public int getType()
    {
        return kind.getValue();
    }

    public int getScore()
    {
        return scores[kind.getValue()];
    }

    public double[] getPosition()
    {
        // A new array is returned on each call, so callers cannot move the missile through it.
        return new double[] {x, y};
    }

    public boolean isBoosted()
    {
        return boost.isFlagged();
    }

    ////////////////////////////////////////////////////////////
    // PRIVATES
    ////////////////////////////////////////////////////////////

    private Stage stage;
    private JitterCounter kind;
    private RandomFlag boost;
    private Enemy target;
    private Image[] frames;
    private double x;
    private double y;
    private double dx;
    private double dy;
    /**
     * Fixed aim point chosen at construction; move compares against it every tick.
     */
    private double targetX;
    private double targetY;
    /**
     * Animation index that draw halves to pick an image.
     */
    private int frame;
    /**
     * age and lifetime are only used by arcing kinds.
     */
    private int age;
    private int lifetime;

    public static boolean debugFlag;

    // Calculate the angle to the target point
    private double angleTo(double x1, double y1, double x2, double y2)
    {
        boolean t = debugFlag;
        double dx = x2 - x1;
        double dy = y2 - y1;

        // The angle is measured from the downward axis. For a target to the right (dy = 0, dx >
        // 0), atan gives π/2, neither branch applies, and the result is 2π − π/2 = 3π/2, which the
        // constructor turns into dx = speed, dy = 0.
        double angle = Math.atan(1.0*dx/dy);
        if (dy < 0) {
            angle = Math.PI - angle;
            if (!t) return angle;
        }
        if (dx <= 0) {
            angle = -angle;
            if (!t) return angle;
        }

        // (0, 2 * Pi)
        angle = 2 * Math.PI - angle;
        return angle;
    }

    // Rotates the frames toward the flight angle where needed
    private void loadImages(Image[] images, double angle)
    {
        boolean t = debugFlag;
        if (rotatesWithFlight[kind.getValue()]) {
            frames = new Image[3];
            for (int i = 0; i < 3; ++i) {
                // Each frame is redrawn onto a transparent 17×17 canvas, rotated by angle + π
                // about its centre pixel (8, 8).
                BufferedImage image = new BufferedImage(17, 17, BufferedImage.TYPE_INT_ARGB);
                AffineTransform at = AffineTransform.getRotateInstance(angle + Math.PI, 8.0, 8.0);
                Graphics2D g2d = image.createGraphics();
                MainApplet.applyRenderingHints(g2d);
                g2d.drawImage(images[i], at, null);
                g2d.dispose();
                frames[i] = image;
                if (t) return;
                if (t) break;
            }
            if (!t) return;
        }
        // Non-rotating kinds use the frames from the sheet as they are.
        frames = images;
    }

    // Damage of this projectile, raised when boosted
    private int getDamage()
    {
        // Boosted damage is 1.5× truncated to int; for example, a base of 10 becomes 15 and a base
        // of 8 becomes 12.
        return (int)(Integer.parseInt(baseDamages[kind.getValue()]) * (boost.isFlagged() ? 1.5 : 1.0));
    }

    private static final String imageKey = decodeString(decodeChars("r\0368:6s\0228"));
    private static char[] decodeChars(String input)
    {
        char[] array = input.toCharArray();
        if (array.length < 2) {
            // A one-character input is XORed with 0x5f here, before the position key pass.
            array[0] ^= 0x5f;
        }
        return array;
    }

    // Decodes an obfuscated string constant with a repeating XOR key
    private static String decodeString(char[] array)
    {
        int len = array.length;
        char[] decoded = array;
        // Each char is XORed in place with a key that repeats every five positions.
        for (int i = 0; len > i; ++i) {
            char next;
            switch (i % 5) {
                case 0: next = 31; break;
                case 1: next = 119; break;
                case 2: next = 75; break;
                case 3: next = 73; break;
                default: next = 95;
            }
            decoded[i] = (char)(array[i] ^ next);
        }
        return new String(decoded).intern();
    }
}
