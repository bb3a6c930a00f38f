// Stand-in for the publisher's panel base class: an AWT panel that paints its background image, then its content
package com.playray.client;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.image.BufferedImage;

public class SPanel extends Panel
{
	private final boolean buffered;
	private BufferedImage buffer;
	private Image background;

	public SPanel()
	{
		this(true);
	}

	// Without the buffer, the panel paints straight onto the screen
	public SPanel(boolean buffered)
	{
		this.buffered = buffered;
		setLayout(null);
	}

	public void setBackground(Image image)
	{
		background = image;
		repaint();
	}

	public void paintContent(Graphics2D g)
	{
	}

	public void drawBackground(Graphics2D g)
	{
		if (background != null)
		{
			g.drawImage(background, 0, 0, this);
		}
	}

	// What the buffer holds now (mid paintContent) becomes the background image
	public void useCurrentBufferAsBackground()
	{
		BufferedImage copy = new BufferedImage(buffer.getWidth(), buffer.getHeight(), BufferedImage.TYPE_INT_RGB);
		copy.getGraphics().drawImage(buffer, 0, 0, null);
		background = copy;
	}

	public void updateUI(Object data)
	{
	}

	// Runs updateUI on the event thread
	public void callUpdateUI(final Object data)
	{
		EventQueue.invokeLater(() -> updateUI(data));
	}

	public void update(Graphics g)
	{
		paint(g);
	}

	public void paint(Graphics g)
	{
		int w = Math.max(1, getWidth());
		int h = Math.max(1, getHeight());

		if (buffered && (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h))
		{
			buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		}

		Graphics2D g2 = (Graphics2D) (buffered ? buffer.getGraphics() : g.create());
		g2.setColor(getBackground());
		g2.fillRect(0, 0, w, h);
		drawBackground(g2);
		g2.setColor(getForeground());
		g2.setFont(getFont());
		paintContent(g2);
		g2.dispose();

		if (buffered)
		{
			g.drawImage(buffer, 0, 0, this);
		}

		super.paint(g);
	}
}
