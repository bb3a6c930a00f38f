import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A store special that is shown on the board, aimed, until it is started once
 */
abstract class Effect {
    protected GameContext context;
    protected GameView view;
    protected Stage stage;

    private boolean started;

    protected Effect(GameContext context, GameView view, Stage stage) {
        this.context = context;
        this.view = view;
        this.stage = stage;
    }

    public boolean start() {
        if (started) return false;

        started = true;
        return true;
    }

    protected boolean isAiming() {
        return !started;
    }

    // Lifts one colour channel (unit: 1, 256 or 65536) of the whole board halfway to full and frames the board
    protected void paintTint(BufferedImage buffer, Graphics2D g, int unit, Color frame) {
        int w = buffer.getWidth();
        int h = buffer.getHeight();
        int shift = Integer.numberOfTrailingZeros(unit);

        int[] rgb = buffer.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < rgb.length; i++) {
            int c = rgb[i] >>> shift & 255;
            rgb[i] += ((c + 255) / 2 - c) * unit;
        }
        buffer.setRGB(0, 0, w, h, rgb, 0, w);

        g.setColor(frame);
        g.drawRect(0, 0, w - 1, h - 1);
        g.drawRect(1, 1, w - 3, h - 3);
    }
}
