// Stand-in for the publisher's glossy push button: a label on a shaded face of one of a few colours
package com.playray.colorgui;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class GlossyButton extends Canvas
{
	private static final Color[] colors = { new Color(96, 96, 96), new Color(40, 140, 40), new Color(160, 50, 40),
			new Color(40, 90, 170), new Color(170, 120, 30) };
	private String label;
	private final Color color;
	private boolean glow;
	private boolean hover;
	private Color barColor;
	private double progress;
	private ActionListener listener;

	public GlossyButton(String label, int colorIndex)
	{
		this.label = label;
		color = colors[colorIndex % colors.length];
		addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				hover = true;
				repaint();
			}

			public void mouseExited(MouseEvent e)
			{
				hover = false;
				repaint();
			}

			public void mouseReleased(MouseEvent e)
			{
				if (isEnabled() && hover && listener != null)
				{
					listener.actionPerformed(new ActionEvent(GlossyButton.this, ActionEvent.ACTION_PERFORMED, GlossyButton.this.label));
				}
			}
		});
	}

	public void addActionListener(ActionListener l)
	{
		listener = AWTEventMulticaster.add(listener, l);
	}

	public void setLabel(String label)
	{
		this.label = label;
		repaint();
	}

	public void setTextGlow(boolean glow)
	{
		this.glow = glow;
		repaint();
	}

	// Shows progress (0..1) in the given colour across the face while show is true
	public void setCombinedProgressBar(boolean show, Color color, double progress)
	{
		barColor = show ? color : null;
		this.progress = progress;
		repaint();
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		repaint();
	}

	public void update(Graphics g)
	{
		paint(g);
	}

	public void paint(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		int w = getWidth(), h = getHeight();
		Color face = !isEnabled() ? Color.GRAY : hover ? color.brighter() : color;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(getParent() != null ? getParent().getBackground() : Color.BLACK);
		g2.fillRect(0, 0, w, h);
		g2.setPaint(new GradientPaint(0, 0, face.brighter(), 0, h, face.darker()));
		g2.fillRoundRect(0, 0, w - 1, h - 1, 8, 8);

		if (barColor != null)
		{
			g2.setColor(barColor);
			g2.fillRect(2, 2, (int) ((w - 4) * progress), h - 4);
		}

		g2.setColor(Color.BLACK);
		g2.drawRoundRect(0, 0, w - 1, h - 1, 8, 8);
		g2.setFont(getFont());
		int x = (w - g2.getFontMetrics().stringWidth(label)) / 2;
		int y = (h + g2.getFontMetrics().getAscent() - g2.getFontMetrics().getDescent()) / 2;
		g2.setColor(glow ? Color.YELLOW : isEnabled() ? Color.WHITE : Color.LIGHT_GRAY);
		g2.drawString(label, x, y);
	}
}
