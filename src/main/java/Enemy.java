import com.playray.tools.Tools;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.LinkedList;

public class Enemy {
    private static final String healthBase = decodeString(decodeChars("]@"));
    private static final String startBase = decodeString(decodeChars("n"));
    private static final String speedScale = decodeString(decodeChars("^^\f"));
    private static final String bountyScale = decodeString(decodeChars("^^\f"));

    private static final String[] levelHealthTable = {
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
        startBase,
        decodeString(decodeChars("^F")),
        decodeString(decodeChars("^D")),
        decodeString(decodeChars("\\D")),
        decodeString(decodeChars("^@")),
        decodeString(decodeChars("^D")),
        "14",
        decodeString(decodeChars("^D")),
        startBase,
        "16",
        decodeString(decodeChars("^H")),
        startBase,
        decodeString(decodeChars("^F")),
        "20",
        startBase,
        decodeString(decodeChars("^H")),
        decodeString(decodeChars("^D")),
        startBase,
        decodeString(decodeChars("^H")),
        decodeString(decodeChars("^H")),
        startBase,
        "22",
        decodeString(decodeChars("^D")),
        startBase
    };


    private static final String[] levelBountyTable = {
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


    private static final String[] levelStartTable = {
        decodeString(decodeChars("m")),
        decodeString(decodeChars("m")),
        decodeString(decodeChars("m")),
        decodeString(decodeChars("m")),
        decodeString(decodeChars("m")),
        decodeString(decodeChars("k")),
        startBase,
        decodeString(decodeChars("m")),
        startBase,
        decodeString(decodeChars("k")),
        decodeString(decodeChars("l")),
        decodeString(decodeChars("l")),
        decodeString(decodeChars("l")),
        decodeString(decodeChars("j")),
        decodeString(decodeChars("l")),
        decodeString(decodeChars("l")),
        decodeString(decodeChars("k")),
        startBase,
        decodeString(decodeChars("k")),
        decodeString(decodeChars("k")),
        decodeString(decodeChars("\\I")),
        decodeString(decodeChars("k")),
        decodeString(decodeChars("k")),
        startBase,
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

    private static final int[] typeTable = {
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

    private static final int[] layerTable = {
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

    private static final String[] levelSpeedTable = {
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

    private static final String[] levelSpeedStrings = {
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

    private static final double[] randomChanceTable = {
5.0,
3.5,
3.0,
1.5,
1.0
    };

    public static final int chanceCount = randomChanceTable.length;

    private static final int[] frameOrder = {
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

    private static final String[] constantStrings = {
        "12",
        decodeString(decodeChars("_^\f9")),
        decodeString(decodeChars("^@\f")),
        decodeString(decodeChars("_^\f9"))
                                                   };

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

    private LevelLayout route;

    private Image[] frames;

    private Image[] rotatedFrames;

    private JitterCounter type;

    private JitterCounter maxHealth;

    private JitterCounter health;

    private JitterCounter bounty;

    private JitterCounter effect;

    private JitterCounter slowTimer;

    private double radius;

    private boolean reachedGoal;

    private double distanceTravelled;

    private Piece target;

    private double hazardLevel;

    private JitterCounter boostCount;

    private double x;

    private double y;

    private double velocityX;

    private double velocityY;

    private int size;

    private int pathIndex;

    private int frameIndex;

    private int frameCount;

    private int screenX;

    private int screenY;

    private int offset;

    private int reward;

    private boolean rewardTaken;

    private RandomFlag ticker;

    private double speed;

    private JitterCounter cargo;

    private JitterCounter pendingCargo;

    protected Enemy(GameContext context, GameView view, Stage stage, LevelLayout route, int type,
                    double y, int startIndex) {
        this.context = context;
        this.view = view;
        this.stage = stage;
        this.route = route;
        this.type = new JitterCounter(getTypeId(type));
        frames = context.images.separateImages(strings[0], 5, 12)[this.type.getValue()];
        this.x = route.getPathPixel(startIndex);
        this.y = y;
        radius = computeRange(view.getLevel(), type);
        setDirection(2);
        ticker = new RandomFlag(true);
        speed = 1;
        maxHealth = new JitterCounter(getBounty(type));
        health = maxHealth.copy();
        bounty = new JitterCounter(getStartHealth(type));
        reachedGoal = false;
        distanceTravelled = 0;
        target = null;
        hazardLevel = 0;
        boostCount = new JitterCounter();
        size = getLayer(type);
        slowTimer = new JitterCounter();
        pathIndex = 0;
        frameCount = 3 - getTierModifier(type);
        if (frameCount < 1) frameCount = 1;
        frameIndex = (int)(Math.random() * (5 * frameCount));
        effect = new JitterCounter(0);
        reward = 0;
        rewardTaken = false;
        cargo = new JitterCounter();
        pendingCargo = new JitterCounter();
    }

    public static Image[] rotateImages(Image[] images, int rotation) {
        Image[] results = new Image[5];
        for (int i = 0; i < 5; i++) {
            BufferedImage bi = new BufferedImage(27, 27, BufferedImage.TYPE_INT_ARGB);
            AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(rotation), 13, 13);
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

    public static int getBaseHealth(int type) {
        return type <= 43 ? Integer.parseInt(levelHealthTable[type]) : (Integer.parseInt(levelHealthTable[43]) + (type - 43) * Integer.parseInt(constantStrings[0]));
    }

    protected static double getSpeedFactor(int type) {
        return type <= 43 ? Double.parseDouble(levelSpeedStrings[type]) : (Double.parseDouble(levelSpeedStrings[43]) - (type - 43) * Double.parseDouble(constantStrings[1]));
    }

    public static int getTypeId(int type) {
        return type <= 43 ? typeTable[type] : ((typeTable[43] + (type - 43)) % Integer.parseInt(constantStrings[0]));
    }

    private static int getBounty(int type) {
        int bounty = type <= 43 ? Integer.parseInt(levelBountyTable[type]) : (Integer.parseInt(levelBountyTable[43]) + (type - 43) * Integer.parseInt(constantStrings[2]));
        return Integer.parseInt(healthBase) + (int)(bounty * Double.parseDouble(bountyScale) + 0.5);
    }

    private static double computeRange(int level, int type) {
        double baseSpeed = type <= 43 ? Double.parseDouble(levelSpeedTable[type]) : (Double.parseDouble(levelSpeedTable[43]) + (double)(type - 43) * Double.parseDouble(constantStrings[3]));
        double speed = baseSpeed * Double.parseDouble(speedScale);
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

    public static int getTierModifier(int type) {
        int limit = type <= 43 ? type : 43;
        double speed = Double.parseDouble(levelSpeedTable[limit]);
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

    private static int getStartHealth(int type) {
        if (type <= 43) return Integer.parseInt(startBase) + Integer.parseInt(levelStartTable[type]);
        return Math.max(Integer.parseInt(startBase) + Integer.parseInt(levelStartTable[43]) - ((type - 43) * Integer.parseInt(constantStrings[0])), 5);
    }

    protected static int getLayer(int type) {
        return layerTable[type <= 43 ? type : 43];
    }

    protected static boolean canAttack(int type) {
        return abilityTable[type] != -1;
    }

    protected static boolean isBoss(int type) {
        return type == 43;
    }

    protected boolean update(LinkedList<Piece> pieces, LinkedList<Splatter> splatters, boolean isMainlandPhase) {
        if (isDead()) {
            view.playSound(strings[1] + Tools.getRandomByPossibility(randomChanceTable));
            return false;
        }
        acquireTarget(pieces, isMainlandPhase);
        updateHazard(splatters);
        if (cargo.getValue() > 0) {
            cargo.decrement();
        }
        if (pendingCargo.getValue() > 0) {
            pendingCargo.increment();
            if (pendingCargo.getValue() > cargo.getValue()) pendingCargo.setValue(cargo.getValue());
            takeHit(5, Math.max((int)(Math.sqrt(pendingCargo.getValue())), 1));
            int x = (int)(screenX - offset + (int)(Math.random() * (27 + offset * 2)) + 0.5);
            int y = (int)(screenY - offset + (int)(Math.random() * (27 + offset * 2)) + 0.5);
            stage.addEffect(new ExplosionEffect2(context.images, stage, 3, x, y));
        }
        if (ticker.isFlagged()) {
            double effectiveSpeed = getEffectiveSpeed();
            double velX = velocityX * effectiveSpeed;
            double velY = velocityY * effectiveSpeed;
            x += velX;
            y += velY;
            if (reachedGoal) {
                double moveDist = Math.sqrt(velX * velX + velY * velY);
                distanceTravelled += moveDist;
            }
        }
        if (!reachedGoal && y >= -20.5) {
            reachedGoal = true;
        }
        int direction = route.getMarkerValue(pathIndex, x, y, velocityX, velocityY);
        if (direction > 0) {
            setDirection(direction);
            pathIndex++;
        }
        if (Math.random() < speed) {
            frameIndex++;
            if (frameIndex == 5 * frameCount) frameIndex = 0;
        }
        return true;
    }

    protected void draw(Graphics2D g2, ImageObserver observer, boolean isKillFlash) {
        double splatOffX = 0, splatOffY = 0;
        if (!isKillFlash) {
            double intensity = hazardLevel * speed;
            if (intensity > 0) {
                splatOffX = (Math.random() * 3 - 1.5) * intensity;
                splatOffY = (Math.random() * 3 - 1.5) * intensity;
            }
        }
        Image frame = rotatedFrames[frameIndex / frameCount];
        screenX = (int)(x + splatOffX - 13 + 0.5);
        screenY = (int)(y + splatOffY - 13 + 0.5);
        offset = this.size;
        int timerValue = slowTimer.getValue();
        if (timerValue != 0) offset += timerValue / (timerValue > 0 ? 1 : 2);
        if (offset == 0) {
            g2.drawImage(frame, 7 + screenX, 7 + screenY, observer);
        }
        else {
            if (offset < -6) offset = -6;
            g2.drawImage(frame, 7 + screenX - offset, 7 + screenY - offset, 7 + screenX + 27 + offset, 7 + screenY + 27 + offset, 0, 0, 27, 27, observer);
        }
        if (context.settings.hardMode) {
            int hbX = (int)(7 + x - 12 + 0.5);
            int hbY = (int)(7 + y - 12 + 0.5);
            GameView.drawBar(g2, hbX - offset, hbY + 25 + 1 + offset, 25 + offset * 2, 5, getHealthRatio(), false);
        }
        rewardTaken = false;
    }

    public double getHealthRatio() {
        return 1.0 * health.getValue() / maxHealth.getValue();
    }

    protected boolean hasReachedGoal() {
        return reachedGoal;
    }

    public double[] getPosition() {
        return new double[] { x, y };
    }

    public double[] predictPosition(int t) {
        if (!ticker.isFlagged()) return getPosition();
        double effectiveSpeed = getEffectiveSpeed();
        double px = x;
        double py = y;
        double vx = velocityX;
        double vy = velocityY;
        int pi = pathIndex;
        for (int i = 0; i < t; i++) {
            px += vx * effectiveSpeed;
            py += vy * effectiveSpeed;
            int marker = route.getMarkerValue(pi, px, py, vx, vy);
            if (marker > 0) {
                double[] vel = computeVelocity(marker);
                vx = vel[0];
                vy = vel[1];
                pi++;
            }
        }
        return new double[] { px, py };
    }

    public void takeHit(int attackType, int damage) {
        if (attackType == abilityTable[type.getValue()] || damage == 0) return;
        effect.setValue(attackType);
        damage = (int)(damage * (0.9 + Math.random() * 0.2) + 0.5);
        if (damage <= 0) damage = 1;
        health.add(-damage);
        if (pendingCargo.getValue() == 0 && cargo.getValue() > 0 && ((attackType == 5 && Math.random() < 0.3) || (attackType == 7 && Math.random() < 0.02) || (attackType == 8 && Math.random() < 0.001))) {
            pendingCargo.setValue(1);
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

    public void updateSlow(boolean freshFreeze) {
        if (slowTimer.getValue() > -10 && slowTimer.getValue() <= 0) {
            if (slowTimer.getValue() == 0 && freshFreeze) {
                view.awardBadge(strings[6]);
                slowTimer.setValue(4);
                rescaleHealth(4.0);
            }
            else {
                slowTimer.decrement();
                if (slowTimer.getValue() == -1) slowTimer.decrement();
                rescaleHealth(0.9);
            }
        }
    }

    protected int getRewardValue() {
        return bounty.getValue();
    }

    protected int getEffectType() {
        return effect.getValue();
    }

    protected void applyEffectMultiplier(JitterCounter amount) {
        if (effect.getValue() == 1) { amount.setValueRounded(amount.getValue() * 1.1); return; }
        if (effect.getValue() == 3) { amount.setValueRounded(amount.getValue() * 1.07); return; }
        if (effect.getValue() == 2) { amount.setValueRounded(amount.getValue() * 1.03); return; }
        if (effect.getValue() == 7) { amount.setValueRounded(amount.getValue() * 0.98); return; }
        if (effect.getValue() == 6) { amount.setValueRounded(amount.getValue() * 0.97); return; }
        if (effect.getValue() == 8) { amount.setValueRounded(amount.getValue() * 0.95); return; }
    }

    protected boolean matchesPriority(Enemy other, int mode, double px, double py) {
        if (mode == 0 || mode == 1) {
            double distA = getDistanceToGoal();
            double distB = other.getDistanceToGoal();
            if (distA == 0 || distB == 0) {
                double travelA = other.getDistanceTravelled();
                if (mode == 0) return distanceTravelled < travelA;
                else return distanceTravelled > travelA;
            }
            else {
                if (mode == 0) return distA > distB;
                else return distA < distB;
            }
        }
        else if (mode == 2 || mode == 3) {
            double[] pos = other.getPosition();
            double distA = Tools.getDistance(px, py, pos[0], pos[1]);
            if (mode == 2) return distA < Tools.getDistance(px, py, x, y);
            else return distA > Tools.getDistance(px, py, x, y);
        }
        else if (mode == 4 || mode == 5) {
            int hpA = other.getHealth();
            if (mode == 4) return hpA < health.getValue();
            else return hpA > health.getValue();
        }
        else {
            System.out.println(strings[7]);
            return false;
        }
    }

    protected double getDistanceToGoal() {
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
            double dy = 410 - y;
            return dy;
        }
        return 0;
    }

    public void resetTicker() {
        ticker.setFlag(false);
    }

    protected void setSpeed(double speed) {
        this.speed = speed;
    }

    public void addBoost(int amount) {
        boostCount.add(amount);
    }

    protected double getDistanceTravelled() {
        return distanceTravelled;
    }

    protected void addReward(int amount) {
        reward += amount;
    }

    public int collectReward() {
        if (rewardTaken) return -1;
        rewardTaken = true;
        return reward;
    }

    // Pushes the given point further away from (px, py) by a random gap
    protected void repel(double px, double py, int attackType, double[] pos) {
        if (attackType != 6) return;
        if (abilityTable[type.getValue()] != 6) return;
        double dx = pos[0] - px;
        double dy = pos[1] - py;
        double dist = Math.sqrt(dx * dx + dy * dy);
        double gap = (19 + Math.random() * (57 - 19));
        double factor = (dist + gap) / dist;
        dx *= factor;
        dy *= factor;
        pos[0] = px + dx;
        pos[1] = py + dy;
    }

    public boolean isFlying() {
        return abilityTable[type.getValue()] == 7;
    }

    private void setDirection(int direction) {
        double[] dirs = computeVelocity(direction);
        velocityX = dirs[0];
        velocityY = dirs[1];
        rotatedFrames = rotateImages(frames, frameOrder[direction]);
    }

    private double[] computeVelocity(int direction) {
        int dx = direction % 3 == 1 ? -1 : (direction % 3 == 0 ? 1 : 0);
        int dy = direction <= 3 ? 1 : (direction >= 7 ? -1 : 0);
        double velX, velY;
        if (dx != 0 && dy != 0) {
            velX = dx * radius / Math.sqrt(2);
            velY = dy * radius / Math.sqrt(2);
        }
        else {
            velX = dx * radius;
            velY = dy * radius;
        }
        return new double[] { velX, velY };
    }

    private void rescaleHealth(double factor) {
        if (health.getValue() > 0) {
            health.setValueRounded(Math.max(health.getValue() * factor, 1));
            maxHealth.setValueRounded(Math.max(maxHealth.getValue() * factor, 1));
        }
    }

    private double getEffectiveSpeed() {
        double baseSpeed = speed;
        if (target != null) baseSpeed *= (target.isSlot5Filled() ? 0.55 : 0.75);
        if (hazardLevel > 0) baseSpeed *= (1.0 - (hazardLevel * 0.35));
        if (boostCount.getValue() >= 1) {
            baseSpeed *= 0.5;
            if (boostCount.getValue() >= 2) {
                baseSpeed *= 0.7;
                if (boostCount.getValue() >= 3) {
                    baseSpeed *= 0.85;
                    if (boostCount.getValue() >= 4) {
                        baseSpeed *= 0.95;
                    }
                }
            }
        }
        if (slowTimer.getValue() != 0) baseSpeed *= (1 + slowTimer.getValue() * 0.03);
        return baseSpeed;
    }

    private void acquireTarget(LinkedList<Piece> pieces, boolean isMainlandPhase) {
        boolean oldTarget = (target != null);
        target = null;
        if (abilityTable[type.getValue()] == 4) return;
        for (Piece pc : pieces) {
            int[] pos = pc.getPixelPosition();
            double dist = Tools.getDistance(pos[0] + 11, pos[1] + 11, x, y);
            if (dist <= 11) {
                target = pc;
                if (!oldTarget) view.playSound(strings[5]);
                if (target.isSlot6Filled() && isMainlandPhase) {
                    cargo.setValue(target.isSlot5Filled() ? 210 : 140);
                }
                return;
            }
        }
    }

    private void updateHazard(LinkedList<Splatter> splatters) {
        hazardLevel = 0;
        for (Splatter sp : splatters) {
            double amount = sp.falloff(x, y);
            hazardLevel += amount;
            if (hazardLevel >= 1) {
                hazardLevel = 1;
                break;
            }
        }
    }

    private static char[] decodeChars(String val) {
char[] chars = val.toCharArray();
if(chars.length < 2) return new char[]{(char)(chars[0] ^ 48)};
return chars;
}

private static String decodeString(char[] chars) {
int i = 0;
int len = chars.length;
while(i<len) { switch(i%5) {
case 0: chars[i] ^= 111; break;
case 1: chars[i] ^= 112; break;
case 2: chars[i] ^= 60; break;
case 3: chars[i] ^= 8; break;
default: chars[i] ^= 48; } i++; } return new String(chars).intern();
}
}
