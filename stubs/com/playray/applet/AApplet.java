// Stand-in for the publisher's applet framework base class: runs the game's start-up steps and holds its content
package com.playray.applet;

import com.playray.client.ImageManager;
import com.playray.client.Parameters;
import com.playray.client.SoundManager;
import com.playray.client.TextManager;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

public abstract class AApplet extends Applet
{
	public Parameters param;
	public int sx = 760;
	public int sy = 520;
	private ImageManager images;
	private Image background;
	private int endState;

	public abstract void initApplet(Parameters parameters);

	public abstract void textsLoadedNotify(TextManager texts);

	public abstract void defineSounds(SoundManager sounds);

	public abstract void defineImages(ImageManager images, String imageSet);

	public abstract void createImages();

	public abstract void defineSecImages(ImageManager images, String imageSet);

	public abstract void connectToServer();

	public abstract void appletReady();

	public abstract void destroyApplet();

	public abstract boolean isDebug();

	public void init()
	{
		param = new Parameters(this);
		setLayout(null);
		setSize(sx, sy);
		initApplet(param);
		textsLoadedNotify(new TextManager());
		defineSounds(new SoundManager());
		images = new ImageManager();
		defineImages(images, "default");
		createImages();
		defineSecImages(images, "default");
		connectToServer();

		if (endState == 0)
		{
			appletReady();
		}
	}

	public void destroy()
	{
		destroyApplet();
	}

	// The game ends in this state: its content goes and the code is shown
	public void setEndState(int state)
	{
		endState = state;
		clearContent();
		repaint();
	}

	public int getEndState()
	{
		return endState;
	}

	public void setBackground(String name)
	{
		background = images.get(name);
		repaint();
	}

	public void clearContent()
	{
		removeAll();
	}

	public void addToContent(Component component)
	{
		add(component);
	}

	public void contentReady()
	{
		validate();
		repaint();
	}

	public void paint(Graphics g)
	{
		if (background != null)
		{
			g.drawImage(background, 0, 0, this);
		}

		if (endState != 0)
		{
			g.setColor(getForeground());
			g.drawString("End state " + endState, 20, sy / 2);
		}

		super.paint(g);
	}
}
