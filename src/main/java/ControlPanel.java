/*
 * Shows four buttons for a running level. Clicks reach actionPerformed, which opens the options
 * frame, toggles pause on the stage, restarts the current level through the view and lobby, or
 * leaves for the board, asking first through a dialog when the stage requires it. showPauseButton
 * and showRestartButton swap which of those two is visible, updatePauseLabel refreshes the pause
 * caption, and hideAll closes both popups.
 */
import com.playray.client.SPanel;
import com.playray.colorgui.GlossyButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlPanel extends SPanel implements ActionListener
{
	private GameContext context;
	private GameView view;
	private Stage stage;
	private GlossyButton optionsButton;
	private GlossyButton pauseButton;
	private GlossyButton restartButton;
	private GlossyButton leaveButton;
	private MainFrame optionsFrame;
	private DialogFrame leaveConfirm;

	/**
	 * Decoded when the class loads: entries 0 to 3 are the button caption keys, and entries 4 to 7
	 * are pieces of the pause label key.
	 */
	private static final String[] encodedStrings = new String[] {
		xorToString(xorChars(">j \037~-j%/\u007f.")), xorToString(xorChars(">j \037}8\u007f:%")),
		xorToString(xorChars(">j \037c8m8!c)")), xorToString(xorChars(">j \037a<k?%N?j\"")),
		xorToString(xorChars("\002|8.")), xorToString(xorChars("/{?5|8")),
		xorToString(xorChars(">j \037")), xorToString(xorChars("-\u007f93t")) };

	protected ControlPanel(GameContext context, GameView view,
			Stage stage)
	{
		super(false);
		this.context = context;
		this.view = view;
		this.stage = stage;
		setSize(269, 34);
		// Runs after the fields are set because building the buttons reads context.texts.
		buildButtons();
	}

	public void actionPerformed(ActionEvent e)
	{
		// When the shared mode flag is 0, handling stops after the first matching button.
		int mode = Stage.mode;
		Object source = e.getSource();
		if (source == optionsButton) {
			showOptions();
			if (mode == 0)
				return;
		}
		if (source == pauseButton) {
			stage.togglePause();
			if (mode == 0)
				return;
		}
		if (source == restartButton) {
			view.finish(false);
			context.lobby.showLevel(view.getLevel());
			if (mode == 0)
				return;
		}
		if (source == leaveButton) {
			// Without a required confirmation the click goes straight to the board; with one, any
			// earlier dialog is disposed first.
			if (stage.needsLeaveConfirm()) {
				closeDialog();
				leaveConfirm = new DialogFrame(context, this);
				leaveConfirm.showCentered(context.applet);
				if (mode == 0)
					return;
			}
			context.lobby.showBoard();
		}
	}

	protected void showPauseButton()
	{
		restartButton.setVisible(false);
		pauseButton.setVisible(true);
	}

	protected void updatePauseLabel(boolean paused)
	{
		// The key joins piece 6, then piece 5 when paused or piece 7 otherwise, then piece 4.
		pauseButton.setLabel(context.texts.get(encodedStrings[6]
				+ (paused ? encodedStrings[5] : encodedStrings[7])
				+ encodedStrings[4]));
	}

	protected void showRestartButton()
	{
		pauseButton.setVisible(false);
		restartButton.setVisible(true);
	}

	protected void hideOptions()
	{
		optionsFrame.setVisible(false);
	}

	protected void closeDialog()
	{
		if (leaveConfirm != null) {
			leaveConfirm.dispose();
			leaveConfirm = null;
		}
	}

	protected void hideAll()
	{
		hideOptions();
		closeDialog();
	}

	private void buildButtons()
	{
		int width = 85;
		optionsButton = new GlossyButton(context.texts.get(encodedStrings[0]),
				8);
		optionsButton.setBounds(10, 5, width, 25);
		optionsButton.addActionListener(this);
		add(optionsButton);
		pauseButton = new GlossyButton(context.texts.get(encodedStrings[3]),
				8);
		// Pause and restart share bounds x=100, width 85, so only one is shown at a time.
		pauseButton.setBounds(10 + width + 5, 5, width, 25);
		pauseButton.addActionListener(this);
		pauseButton.setVisible(false);
		add(pauseButton);
		restartButton = new GlossyButton(context.texts.get(encodedStrings[2]),
				1);
		restartButton.setBounds(10 + width + 5, 5, width, 25);
		restartButton.addActionListener(this);
		restartButton.setVisible(false);
		add(restartButton);
		// Leave fills the rest of a 259-pixel row: 259 - 190 = 69 wide, placed at x=190.
		width = 259 - (10 + width + 5 + width + 5);
		leaveButton = new GlossyButton(context.texts.get(encodedStrings[1]),
				2);
		leaveButton.setBounds(259 - width, 5, width, 25);
		leaveButton.addActionListener(this);
		add(leaveButton);
		optionsFrame = new MainFrame(context, this);
	}

	private void showOptions()
	{
		optionsFrame.showCentered(context.applet);
	}

	private static char[] xorChars(String s)
	{
		char[] chars = s.toCharArray();
		// Strings shorter than two characters get an extra XOR with 17 on the first character.
		if (chars.length < 2)
			chars[0] ^= 17;
		return chars;
	}

	// Decodes the characters with a repeating five-value XOR key.
	private static String xorToString(char[] chars)
	{
		// Works in place on the array from xorChars, and the result is interned.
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
