/*
 * Models one enemy unit: its per-wave stats, its walk along the level path, the damage and
 * slowdowns it takes, and its drawing. Stats come from static tables with one row per wave for
 * waves 0 to 43; later waves reuse or extend row 43 by the steps in stepsPastLastWave. The
 * constructor reads those tables once. update is then called each tick to apply trap, splatter and
 * burn effects and move the unit, and draw renders the rotated frames. draw also stores screenX,
 * screenY and growth, which the next update uses to place burn explosions, and it resets
 * beamCountTaken so takeBeamCount yields a count once per drawn frame.
 */
import com.playray.tools.Tools;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.LinkedList;

public class Enemy {
    /**
     * Parsed as an int and added to every maximum health in computeMaxHealth.
     */
    private static final String healthBase = decodeString(decodeChars("]@"));
    /**
     * Parsed as an int and added to every bounty; the same value also appears as entries in the
     * size and bounty tables.
     */
    private static final String bountyBase = decodeString(decodeChars("n"));
    /**
     * Multiplies every base walk speed in computeWalkSpeed; it is also one of the entries in
     * waveSpeedTable.
     */
    private static final String speedScale = decodeString(decodeChars("^^\f"));
    /**
     * Multiplier applied to the per-wave health value before healthBase is added.
     */
    private static final String healthScale = decodeString(decodeChars("^^\f"));

    /**
     * Enemy count per wave, 44 entries for waves 0 to 43; every entry must parse as an int because
     * getWaveSize uses Integer.parseInt.
     */
    private static final String[] waveSizeTable = {
        decodeString(decodeChars("g")),
        decodeString(decodeChars("g")),
        decodeString(decodeChars("^@")),
        decodeString(decodeChars("^@")),
        decodeString(decodeChars("^B")),
        "6",
        decodeString(decodeChars("]@")),
        decodeString(decodeChars("^D")),
        decodeString(decodeChars("]D")),
        decodeString(decodeChars("g")),
        decodeString(decodeChars("^B")),
        decodeString(decodeChars("^D")),
        decodeString(decodeChars("^B")),
        "8",
        decodeString(decodeChars("^B")),
        decodeString(decodeChars("^F")),
        "12",
        decodeString(decodeChars("\\@")),
        decodeString(decodeChars("^B")),
        decodeString(decodeChars("^B")),
        bountyBase,
        decodeString(decodeChars("^F")),
        decodeString(decodeChars("^D")),
        decodeString(decodeChars("\\D")),
        decodeString(decodeChars("^@")),
        decodeString(decodeChars("^D")),
        "14",
        decodeString(decodeChars("^D")),
        bountyBase,
        "16",
        decodeString(decodeChars("^H")),
        bountyBase,
        decodeString(decodeChars("^F")),
        "20",
        bountyBase,
        decodeString(decodeChars("^H")),
        decodeString(decodeChars("^D")),
        bountyBase,
        decodeString(decodeChars("^H")),
        decodeString(decodeChars("^H")),
        bountyBase,
        "22",
        decodeString(decodeChars("^D")),
        bountyBase
    };


    /**
     * Per-wave health before scaling, parsed as an int; waves past 43 add stepsPastLastWave[2] per
     * wave to the last row.
     */
    private static final String[] waveHealthTable = {
        decodeString(decodeChars("^@")),
        decodeString(decodeChars("^@")),
        decodeString(decodeChars("^F")),
        decodeString(decodeChars("^D")),
        decodeString(decodeChars("]E")),
        decodeString(decodeChars("Z@")),
        decodeString(decodeChars("j")),
        decodeString(decodeChars("\\E")),
        decodeString(decodeChars("^@")),
        decodeString(decodeChars("XE")),
        decodeString(decodeChars("ZE")),
        decodeString(decodeChars("[E")),
        decodeString(decodeChars("X@")),
        decodeString(decodeChars("^C\f")),
        decodeString(decodeChars("WE")),
        decodeString(decodeChars("VE")),
        decodeString(decodeChars("^@\t")),
        decodeString(decodeChars("\\E")),
        decodeString(decodeChars("^C\f")),
        decodeString(decodeChars("^B\t")),
        decodeString(decodeChars("^A\0048")),
        decodeString(decodeChars("^C\f")),
        decodeString(decodeChars("^G\f")),
        decodeString(decodeChars("Y@")),
        decodeString(decodeChars("\\@\f")),
        decodeString(decodeChars("]@\f")),
        decodeString(decodeChars("]A\f")),
        decodeString(decodeChars("]B\f")),
        decodeString(decodeChars("^I\0048")),
        decodeString(decodeChars("]E\f")),
        decodeString(decodeChars("]C\f")),
        decodeString(decodeChars("]C\0048")),
        decodeString(decodeChars("\\@\f")),
        decodeString(decodeChars("\\A\f")),
        decodeString(decodeChars("]G\0048")),
        decodeString(decodeChars("\\D\f")),
        decodeString(decodeChars("[H\f")),
        decodeString(decodeChars("\\A\0048")),
        decodeString(decodeChars("[@\f")),
        decodeString(decodeChars("[C\f")),
        decodeString(decodeChars("\\E\0048")),
        decodeString(decodeChars("[C\f")),
        decodeString(decodeChars("YH\f")),
        decodeString(decodeChars("XI\0048"))
    };


    /**
     * Per-wave bounty added to bountyBase; past wave 43 the bounty falls by stepsPastLastWave[0]
     * per wave, with a floor of 5.
     */
    private static final String[] waveBountyTable = {
        decodeString(decodeChars("m")),
        decodeString(decodeChars("m")),
        decodeString(decodeChars("m")),
        decodeString(decodeChars("m")),
        decodeString(decodeChars("m")),
        decodeString(decodeChars("k")),
        bountyBase,
        decodeString(decodeChars("m")),
        bountyBase,
        decodeString(decodeChars("k")),
        decodeString(decodeChars("l")),
        decodeString(decodeChars("l")),
        decodeString(decodeChars("l")),
        decodeString(decodeChars("j")),
        decodeString(decodeChars("l")),
        decodeString(decodeChars("l")),
        decodeString(decodeChars("k")),
        bountyBase,
        decodeString(decodeChars("k")),
        decodeString(decodeChars("k")),
        decodeString(decodeChars("\\I")),
        decodeString(decodeChars("k")),
        decodeString(decodeChars("k")),
        bountyBase,
        decodeString(decodeChars("i")),
        decodeString(decodeChars("j")),
        decodeString(decodeChars("j")),
        decodeString(decodeChars("j")),
        decodeString(decodeChars("[I")),
        decodeString(decodeChars("j")),
        decodeString(decodeChars("j")),
        decodeString(decodeChars("ZI")),
        decodeString(decodeChars("i")),
        decodeString(decodeChars("i")),
        decodeString(decodeChars("YI")),
        decodeString(decodeChars("i")),
        decodeString(decodeChars("h")),
        decodeString(decodeChars("XI")),
        decodeString(decodeChars("h")),
        decodeString(decodeChars("h")),
        decodeString(decodeChars("WI")),
        decodeString(decodeChars("h")),
        decodeString(decodeChars("g")),
        decodeString(decodeChars("^D\005"))
    };

    /**
     * Enemy type per wave, 0 to 11, which selects the sprite row and the abilityTable entry; type
     * 11 appears only in row 43.
     */
    private static final int[] waveTypeTable = {
0,
0,
0,
1,
0,
2,
3,
0,
3,
4,
5,
1,
6,
2,
7,
0,
8,
3,
9,
10,
4,
1,
5,
3,
2,
6,
7,
10,
2,
8,
1,
6,
9,
0,
5,
10,
4,
8,
7,
9,
10,
1,
2,
11
    };

    /**
     * Per-wave size offset in pixels: draw adds it to each side of the 27-pixel sprite, so
     * negative values draw a smaller enemy.
     */
    private static final int[] waveGrowthTable = {
0,
0,
0,
-2,
0,
2,
-4,
0,
-4,
3,
0,
-2,
0,
2,
0,
0,
0,
-4,
0,
0,
6,
-2,
0,
-4,
2,
0,
0,
0,
6,
0,
-2,
6,
0,
0,
6,
0,
3,
6,
0,
0,
6,
-2,
2,
4
    };

    /**
     * Per-wave base speed, parsed as a double; getSpeedTier compares these raw values with fixed
     * thresholds to choose the animation rate.
     */
    private static final String[] waveSpeedTable = {
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\b")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("_^\013=")),
        decodeString(decodeChars("^^\016")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\016")),
        decodeString(decodeChars("_^\004=")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\b")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("_^\013=")),
        decodeString(decodeChars("^^\f=")),
        speedScale,
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\016")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\016")),
        decodeString(decodeChars("_^\013")),
        decodeString(decodeChars("^^\b")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\016")),
        decodeString(decodeChars("_^\013=")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\f=")),
        decodeString(decodeChars("^^\016")),
        decodeString(decodeChars("_^\013")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\b=")),
        decodeString(decodeChars("_^\004")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("_^\004")),
        decodeString(decodeChars("^^\016=")),
        decodeString(decodeChars("_^\004=")),
        decodeString(decodeChars("_^\004")),
        decodeString(decodeChars("^^\f=")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\t")),
        decodeString(decodeChars("_^\013=")),
        decodeString(decodeChars("_^\013"))
    };

    /**
     * Per-wave spacing value returned by getWaveGap; past wave 43 it shrinks by
     * stepsPastLastWave[1] per wave, with no lower bound applied here.
     */
    private static final String[] waveGapTable = {
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("_^\004")),
        decodeString(decodeChars("_^\005")),
        decodeString(decodeChars("^^\t")),
        decodeString(decodeChars("_^\b")),
        decodeString(decodeChars("_^\005")),
        decodeString(decodeChars("_^\b")),
        decodeString(decodeChars("^^\b")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("_^\013")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\t")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("_^\004")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("_^\017=")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("_^\013")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("_^\017=")),
        decodeString(decodeChars("^^\t")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("_^\005")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("_^\005")),
        decodeString(decodeChars("_^\n")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("_^\005")),
        decodeString(decodeChars("_^\004")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("_^\004")),
        decodeString(decodeChars("^^\016")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("_^\004")),
        decodeString(decodeChars("_^\004")),
        decodeString(decodeChars("^^\f")),
        decodeString(decodeChars("_^\t")),
        decodeString(decodeChars("^^\017")),
        decodeString(decodeChars("^^\f"))
    };

    /**
     * For each enemy type, the attack type that takeHit ignores, or -1 for none. The same code
     * also selects behaviour: 4 skips traps, 6 lets repel act and 7 marks a flying unit.
     */
    private static final int[] abilityTable = {
-1,
-1,
-1,
-1,
-1,
1,
3,
4,
5,
6,
7,
8
    };

    /**
     * Weights passed to Tools.getRandomByPossibility when the unit dies; its result is appended to
     * the death-sound name.
     */
    private static final double[] deathSoundChances = {
5.0,
3.5,
3.0,
1.5,
1.0
    };

    public static final int deathSoundCount = deathSoundChances.length;

    /**
     * Sprite rotation in degrees for each direction code in keypad layout, as used by
     * computeVelocity: 2 (down) is 0, 4 (left) 90, 8 (up) 180, 6 (right) 270, with diagonals
     * between; entries 0 and 5 are not produced by a turn.
     */
    private static final int[] directionAngles = {
0,
45,
0,
315,
90,
0,
270,
135,
180,
225
    };

    /**
     * Per-wave increments used past wave 43: [0] for size growth, the type cycle length and the
     * bounty drop, [1] for the gap drop, [2] for health growth, [3] for speed growth.
     */
    private static final String[] stepsPastLastWave = {
        "12",
        decodeString(decodeChars("_^\f9")),
        decodeString(decodeChars("^@\f")),
        decodeString(decodeChars("_^\f9"))
                                                   };

    /**
     * Resource names and messages: [0] sprite sheet, [1] death-sound prefix, [2] to [4] burn
     * badges, [5] trap-entry sound, [6] growth badge, [7] message printed for an unknown targeting
     * mode.
     */
    private static final String[] strings = {
        decodeString(decodeChars("\n\036YeY\n\003")),
        decodeString(decodeChars("\013\025]|X")),
        decodeString(decodeChars("\f\030]a^0\022PiC\033")),
        decodeString(decodeChars("\f\030]a^0\003LiB\004")),
        decodeString(decodeChars("\f\030]a^0\022Yi]")),
        decodeString(decodeChars("\033\002]x")),
        decodeString(decodeChars("\013\025Yxo\t\002YmJ\n")),
        decodeString(decodeChars("\032\036Wf_\030\036\034|Q\035\027Y|\020\002\037Xm"))
                                            };

    private GameContext context;

    private GameView view;

    private Stage stage;

    private LevelLayout layout;

    /**
     * The element of the split sprite sheet chosen by this unit's type; rotateImages reads its
     * first five images as animation frames.
     */
    private Image[] frames;

    /**
     * The five frames rotated for the current direction, rebuilt by setDirection on every turn.
     */
    private Image[] rotatedFrames;

    private JitterCounter type;

    /**
     * Held as a separate counter from health, so damage lowers only health while rescaleHealth
     * scales both.
     */
    private JitterCounter maxHealth;

    private JitterCounter health;

    private JitterCounter bounty;

    /**
     * Attack type of the most recent hit that was not ignored; scaleBounty reads it to adjust the
     * reward.
     */
    private JitterCounter lastAttackType;

    /**
     * Size state: 0 is normal, -2 to -10 are shrink steps, and 4 means grown; it changes both
     * drawn size and speed.
     */
    private JitterCounter sizeStep;

    /**
     * Pixels per tick when no slowdown applies, fixed at construction from wave and level.
     */
    private double walkSpeed;

    /**
     * Becomes true once y reaches -20.5, since units start above the board; only then does
     * distanceTravelled grow.
     */
    private boolean onBoard;

    private double distanceTravelled;

    /**
     * Trap piece under the unit during this tick, or null; findTrap sets it again on every update.
     */
    private Piece trap;

    /**
     * Sum of splatter falloffs at the unit's position, capped at 1; it slows movement and shakes
     * the sprite.
     */
    private double splatterLevel;

    /**
     * Stacked slowdown count; the first four stacks each reduce speed further in
     * getEffectiveSpeed.
     */
    private JitterCounter sparkCount;

    /**
     * x and y are the sprite centre, since draw subtracts 13 from each to place the 27-pixel
     * image.
     */
    private double x;

    private double y;

    /**
     * Direction of travel scaled to walkSpeed; slowdowns are applied per tick, not stored here.
     */
    private double velocityX;

    private double velocityY;

    private int baseGrowth;

    /**
     * Index of the next turn in the level layout, passed to getTurnDirection and advanced after
     * each turn.
     */
    private int pathIndex;

    /**
     * Animation counter from 0 to 5 * ticksPerFrame - 1; dividing it by ticksPerFrame gives the
     * frame 0 to 4.
     */
    private int frameTick;

    private int ticksPerFrame;

    /**
     * Top-left draw position from the last draw, including shake; update uses it to place burn
     * explosions.
     */
    private int screenX;

    private int screenY;

    /**
     * Effective size offset from the last draw, after the shrink step and the -6 clamp.
     */
    private int growth;

    private int beamCount;

    /**
     * Set by takeBeamCount and cleared by draw, so the beam count is handed out once per drawn
     * frame.
     */
    private boolean beamCountTaken;

    private RandomFlag moving;

    /**
     * Game speed factor: it scales movement and shake, and is the chance per tick that the
     * animation advances.
     */
    private double stageSpeed;

    /**
     * fuel is the remaining burn budget in ticks, refilled by a trap; burn is the current burn
     * strength, which grows each tick but never exceeds fuel.
     */
    private JitterCounter fuel;

    private JitterCounter burn;

    protected Enemy(GameContext context, GameView view, Stage stage, LevelLayout layout, int wave,
                    double y, int indexInWave) {
        this.context = context;
        this.view = view;
        this.stage = stage;
        this.layout = layout;
        // Type must be set before the sprite lookup below, which indexes the sheet by it.
        this.type = new JitterCounter(getWaveType(wave));
        frames = context.images.separateImages(strings[0], 5, 12)[this.type.getValue()];
        this.x = layout.getEntryX(indexInWave);
        this.y = y;
        // walkSpeed is set before setDirection because computeVelocity scales the direction by it.
        walkSpeed = computeWalkSpeed(view.getLevel(), wave);
        // Direction 2 is straight down, the way units enter from above the board.
        setDirection(2);
        moving = new RandomFlag(true);
        stageSpeed = 1;
        maxHealth = new JitterCounter(computeMaxHealth(wave));
        // A copy, so damage to health does not change the maximum.
        health = maxHealth.copy();
        bounty = new JitterCounter(computeBounty(wave));
        onBoard = false;
        distanceTravelled = 0;
        trap = null;
        splatterLevel = 0;
        sparkCount = new JitterCounter();
        baseGrowth = getGrowth(wave);
        sizeStep = new JitterCounter();
        pathIndex = 0;
        // Faster waves show each frame for fewer ticks: tier 2 gives 1 tick per frame and tier -2
        // gives 5.
        ticksPerFrame = 3 - getSpeedTier(wave);
        if (ticksPerFrame < 1) ticksPerFrame = 1;
        // Starts each unit at a random point in its animation cycle, so members of one wave do not
        // move in step.
        frameTick = (int)(Math.random() * (5 * ticksPerFrame));
        lastAttackType = new JitterCounter(0);
        beamCount = 0;
        beamCountTaken = false;
        fuel = new JitterCounter();
        burn = new JitterCounter();
    }

    public static Image[] rotateImages(Image[] images, int degrees) {
        // Exactly five images are rotated, so the input must hold at least five.
        Image[] results = new Image[5];
        for (int i = 0; i < 5; i++) {
            BufferedImage bi = new BufferedImage(27, 27, BufferedImage.TYPE_INT_ARGB);
            // Rotates about (13,13), the centre of the 27-by-27 canvas, so the sprite stays
            // centred whatever the angle.
            AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(degrees), 13, 13);
            Graphics2D g2 = bi.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
            g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.drawImage(images[i], at, null);
            g2.dispose();
            results[i] = bi;
        }
        return results;
    }

    public static int getWaveSize(int wave) {
        // Past wave 43 the count grows linearly: wave 45 has the row-43 count plus 2 * 12.
        return wave <= 43 ? Integer.parseInt(waveSizeTable[wave]) : (Integer.parseInt(waveSizeTable[43]) + (wave - 43) * Integer.parseInt(stepsPastLastWave[0]));
    }

    protected static double getWaveGap(int wave) {
        // Past wave 43 the gap shrinks by stepsPastLastWave[1] per wave; nothing here keeps it
        // positive.
        return wave <= 43 ? Double.parseDouble(waveGapTable[wave]) : (Double.parseDouble(waveGapTable[43]) - (wave - 43) * Double.parseDouble(stepsPastLastWave[1]));
    }

    public static int getWaveType(int wave) {
        // Past wave 43 the type cycles through all twelve types: wave 44 gives (11 + 1) % 12 = 0,
        // wave 45 gives 1.
        return wave <= 43 ? waveTypeTable[wave] : ((waveTypeTable[43] + (wave - 43)) % Integer.parseInt(stepsPastLastWave[0]));
    }

    private static int computeMaxHealth(int wave) {
        int health = wave <= 43 ? Integer.parseInt(waveHealthTable[wave]) : (Integer.parseInt(waveHealthTable[43]) + (wave - 43) * Integer.parseInt(stepsPastLastWave[2]));
        // Scales the table value, rounds half up by adding 0.5 before truncation, then adds the
        // fixed base.
        return Integer.parseInt(healthBase) + (int)(health * Double.parseDouble(healthScale) + 0.5);
    }

    private static double computeWalkSpeed(int level, int wave) {
        // Past wave 43 the base speed grows by stepsPastLastWave[3] per wave.
        double baseSpeed = wave <= 43 ? Double.parseDouble(waveSpeedTable[wave]) : (Double.parseDouble(waveSpeedTable[43]) + (wave - 43) * Double.parseDouble(stepsPastLastWave[3]));
        double speed = baseSpeed * Double.parseDouble(speedScale);
        // Level adjustments: 0 slows by 10%, 1 by 5%, 4 and 5 speed up by 5%, 6 by 10%, 7 by 15%;
        // other levels keep the scaled speed. A table speed s on level 6 becomes s * speedScale *
        // 1.1.
        if (level == 0) {
            speed *= 0.9;
        }
        if (level == 1) {
            speed *= 0.95;
        }
        if (level == 4 || level == 5) {
            speed *= 1.05;
        }
        if (level == 6) {
            speed *= 1.1;
        }
        if (level == 7) {
            speed *= 1.15;
        }
        return speed;
    }

    public static int getSpeedTier(int wave) {
        // Uses the raw table value, without level or scale factors, so a wave's tier is the same
        // on every level.
        int row = wave <= 43 ? wave : 43;
        double speed = Double.parseDouble(waveSpeedTable[row]);
        // Boundaries: 0.85 gives -1, exactly 0.9 gives 0, 1.2 gives 1, exactly 1.3 gives 1, and
        // 1.35 gives 2.
        if (speed < 0.8) {
            return -2;
        }
        else if (speed < 0.9) {
            return -1;
        }
        else if (speed > 1.3) {
            return 2;
        }
        else if (speed > 1.1) {
            return 1;
        }
        else {
            return 0;
        }
    }

    private static int computeBounty(int wave) {
        if (wave <= 43) return Integer.parseInt(bountyBase) + Integer.parseInt(waveBountyTable[wave]);
        // Bounty drops by 12 per wave past 43 but never below 5.
        return Math.max(Integer.parseInt(bountyBase) + Integer.parseInt(waveBountyTable[43]) - ((wave - 43) * Integer.parseInt(stepsPastLastWave[0])), 5);
    }

    protected static int getGrowth(int wave) {
        // Waves past 43 reuse the size offset of row 43.
        return waveGrowthTable[wave <= 43 ? wave : 43];
    }

    protected static boolean hasAbility(int type) {
        // Type must be 0 to 11, the length of abilityTable.
        return abilityTable[type] != -1;
    }

    protected static boolean isBossWave(int wave) {
        // Only row 43, the last table row, qualifies; later waves do not.
        return wave == 43;
    }

    protected boolean update(LinkedList<Piece> traps, LinkedList<Splatter> splatters, boolean atFullSpeed) {
        // A dead unit plays a weighted random death sound and returns false, with no further
        // movement that tick.
        if (isDead()) {
            view.playSound(strings[1] + Tools.getRandomByPossibility(deathSoundChances));
            return false;
        }
        // Trap search comes before the fuel countdown, so a trap that refills fuel does so before
        // this tick's decrement.
        findTrap(traps, atFullSpeed);
        updateSplatterLevel(splatters);
        if (fuel.getValue() > 0) {
            fuel.decrement();
        }
        if (burn.getValue() > 0) {
            // Burn strength grows by one each tick but is capped by the remaining fuel, so it
            // fades as fuel runs out.
            burn.increment();
            if (burn.getValue() > fuel.getValue()) burn.setValue(fuel.getValue());
            // Burn damage is the square root of burn strength, at least 1: burn 9 deals 3 before
            // takeHit's random spread. It counts as attack type 5, so a type that ignores 5 takes
            // no burn damage.
            takeHit(5, Math.max((int)(Math.sqrt(burn.getValue())), 1));
            // Picks a random point inside the sprite box as last drawn, widened by growth on each
            // side, for the flame effect.
            int blastX = (int)(screenX - growth + (int)(Math.random() * (27 + growth * 2)) + 0.5);
            int blastY = (int)(screenY - growth + (int)(Math.random() * (27 + growth * 2)) + 0.5);
            stage.addExplosion(new ExplosionEffect2(context.images, stage, 3, blastX, blastY));
        }
        if (moving.isFlagged()) {
            double effectiveSpeed = getEffectiveSpeed();
            double velX = velocityX * effectiveSpeed;
            double velY = velocityY * effectiveSpeed;
            x += velX;
            y += velY;
            if (onBoard) {
                double moveDist = Math.sqrt(velX * velX + velY * velY);
                distanceTravelled += moveDist;
            }
        }
        // Units start above the top edge; -20.5 marks the point where they count as entered.
        if (!onBoard && y >= -20.5) {
            onBoard = true;
        }
        // A positive result means the unit reached the next turn: its velocity and frames change
        // and the path index moves on.
        int direction = layout.getTurnDirection(pathIndex, x, y, velocityX, velocityY);
        if (direction > 0) {
            setDirection(direction);
            pathIndex++;
        }
        // With stageSpeed 1 or more the animation advances every tick; below 1 it advances with
        // that probability.
        if (Math.random() < stageSpeed) {
            frameTick++;
            // Wraps at 5 * ticksPerFrame, so frameTick / ticksPerFrame always lands on frames 0 to
            // 4.
            if (frameTick == 5 * ticksPerFrame) frameTick = 0;
        }
        return true;
    }

    protected void draw(Graphics2D g2, ImageObserver observer, boolean paused) {
        double shakeX = 0, shakeY = 0;
        if (!paused) {
            // Shake is off while paused and grows with splatter and game speed, up to ±1.5 pixels
            // times the intensity.
            double intensity = splatterLevel * stageSpeed;
            if (intensity > 0) {
                shakeX = (Math.random() * 3 - 1.5) * intensity;
                shakeY = (Math.random() * 3 - 1.5) * intensity;
            }
        }
        Image frame = rotatedFrames[frameTick / ticksPerFrame];
        // Subtracting 13 centres the 27-pixel sprite on (x, y); adding 0.5 before truncating
        // rounds the position.
        screenX = (int)(x + shakeX - 13 + 0.5);
        screenY = (int)(y + shakeY - 13 + 0.5);
        growth = this.baseGrowth;
        int step = sizeStep.getValue();
        // Growth from a shrink step counts in full, but negative steps count half, truncated
        // toward zero: step -3 adds -1, and step 4 adds 4.
        if (step != 0) growth += step / (step > 0 ? 1 : 2);
        if (growth == 0) {
            // The constant 7 offsets the whole drawing, also for the health bar below.
            g2.drawImage(frame, 7 + screenX, 7 + screenY, observer);
        }
        else {
            // Each side shrinks by at most 6 pixels, keeping a drawn size of at least 15 pixels.
            if (growth < -6) growth = -6;
            // Draws the 27-pixel frame into a square of side 27 + 2 * growth around the same
            // centre: growth 3 gives 33 pixels starting 3 pixels up and left.
            g2.drawImage(frame, 7 + screenX - growth, 7 + screenY - growth, 7 + screenX + 27 + growth, 7 + screenY + 27 + growth, 0, 0, 27, 27, observer);
        }
        if (context.settings.showHealthBars) {
            int barX = (int)(7 + x - 12 + 0.5);
            int barY = (int)(7 + y - 12 + 0.5);
            // The bar is 5 pixels high, spans the sprite width plus 2 * growth, and sits just
            // below the scaled sprite.
            GameView.drawBar(g2, barX - growth, barY + 25 + 1 + growth, 25 + growth * 2, 5, getHealthRatio(), false);
        }
        // Clearing this lets takeBeamCount report the count once again for the next frame.
        beamCountTaken = false;
    }

    public double getHealthRatio() {
        // maxHealth is never below 1 after rescaling; the ratio drops to zero or below once the
        // unit dies.
        return 1.0 * health.getValue() / maxHealth.getValue();
    }

    protected boolean isOnBoard() {
        return onBoard;
    }

    public double[] getPosition() {
        return new double[] { x, y };
    }

    /**
     * Simulates movement for the given ticks without changing this unit, following turns with the
     * current effective speed held constant. Slowdowns that would change on the way are not
     * modelled.
     */
    public double[] predictPosition(int ticks) {
        // A stopped unit is predicted to stay where it is.
        if (!moving.isFlagged()) return getPosition();
        double effectiveSpeed = getEffectiveSpeed();
        double px = x;
        double py = y;
        double vx = velocityX;
        double vy = velocityY;
        int index = pathIndex;
        for (int i = 0; i < ticks; i++) {
            px += vx * effectiveSpeed;
            py += vy * effectiveSpeed;
            int direction = layout.getTurnDirection(index, px, py, vx, vy);
            if (direction > 0) {
                double[] vel = computeVelocity(direction);
                vx = vel[0];
                vy = vel[1];
                index++;
            }
        }
        return new double[] { px, py };
    }

    public void takeHit(int attackType, int damage) {
        // Hits of the type this unit ignores are dropped before they affect health or
        // lastAttackType, as are zero-damage hits.
        if (attackType == abilityTable[type.getValue()] || damage == 0) return;
        lastAttackType.setValue(attackType);
        // Random spread of ±10%, rounded half up: 10 becomes 9 to 11. Any result of zero or below
        // becomes 1.
        damage = (int)(damage * (0.9 + Math.random() * 0.2) + 0.5);
        if (damage <= 0) damage = 1;
        health.add(-damage);
        // Ignition only when not already burning and fuel is left: 30% for attack 5, 2% for attack
        // 7, 0.1% for attack 8, each awarding its own badge.
        if (burn.getValue() == 0 && fuel.getValue() > 0 && ((attackType == 5 && Math.random() < 0.3) || (attackType == 7 && Math.random() < 0.02) || (attackType == 8 && Math.random() < 0.001))) {
            burn.setValue(1);
            if (attackType == 5) { view.awardBadge(strings[2]); return; }
            if (attackType == 7) { view.awardBadge(strings[4]); return; }
            if (attackType == 8) { view.awardBadge(strings[3]); return; }
        }
    }

    public int getHealth() {
        return health.getValue();
    }

    public boolean isDead() {
        return health.getValue() <= 0;
    }

    public void shrink(boolean growInstead) {
        // Has an effect only while the step lies from 0 down to -9; a grown unit (4) or one at -10
        // no longer changes.
        if (sizeStep.getValue() > -10 && sizeStep.getValue() <= 0) {
            // Growing is possible only from normal size: the step jumps to 4 and health and
            // maximum scale by 4.
            if (sizeStep.getValue() == 0 && growInstead) {
                view.awardBadge(strings[6]);
                sizeStep.setValue(4);
                rescaleHealth(4.0);
            }
            else {
                // The step skips -1, so the first shrink goes 0 to -2; up to nine shrinks reach
                // -10, each scaling health by 0.9.
                sizeStep.decrement();
                if (sizeStep.getValue() == -1) sizeStep.decrement();
                rescaleHealth(0.9);
            }
        }
    }

    protected int getBounty() {
        return bounty.getValue();
    }

    protected int getLastAttackType() {
        return lastAttackType.getValue();
    }

    protected void scaleBounty(JitterCounter money) {
        // Reward by the finishing attack: type 1 gives 110%, 3 gives 107%, 2 gives 103%, 7 gives
        // 98%, 6 gives 97%, 8 gives 95%; other types leave it as is. For example 50 with type 1
        // becomes 55.
        if (lastAttackType.getValue() == 1) { money.setValueRounded(money.getValue() * 1.1); return; }
        if (lastAttackType.getValue() == 3) { money.setValueRounded(money.getValue() * 1.07); return; }
        if (lastAttackType.getValue() == 2) { money.setValueRounded(money.getValue() * 1.03); return; }
        if (lastAttackType.getValue() == 7) { money.setValueRounded(money.getValue() * 0.98); return; }
        if (lastAttackType.getValue() == 6) { money.setValueRounded(money.getValue() * 0.97); return; }
        if (lastAttackType.getValue() == 8) { money.setValueRounded(money.getValue() * 0.95); return; }
    }

    /**
     * Returns true when other should be targeted in place of this unit; ties return false, so the
     * current choice is kept.
     */
    protected boolean isOutrankedBy(Enemy other, int targetingMode, double fromX, double fromY) {
        // Modes 0 and 1 prefer the unit closest to or farthest from the goal. When either goal
        // distance is 0 they compare distance travelled.
        if (targetingMode == 0 || targetingMode == 1) {
            double ownDistance = getDistanceToGoal();
            double otherDistance = other.getDistanceToGoal();
            if (ownDistance == 0 || otherDistance == 0) {
                double otherTravelled = other.getDistanceTravelled();
                if (targetingMode == 0) return distanceTravelled < otherTravelled;
                else return distanceTravelled > otherTravelled;
            }
            else {
                if (targetingMode == 0) return ownDistance > otherDistance;
                else return ownDistance < otherDistance;
            }
        }
        else if (targetingMode == 2 || targetingMode == 3) {
            double[] pos = other.getPosition();
            double otherDistance = Tools.getDistance(fromX, fromY, pos[0], pos[1]);
            if (targetingMode == 2) return otherDistance < Tools.getDistance(fromX, fromY, x, y);
            else return otherDistance > Tools.getDistance(fromX, fromY, x, y);
        }
        else if (targetingMode == 4 || targetingMode == 5) {
            int otherHealth = other.getHealth();
            if (targetingMode == 4) return otherHealth < health.getValue();
            else return otherHealth > health.getValue();
        }
        else {
            System.out.println(strings[7]);
            return false;
        }
    }

    protected double getDistanceToGoal() {
        // Goal distance is defined only on levels 4, 6 and 7; other levels return 0, which makes
        // targeting fall back on distance travelled.
        if (view.getLevel() == 4) {
            double dx = 330 - x;
            double dy = 410 - y;
            return Math.sqrt(dx * dx + dy * dy);
        }
        else if (view.getLevel() == 6) {
            double dx = 44 - x;
            double dy = 410 - y;
            return Math.sqrt(dx * dx + dy * dy);
        }
        else if (view.getLevel() == 7) {
            // On level 7 only vertical distance to y = 410 counts.
            double dy = 410 - y;
            return dy;
        }
        return 0;
    }

    public void stopMoving() {
        moving.setFlag(false);
    }

    protected void setSpeed(double speed) {
        this.stageSpeed = speed;
    }

    public void addSparks(int amount) {
        sparkCount.add(amount);
    }

    protected double getDistanceTravelled() {
        return distanceTravelled;
    }

    protected void addBeam(int amount) {
        beamCount += amount;
    }

    public int takeBeamCount() {
        // Returns -1 on any further call before the next draw clears the flag.
        if (beamCountTaken) return -1;
        beamCountTaken = true;
        return beamCount;
    }

    // Pushes the given point further away from (fromX, fromY) by a random gap
    protected void repel(double fromX, double fromY, int attackType, double[] pos) {
        // Acts only on attack type 6 against a type whose ability code is 6; the point moves 19 to
        // 57 pixels further along the line from the source. For example, at distance 10 with a gap
        // of 30 the factor is 4, so the point ends 40 pixels away. The array is changed in place.
        if (attackType != 6) return;
        if (abilityTable[type.getValue()] != 6) return;
        double dx = pos[0] - fromX;
        double dy = pos[1] - fromY;
        double dist = Math.sqrt(dx * dx + dy * dy);
        double gap = (19 + Math.random() * (57 - 19));
        double factor = (dist + gap) / dist;
        dx *= factor;
        dy *= factor;
        pos[0] = fromX + dx;
        pos[1] = fromY + dy;
    }

    public boolean isFlying() {
        // Ability code 7 marks a flying type.
        return abilityTable[type.getValue()] == 7;
    }

    private void setDirection(int direction) {
        // Each turn rebuilds all five rotated frames, so the images always match the travel
        // direction.
        double[] velocity = computeVelocity(direction);
        velocityX = velocity[0];
        velocityY = velocity[1];
        rotatedFrames = rotateImages(frames, directionAngles[direction]);
    }

    private double[] computeVelocity(int direction) {
        // Keypad layout: columns 1, 4, 7 go left, 3, 6, 9 go right; rows 1 to 3 go down (y grows
        // downward), 7 to 9 go up.
        int dx = direction % 3 == 1 ? -1 : (direction % 3 == 0 ? 1 : 0);
        int dy = direction <= 3 ? 1 : (direction >= 7 ? -1 : 0);
        double velX, velY;
        // Diagonals are divided by √2 so overall speed equals walkSpeed: walkSpeed 2 in direction
        // 3 gives about (1.414, 1.414).
        if (dx != 0 && dy != 0) {
            velX = dx * walkSpeed / Math.sqrt(2);
            velY = dy * walkSpeed / Math.sqrt(2);
        }
        else {
            velX = dx * walkSpeed;
            velY = dy * walkSpeed;
        }
        return new double[] { velX, velY };
    }

    private void rescaleHealth(double factor) {
        // Dead units are left as they are; both values keep a floor of 1, so the health ratio
        // stays about the same.
        if (health.getValue() > 0) {
            health.setValueRounded(Math.max(health.getValue() * factor, 1));
            maxHealth.setValueRounded(Math.max(maxHealth.getValue() * factor, 1));
        }
    }

    private double getEffectiveSpeed() {
        double factor = stageSpeed;
        // A trap slows to 55% if slot 5 is filled, otherwise to 75%.
        if (trap != null) factor *= (trap.isSlot5Filled() ? 0.55 : 0.75);
        // Full splatter slows to 65%.
        if (splatterLevel > 0) factor *= (1.0 - (splatterLevel * 0.35));
        // Spark stacks multiply down: 1 gives 50%, 2 gives 35%, 3 about 29.8%, 4 or more about
        // 28.3%.
        if (sparkCount.getValue() >= 1) {
            factor *= 0.5;
            if (sparkCount.getValue() >= 2) {
                factor *= 0.7;
                if (sparkCount.getValue() >= 3) {
                    factor *= 0.85;
                    if (sparkCount.getValue() >= 4) {
                        factor *= 0.95;
                    }
                }
            }
        }
        // Each size step changes speed by 3%: grown (4) is 12% faster, fully shrunk (-10) is 30%
        // slower.
        if (sizeStep.getValue() != 0) factor *= (1 + sizeStep.getValue() * 0.03);
        return factor;
    }

    private void findTrap(LinkedList<Piece> traps, boolean atFullSpeed) {
        // Remembers whether the unit stood on a trap in the previous tick, so the sound plays only
        // on entry.
        boolean wasOnTrap = (trap != null);
        trap = null;
        // The type with ability code 4 is never caught.
        if (abilityTable[type.getValue()] == 4) return;
        for (Piece candidate : traps) {
            int[] pos = candidate.getPixelPosition();
            // A trap's centre is 11 pixels in from its pixel position, and it catches within a
            // radius of 11; the first trap in the list that matches wins.
            double dist = Tools.getDistance(pos[0] + 11, pos[1] + 11, x, y);
            if (dist <= 11) {
                trap = candidate;
                if (!wasOnTrap) view.playSound(strings[5]);
                // A trap with slot 6 filled refills fuel only at full speed: 210 ticks with slot 5
                // filled, 140 otherwise.
                if (trap.isSlot6Filled() && atFullSpeed) {
                    fuel.setValue(trap.isSlot5Filled() ? 210 : 140);
                }
                return;
            }
        }
    }

    private void updateSplatterLevel(LinkedList<Splatter> splatters) {
        // Rebuilt from scratch each tick; the sum stops at 1, and the remaining splatters are
        // skipped.
        splatterLevel = 0;
        for (Splatter splatter : splatters) {
            splatterLevel += splatter.falloff(x, y);
            if (splatterLevel >= 1) {
                splatterLevel = 1;
                break;
            }
        }
    }

    private static char[] decodeChars(String val) {
char[] chars = val.toCharArray();
// Single-character input is XORed with 48 first; longer input passes through unchanged.
if(chars.length < 2) return new char[]{(char)(chars[0] ^ 48)};
return chars;
}

private static String decodeString(char[] chars) {
int i = 0;
int len = chars.length;
// XORs each character in place with a key that repeats every five positions: 111, 112, 60, 8, 48.
while(i<len) { switch(i%5) {
case 0: chars[i] ^= 111; break;
case 1: chars[i] ^= 112; break;
case 2: chars[i] ^= 60; break;
case 3: chars[i] ^= 8; break;
// Interned, so equal results share one String instance.
default: chars[i] ^= 48; } i++; } return new String(chars).intern();
}
}
