import java.awt.AlphaComposite;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

import javax.swing.JComponent;

// A 40x40 image button that lights up while the mouse is over it
public class IconButton extends JComponent implements MouseListener {
	
	private Image image;
	private int[] pixels;
	private int glow;
	private boolean hover;
	private UpdateThread animator;
	private ActionListener listener;
	
	
	public IconButton(GameContext context, Image image) {
		setSize(40, 40);
		setImage(image);
		addMouseListener(this);
	}
	
	
	// Returns the w x h pixels of the image, one ARGB value each
	protected static int[] grabPixels(Image image, int w, int h) {
		int[] pixels = new int[w * h];
		try {
			new PixelGrabber(image, 0, 0, w, h, pixels, 0, w).grabPixels();
		} catch (InterruptedException e) {
		}
		return pixels;
	}
	
	
	public void setImage(Image image) {
		this.image = image;
		pixels = grabPixels(image, 40, 40);
		repaint();
	}
	
	
	public void setActionListener(ActionListener listener) {
		this.listener = listener;
	}
	
	
	// The image to draw and its pixels
	protected Object[] getDrawData() {
		return new Object[] {image, pixels};
	}
	
	
	// Called by the animator: the glow fades in while the mouse is over the button and out after
	protected synchronized void update() {
		int oldGlow = glow;
		glow = Math.max(0, Math.min(10, glow + (hover ? 2 : -1)));
		if (glow != oldGlow) repaint();
		if (glow == 0 && !hover) {
			animator.stop();
			animator = null;
		}
	}
	
	
	public void paint(Graphics g) {
		Object[] data = getDrawData();
		Image img = (Image) data[0];
		if (!isEnabled()) {
			((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		} else if (glow > 0) {
			int[] source = (int[]) data[1];
			BufferedImage lit = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
			for (int i = 0; i < 1600; i++) {
				int pixel = source[i];
				for (int shift = 0; shift < 24; shift += 8) {
					int channel = (pixel >> shift) & 255;
					pixel += (255 - channel) * glow / 25 << shift;
				}
				lit.setRGB(i % 40, i / 40, pixel);
			}
			img = lit;
		}
		g.drawImage(img, 0, 0, this);
	}
	
	
	// Repaints through the panel, so that its background shows behind the image
	public void repaint(long time, int x, int y, int w, int h) {
		Container parent = getParent();
		if (parent != null) parent.repaint(time, getX() + x, getY() + y, w, h);
	}
	
	
	public synchronized void mouseEntered(MouseEvent e) {
		hover = true;
		if (animator == null) animator = new UpdateThread(this, this);
	}
	
	
	public synchronized void mouseExited(MouseEvent e) {
		hover = false;
	}
	
	
	public void mouseReleased(MouseEvent e) {
		if (isEnabled() && contains(e.getPoint())) {
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
		}
	}
	
	
	public void mousePressed(MouseEvent e) {
	}
	
	
	public void mouseClicked(MouseEvent e) {
	}
}
