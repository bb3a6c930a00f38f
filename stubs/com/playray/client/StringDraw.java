// Stand-in for the publisher's text drawing helpers; align -1 left, 0 centre, 1 right of x
package com.playray.client;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class StringDraw
{
	// Returns the width of the text
	public static int drawString(Graphics g, String text, int x, int y, int align)
	{
		int width = g.getFontMetrics().stringWidth(text);
		g.drawString(text, x - (align + 1) * width / 2, y);
		return width;
	}

	public static void drawOutlinedString(Graphics g, Color outline, String text, int x, int y, int align)
	{
		Color color = g.getColor();
		g.setColor(outline);

		for (int i = 0; i < 9; ++i)
		{
			drawString(g, text, x + i % 3 - 1, y + i / 3 - 1, align);
		}

		g.setColor(color);
		drawString(g, text, x, y, align);
	}

	// Breaks the text into lines no wider than maxWidth at spaces and at \n
	public static void drawStringWithMaxWidth(Graphics g, String text, int x, int y, int align, int maxWidth)
	{
		FontMetrics metrics = g.getFontMetrics();

		for (String paragraph : text.split("\n"))
		{
			String line = "";

			for (String word : paragraph.split(" "))
			{
				if (!line.isEmpty() && metrics.stringWidth(line + " " + word) > maxWidth)
				{
					drawString(g, line, x, y, align);
					y += metrics.getHeight();
					line = word;
				}
				else
				{
					line = line.isEmpty() ? word : line + " " + word;
				}
			}

			drawString(g, line, x, y, align);
			y += metrics.getHeight();
		}
	}
}
