/*
 * A non-persistent effect driven by tick. Alpha rises from 0 toward 1 over frames 1–99, holds at 1
 * until frame 800, then falls back to 0 by frame 1000. Each frame the stage speed is set to 1 −
 * alpha, so the stage slows as the overlay strengthens. paintOverlay stretches a single
 * translucent pixel across the 455×410 area when glow effects are on.
 */
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class FadeEffect extends BaseController {
    private int frame;
    private double alpha;
    private BufferedImage overlay;

    public FadeEffect(GameContext context, GameView view, Stage stage) {
        super(context, view, stage);
        this.frame = 0;
    }

    public boolean isPersistent() {
        return false;
    }

    public boolean tick() {
        final boolean live = TargetEffect.skipFlag == 0;

        frame++;
        // At frame 1000 the speed goes back to 1 and tick returns false. Every earlier frame
        // returns true.
        if (frame >= 1000) {
            stage.setSpeed(1.0);
            return false;
        }

        // When TargetEffect.skipFlag is nonzero, this ramp falls through, and since frame is below
        // 800 the alpha is forced to 1.
        if (frame < 100) {
            alpha = frame / 100.0;
            if (live) {
                stage.setSpeed(1.0 - alpha);
                return true;
            }
        }

        if (frame > 800) {
            // Example: frame 900 gives 1 − 100/200 = 0.5, so the speed becomes 0.5.
            alpha = 1.0 - (frame - 800) / 200.0;
            if (!live) alpha = 1.0;
        } else {
            alpha = 1.0;
        }

        stage.setSpeed(1.0 - alpha);
        return true;
    }

    public void paintOverlay(Graphics2D g) {
        if (!context.settings.glowEffects) return;

        if (overlay == null) overlay = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

        // Alpha 0.5 gives opacity 64. Multiplying by 256³ moves it into the top (alpha) byte of
        // the ARGB pixel, above the fixed RGB part.
        int opacity = (int)(128 * alpha + 0.5);
        overlay.setRGB(0, 0, opacity * 256 * 256 * 256 + 0x6688FF);

        g.drawImage(overlay, 0, 0, 455, 410, null);
    }
}
