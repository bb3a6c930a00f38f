/*
 * Adds an integer state and a price overlay to IconButton: the state decides whether the button is
 * enabled, and paint draws the price over the icon.
 */
import com.playray.client.StringDraw;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class StatefulButton extends IconButton {
	
	private int state = 0;
	private int price;
	private boolean affordable;
	
	
	public StatefulButton(GameContext context, Image img) {
		super(context, img);
	}
	
	
	public void setState(int state) {
		this.state = state;
		// Only states 3, 4 and 5 enable the button; the default state 0 leaves it disabled.
		setEnabled(state == 3 || state == 4 || state == 5);
	}
	
	
	public int getState() {
		return state;
	}
	
	
	// The price in credits shows on the button, red when the credits do not reach it
	public void setPrice(int price, boolean affordable) {
		this.price = price;
		this.affordable = affordable;
		repaint();
	}
	
	
	public void paint(Graphics g) {
		super.paint(g);
		// A zero or negative price draws nothing over the icon.
		if (price <= 0) return;
		g.setFont(MainApplet.tinyBoldFont);
		g.setColor(affordable ? GameView.gold : Color.RED);
		StringDraw.drawOutlinedString(g, Color.BLACK, String.valueOf(price), 20, 37, 0);
	}
}
