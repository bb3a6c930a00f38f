/*
 * Shows a fixed 300 by 125 dialog panel inside a DialogFrame with a background image, one wrapped
 * message and two buttons. Preferred and minimum size both report that same dimension, so a layout
 * keeps the panel at its set size. The OK button asks the lobby to show the board and then closes
 * the frame through windowClosing. The cancel button goes straight to windowClosing. When
 * Stage.loopGuard is zero, the OK path returns after showing the board and leaves the frame open.
 */
import com.playray.client.SPanel;
import com.playray.client.StringDraw;
import com.playray.colorgui.GlossyButton;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessageDialogPanel extends SPanel implements ActionListener
{
	private GameContext context;

	private DialogFrame frame;

	private GlossyButton okButton;

	private GlossyButton cancelButton;

	private static final String[] strings = new String[] {
			decodeString(toXorChars("S_gZ*Y_")), decodeString(toXorChars("R_u_.aNqQ?")),
			decodeString(toXorChars("R_u_.aYuG([V")), decodeString(toXorChars("R_u_.aU\u007f")) };

	protected MessageDialogPanel(GameContext context, DialogFrame frame)
	{
		this.context = context;

		this.frame = frame;

		setSize(300, 125);

		setBackground(MainApplet.blackColor);

		setForeground(DialogFrame.textColor);

		// The image is looked up by the first key in strings; the text colour comes from
		// DialogFrame.textColor, both here and in paintContent.
		setBackground(context.images.get(strings[0]));

		buildButtons();
	}

	@Override
	public Dimension getPreferredSize()
	{
		return getMinimumSize();
	}

	@Override
	public Dimension getMinimumSize()
	{
		return new Dimension(300, 125);
	}

	public void paintContent(Graphics2D g)
	{
		g.setColor(DialogFrame.textColor);

		// The text wraps within 270 pixels, starting 17 pixels from the left edge.
		StringDraw.drawStringWithMaxWidth(g, context.texts.get(strings[1]), 17, 25, -1, 270);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
		{
			context.lobby.showBoard();
			if (Stage.loopGuard == 0)
			{
				return;
			}
		}

		// Reached by the cancel button, by any other source, and by OK when loopGuard is non-zero;
		// windowClosing receives a null event.
		frame.windowClosing(null);
	}

	private void buildButtons()
	{
		// OK sits at the right (x 160) and cancel at the left (x 15); both are 125 by 25 on the
		// same row.
		okButton = new GlossyButton(context.texts.get(strings[3]), 3);

		okButton.setBounds(160, 88, 125, 25);

		okButton.addActionListener(this);

		add(okButton);

		cancelButton = new GlossyButton(context.texts.get(strings[2]), 3);

		cancelButton.setBounds(15, 88, 125, 25);

		cancelButton.addActionListener(this);

		add(cancelButton);
	}
	
	/**
	 * Only a single-character input is XORed here before decodeString; longer inputs are left
	 * unchanged.
	 */
	private static char[] toXorChars(String s)
	{
		char[] x = s.toCharArray();
		if (x.length < 2)
		{
			x[0] = (char) (x[0] ^ 75);
		}
		return x;
	}

	private static String decodeString(char[] character)
	{
		for (int i = 0, len = character.length; i < len; ++i)
		{
			// Each character is XORed with a key picked by its index modulo 5, so the five keys
			// repeat along the string.
			character[i] ^= (i % 5) == 0 ? 62 : (i % 5) == 1 ? 58 : (i % 5) == 2 ? 20
					: (i % 5) == 3 ? 41 : 75;
		}
		return new String(character).intern();
	}
}
