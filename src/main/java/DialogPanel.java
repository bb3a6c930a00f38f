/*
 * A 350×230 dialog panel. On its first paint it copies the part of the stage image that lies under
 * it, darkens that with a translucent rounded rectangle and keeps the result as its background.
 * Every later paint draws that background and then the subclass's drawContent. Subclasses also
 * supply the label for a single button, and a click on that button calls stage.dismiss().
 */
import com.playray.client.SPanel;
import com.playray.colorgui.GlossyButton;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

abstract class DialogPanel extends SPanel implements ActionListener {
    private Stage stage;

    private boolean backgroundCaptured;
    private GlossyButton dismissButton;

    protected DialogPanel(GameContext context, Stage stage) {
        this.context = context;
        this.stage = stage;

        setSize(350, 230);

        backgroundCaptured = false;
        createButton();
    }

    public void paintContent(Graphics2D g) {
        // The first paint only builds the background and returns without drawing any content. The
        // frame it draws is handed to useCurrentBufferAsBackground, and later paints reach it
        // through drawBackground.
        if (!backgroundCaptured) {
            backgroundCaptured = true;

            Point location = getLocation();
            // Drawing at the negated panel location shifts the stage image so that the region
            // under this panel lands at the panel's own origin.
            g.drawImage(stage.getBufferImage(), -location.x, -location.y, this);

            g.setColor(new Color(0, 0, 0, 192));
            g.fillRoundRect(0, 0, 350, 230, 15, 15);

            g.setColor(Color.BLACK);
            g.drawRoundRect(0, 0, 349, 229, 15, 15);

            useCurrentBufferAsBackground();

            return;
        }

        drawBackground(g);
        drawContent(g);
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == dismissButton) {
            stage.dismiss();
        }
    }

    protected GameContext context;

    protected abstract String getDismissLabel();

    protected abstract void drawContent(Graphics2D g);

    private void createButton() {
        // This runs from the superclass constructor, before a subclass constructor body has run.
        // getDismissLabel may therefore use context, which is already assigned, but no field of
        // the subclass.
        dismissButton = new GlossyButton(getDismissLabel(), 1);
        dismissButton.setBounds(100, 185, 150, 25);
        dismissButton.addActionListener(this);

        add(dismissButton);
    }
}
