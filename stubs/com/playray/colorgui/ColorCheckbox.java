// Stand-in for the publisher's check box: a box and a label in the foreground colour
package com.playray.colorgui;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ColorCheckbox extends Canvas implements ItemSelectable
{
	private final String label;
	private boolean state;
	private ItemListener listener;

	public ColorCheckbox(String label)
	{
		this.label = label;
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				setState(!state);

				if (listener != null)
				{
					listener.itemStateChanged(new ItemEvent(ColorCheckbox.this, ItemEvent.ITEM_STATE_CHANGED, ColorCheckbox.this.label,
							state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
				}
			}
		});
	}

	public boolean getState()
	{
		return state;
	}

	public void setState(boolean state)
	{
		this.state = state;
		repaint();
	}

	public void addItemListener(ItemListener l)
	{
		listener = AWTEventMulticaster.add(listener, l);
	}

	public void removeItemListener(ItemListener l)
	{
		listener = AWTEventMulticaster.remove(listener, l);
	}

	public Object[] getSelectedObjects()
	{
		return state ? new Object[] { label } : null;
	}

	public void paint(Graphics g)
	{
		int s = getHeight() - 6;
		g.setColor(getForeground());
		g.drawRect(2, 3, s, s);

		if (state)
		{
			g.fillRect(5, 6, s - 5, s - 5);
		}

		g.drawString(label, s + 8, (getHeight() + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
	}
}
