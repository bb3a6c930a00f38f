import com.playray.client.SPanel;
import com.playray.colorgui.GlossyButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlPanel extends SPanel implements ActionListener
{
	private GameContext context;
	private GameView playlist;
	private Stage controller;
	private GlossyButton playButton;
	private GlossyButton pauseButton;
	private GlossyButton resumeButton;
	private GlossyButton nextButton;
	private MainFrame infoPanel;
	private DialogFrame dialog;

	private static final String[] encodedStrings = new String[] {
		xorToString(xorChars(">j \037~-j%/\u007f.")), xorToString(xorChars(">j \037}8\u007f:%")),
		xorToString(xorChars(">j \037c8m8!c)")), xorToString(xorChars(">j \037a<k?%N?j\"")),
		xorToString(xorChars("\002|8.")), xorToString(xorChars("/{?5|8")),
		xorToString(xorChars(">j \037")), xorToString(xorChars("-\u007f93t")) };

	protected ControlPanel(GameContext context, GameView playlist,
			Stage controller)
	{
		super(false);
		this.context = context;
		this.playlist = playlist;
		this.controller = controller;
		setSize(269, 34);
		buildButtons();
	}

	public void actionPerformed(ActionEvent e)
	{
		// When the shared mode flag is 0, handling stops after the first matching button.
		int mode = Stage.mode;
		Object btn = e.getSource();
		if (btn == playButton) {
			refreshInfo();
			if (mode == 0)
				return;
		}
		if (btn == pauseButton) {
			controller.togglePause();
			if (mode == 0)
				return;
		}
		if (btn == resumeButton) {
			playlist.finish(false);
			context.lobby.showLevel(playlist.getLevel());
			if (mode == 0)
				return;
		}
		if (btn == nextButton) {
			if (controller.needsDialog()) {
				closeDialog();
				dialog = new DialogFrame(context, this);
				dialog.showCentered(context.applet);
				if (mode == 0)
					return;
			}
			context.lobby.refreshIfReady();
		}
	}

	protected void showPauseButton()
	{
		resumeButton.setVisible(false);
		pauseButton.setVisible(true);
	}

	protected void updateLabel(boolean paused)
	{
		pauseButton.setLabel(context.texts.get(encodedStrings[6]
				+ (paused ? encodedStrings[5] : encodedStrings[7])
				+ encodedStrings[4]));
	}

	protected void showResumeButton()
	{
		pauseButton.setVisible(false);
		resumeButton.setVisible(true);
	}

	protected void hideInfo()
	{
		infoPanel.setVisible(false);
	}

	protected void closeDialog()
	{
		if (dialog != null) {
			dialog.dispose();
			dialog = null;
		}
	}

	protected void hideAll()
	{
		hideInfo();
		closeDialog();
	}

	private void buildButtons()
	{
		int ww = 85;
		playButton = new GlossyButton(context.texts.get(encodedStrings[0]),
				8);
		playButton.setBounds(10, 5, ww, 25);
		playButton.addActionListener(this);
		add(playButton);
		ww = 85;
		pauseButton = new GlossyButton(context.texts.get(encodedStrings[3]),
				8);
		pauseButton.setBounds(10 + ww + 5, 5, ww, 25);
		pauseButton.addActionListener(this);
		pauseButton.setVisible(false);
		add(pauseButton);
		resumeButton = new GlossyButton(context.texts.get(encodedStrings[2]),
				1);
		resumeButton.setBounds(10 + ww + 5, 5, ww, 25);
		resumeButton.addActionListener(this);
		resumeButton.setVisible(false);
		add(resumeButton);
		ww = 259 - (10 + ww + 5 + ww + 5);
		nextButton = new GlossyButton(context.texts.get(encodedStrings[1]),
				2);
		nextButton.setBounds(259 - ww, 5, ww, 25);
		nextButton.addActionListener(this);
		add(nextButton);
		infoPanel = new MainFrame(context, this);
	}

	private void refreshInfo()
	{
		infoPanel.showCentered(context.applet);
	}

	private static char[] xorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 17;
		return chars;
	}

	// Decodes the characters with a repeating five-value XOR key.
	private static String xorToString(char[] chars)
	{
		char[] temp = chars;
		for (int i = 0, length = temp.length; i < length; i++)
			temp[i] ^= ( 
					(i % 5) == 0 ? 93 : 
					(i % 5) == 1 ? 30 : 
					(i % 5) == 2 ? 76 : 
					(i % 5) == 3 ? 64 : 17 );
		return new String(temp).intern();
	}
}
