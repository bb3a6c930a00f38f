// Stand-in for the publisher's progress bar; style 2 also writes the percentage on the bar
package com.playray.colorgui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

public class ProgressBar extends Canvas
{
	private final int style;
	private double progress;
	private Color borderColor = Color.WHITE;
	private Color barColor = Color.BLUE;

	public ProgressBar(int style)
	{
		this.style = style;
		setBackground(Color.BLACK);
	}

	public double getProgress()
	{
		return progress;
	}

	// progress from 0 to 1
	public void setProgress(double progress)
	{
		this.progress = progress;
		repaint();
	}

	public void setBorderColor(Color color)
	{
		borderColor = color;
	}

	public void setBackgroundColor(Color color)
	{
		setBackground(color);
	}

	public void setBarColor(Color color)
	{
		barColor = color;
	}

	public void update(Graphics g)
	{
		paint(g);
	}

	public void paint(Graphics g)
	{
		int w = getWidth(), h = getHeight();
		g.setColor(getBackground());
		g.fillRect(0, 0, w, h);
		g.setColor(barColor);
		g.fillRect(1, 1, (int) ((w - 2) * Math.min(1, progress)), h - 2);
		g.setColor(borderColor);
		g.drawRect(0, 0, w - 1, h - 1);

		if (style == 2)
		{
			String text = (int) (progress * 100) + "%";
			g.drawString(text, (w - g.getFontMetrics().stringWidth(text)) / 2, (h + g.getFontMetrics().getAscent()) / 2 - 1);
		}
	}
}
