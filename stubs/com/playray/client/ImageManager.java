// Stand-in for the publisher's image manager: named images from images/ on the class path, cut into frames on request
package com.playray.client;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ImageManager
{
	private final Map<String, BufferedImage> images = new HashMap<String, BufferedImage>();
	private final Map<String, Image[][]> frames = new HashMap<String, Image[][]>();

	public void defineImage(String name)
	{
		defineImage(name, name + ".png");
	}

	// A missing or unreadable file gives a transparent 1x1 image, so that the game still runs
	public void defineImage(String name, String file)
	{
		BufferedImage image = null;

		try
		{
			URL url = ImageManager.class.getResource("/images/" + file);
			image = url == null ? null : ImageIO.read(url);
		}
		catch (Exception e)
		{
		}

		images.put(name, image != null ? image : new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
	}

	public void unDefineImage(String name)
	{
		images.remove(name);
	}

	public Image get(String name)
	{
		return images.get(name);
	}

	public Image[] separateImages(String name, int count)
	{
		return separateImages(name, count, 1)[0];
	}

	// Cuts the image into a grid of rows x cols equal cells: result[row][col]
	public Image[][] separateImages(String name, int cols, int rows)
	{
		String key = name + "/" + cols + "x" + rows;
		Image[][] result = frames.get(key);

		if (result == null)
		{
			BufferedImage image = images.get(name);
			int w = image == null ? 1 : Math.max(1, image.getWidth() / cols);
			int h = image == null ? 1 : Math.max(1, image.getHeight() / rows);
			result = new Image[rows][cols];

			for (int row = 0; row < rows; ++row)
			{
				for (int col = 0; col < cols; ++col)
				{
					result[row][col] = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
					Graphics g = result[row][col].getGraphics();
					g.drawImage(image, -col * w, -row * h, null);
					g.dispose();
				}
			}

			frames.put(key, result);
		}

		return result;
	}
}
