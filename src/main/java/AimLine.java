/*
 * Models a continuous beam from a piece to one enemy. Each update call raises the beam's damage
 * slightly, applies it to the enemy and drifts a random angle by a sum of slowly moving sine
 * terms. While the piece is upgrading, update returns false and does nothing; otherwise it returns
 * true. The draw method renders the beam line, then either a translucent ray from a flying enemy
 * along that angle or an impact effect plus a glow whose size depends on the enemy's beam count.
 */
import com.playray.client.ImageManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;

public class AimLine {
    private static final Color RED = new Color(255, 0, 0);
    private static final Color MAGENTA = new Color(255, 0, 255);
    private static final Color RED_TRANSLUCENT = new Color(255, 0, 0, 96);
    private static final Color MAGENTA_TRANSLUCENT = new Color(255, 0, 192, 96);
    private Stage stage;
    private Piece piece;
    private Enemy enemy;
    private ExplosionEffect2 impact;
    private double damage;
    private double angle;
    private double phases[];


    public AimLine(ImageManager images, Stage stage, Piece piece, Enemy enemy) {
        boolean flag = Missile.debugFlag;
        this.stage = stage;
        this.piece = piece;
        this.enemy = enemy;
        impact = new ExplosionEffect2(images, stage, 5, enemy);
        // Starting damage is 9 when slot 0 of the piece holds 1, otherwise 6; the same slot also
        // picks the magenta colours and larger glow in draw.
        damage = piece.getSlotValue(0) != 1 ? 6 : 9;
        // Random starting direction in [0, 2π) radians, used only for the ray drawn at flying
        // enemies.
        angle = Math.random() * 3.1415926535897931D * 2D;
        phases = new double[10];
        for (int i = 0; i < phases.length; i++) {
            phases[i] = Math.random() * 3.1415926535897931D * 2D;
            if (flag)
                break;
        }

    }

    public Piece getPiece() {
        return piece;
    }

    public Enemy getEnemy() {
        return enemy;
    }

    public boolean update() {
        boolean flag = Missile.debugFlag;
        if (!piece.isUpgrading()) {
            // Damage compounds each update: from 6 the next value is 6.001 × 1.001 ≈ 6.007, so the
            // rounded hit stays 6 for many updates before it rises.
            damage = (damage + 0.001D) * 1.001D;
            int hit = (int) (damage + 0.5D);
            // The hit is the damage rounded to the nearest int.
            enemy.takeHit(7, hit);
            for (int j = 0; j < phases.length; j++) {
                // Each of the ten terms moves the angle by at most 0.01, so one update turns it by
                // at most 0.1 radians. A phase gains 0.008 per update, so each term repeats about
                // every 785 updates (2π / 0.008).
                angle = angle + 0.01D * Math.sin(phases[j]);
                phases[j] = phases[j] + 0.008D;
                if (flag)
                    break;
            }

            return true;
        } else {
            return false;
        }
    }

    public void draw(Graphics2D g, ImageObserver observer) {
        int piecePos[] = piece.getPixelPosition();
        double enemyPos[] = enemy.getPosition();
        int enemyX = (int) (enemyPos[0] + 0.5D);
        int enemyY = (int) (enemyPos[1] + 0.5D);
        boolean slotZeroActive = piece.getSlotValue(0) == 1;
        boolean slotSevenActive = piece.getSlotValue(7) == 1;
        // Beam start is raised 10 px when slots 0 and 7 both hold 1, 8 px when only one does, and
        // 6 px when neither does.
        int yOffset = !slotZeroActive || !slotSevenActive ? !slotZeroActive && !slotSevenActive ? -6 : -8 : -10;
        g.setColor(((slotZeroActive)) ? MAGENTA : RED);
        g.drawLine(7 + (piecePos[0] + 11), 7 + (piecePos[1] + 11 + yOffset), 7 + enemyX, 7 + enemyY);
        if (enemy.isFlying()) {
            g.setColor(((slotZeroActive)) ? MAGENTA_TRANSLUCENT :
                    RED_TRANSLUCENT);
            int startX = 7 + enemyX;
            int startY = 7 + enemyY;
            // sin drives x and cos drives y, so angle 0 points straight down. The ray reaches at
            // most 455 px across and 410 px down or up from the enemy.
            int endX = (int) (startX + Math.sin(angle) * 455.0D + 0.5D);
            int endY = (int) (startY + Math.cos(angle) * 410.0D + 0.5D);
            g.drawLine(startX, startY, endX, endY);
        } else {
            impact.advance();
            impact.draw(g, observer);
            // A negative count means no glow is added this frame; 0 is treated as 1 and anything
            // above 10 is capped at 10.
            int beams = enemy.takeBeamCount();
            if (beams >= 0) {
                if (beams == 0)
                    beams = 1;
                if (beams > 10) {
                    beams = 10;
                }
                // Glow grows by 5% per beam: with 10 beams it is 60 px when slot 0 holds 1,
                // otherwise 45 px.
                int glowSize = (int) ((slotZeroActive ? 40 : 30) * (1.0D + beams * 0.5D / 10D));
                // Intensity runs from 0.64 for one beam to 1.0 for ten.
                double intensity = 0.59999999999999998D + beams * 0.40000000000000002D / 10D;
                stage.addGlow(7 + enemyX, 7 + enemyY, glowSize, intensity, 0.0D,  255,  0,  ((slotZeroActive)) ? 96 : 0);
            }
        }
    }
}
