/*
 * Shows a fixed-size panel with a background image, a wrapped line of text and two buttons, and
 * passes button clicks to a Refreshable2 listener. The constructor looks up the image and both
 * button labels through keys in the strings table, which decodeString fills once when the class
 * loads. Clicks reach the listener as buyCredits or goBack, and only while the stage reports
 * itself active.
 */
import com.playray.client.SPanel;
import com.playray.client.StringDraw;
import com.playray.colorgui.GlossyButton;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ChoicePanel extends SPanel implements ActionListener
{
	private GameContext context;

	private Stage stage;

	private Refreshable2 listener;

	private GlossyButton buyCreditsButton;

	private GlossyButton backButton;

	private static final String[] strings = new String[] {
			decodeString(toXorChars("5<v\n_3")), decodeString(toXorChars("5<v\n_3\013m\006D\"")),
			decodeString(toXorChars("5<v\n_3\013{\002_=")), decodeString(toXorChars("5<v\n_3\013{\026E")) };

	public ChoicePanel(GameContext context, Stage stage,
			Refreshable2 listener)
	{
		this.context = context;

		this.stage = stage;

		this.listener = listener;

		setSize(230, 110);

		setBackground(context.images.get(strings[0]));

		buildButtons();
	}

	public void paintContent(Graphics2D g)
	{
		g.setFont(MainApplet.smallFont);

		g.setColor(GameView.white);

		StringDraw.drawStringWithMaxWidth(g, context.texts.get(strings[1]),
				10, 25, -1, 210);
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		// Clicks made while the stage is inactive are dropped, so a click reaches at most one
		// listener method, and only during an active stage.
		if (!stage.isActive())
		{
			return;
		}

		Object source = actionEvent.getSource();

		if (source == buyCreditsButton)
		{
			listener.buyCredits();
		} else if (source == backButton)
		{
			listener.goBack();
		}
	}

	/**
	 * The buy button sits at the left and the narrower back button at the right, both 25 pixels
	 * high on the same row near the panel's bottom edge.
	 */
	private void buildButtons()
	{
		buyCreditsButton = new GlossyButton(context.texts.get(strings[3]), 3);

		buyCreditsButton.setBounds(10, 77, 100, 25);

		buyCreditsButton.addActionListener(this);

		add(buyCreditsButton);

		backButton = new GlossyButton(context.texts.get(strings[2]), 4);

		backButton.setBounds(160, 77, 60, 25);

		backButton.addActionListener(this);

		add(backButton);
	}

	/**
	 * Only a single-character input is XORed here before decodeString runs; longer inputs pass
	 * through unchanged.
	 */
	private static char[] toXorChars(String s)
	{
		char[] x = s.toCharArray();
		if (x.length < 2)
		{
			x[0] = (char) (x[0] ^ 60);
		}
		return x;
	}

	private static String decodeString(char[] character)
	{
		for (int i = 0, len = character.length; i < len; ++i)
		{
			// Each character is XORed with one of five keys chosen by its index modulo 5, so the
			// keys repeat every five characters.
			character[i] ^= (i % 5) == 0 ? 86 : (i % 5) == 1 ? 84 : (i % 5) == 2 ? 25
					: (i % 5) == 3 ? 99 : 60;
		}
		return new String(character).intern();
	}
}
