/*
 * Holds either the level board or a running GameView and swaps between them through updateUI(). A
 * null message shows the board, while an Integer starts that level. Each swap disposes of the
 * outgoing view and saves changed settings for registered users. context.scores stays pointed at
 * the board only while the board is shown.
 */
import com.playray.client.SPanel;

public class MainPanel extends SPanel {
	
	private static final String[] strings = {
		decodeString(toChars("\002\fKR\036")), decodeString(toChars("\f\b^\\\025\034\006HY\026")), };
	
	private GameContext context;
	private BoardPanel board;
	private GameView currentView;

	protected MainPanel(GameContext context) {
		super(false);
		this.context = context;
		setSize(context.width, context.height);
		// context.scores is replaced here, before the BoardPanel is built from the same context.
		context.scores = new ProgressTracker(context);
		setBackground(context.images.get(strings[1]));
		
		board = new BoardPanel(context);
		board.setLocation(0, 0);
	}

	public void updateUI(Object message) {
		if (message == null) {
			removeAll();
			clearCurrentView();
			saveUserData();
			add(board);
			context.scores.setBoard(board);
			board.startAnimations();
			if (!MainApplet.flagOnce) return;
		}
		int level = ((Integer) message).intValue();
		// On the level path, scores are detached from the board and loaded for the level before
		// the old view is disposed. The new GameView is then built, announced to the client, added
		// and started.
		context.scores.setBoard(null);
		context.scores.load(level);
		removeAll();
		board.stopAnimations();
		saveUserData();
		clearCurrentView();
		currentView = new GameView(context, level);
		currentView.setLocation(0, 0);
		context.client.gameStarted();
		add(currentView);
		currentView.start();
	}

	public void showBoard() {
		// The board is shown only while the applet's gate flag is set; otherwise the call does
		// nothing.
		if (!context.applet.gate.isFlagged()) return;
		callUpdateUI(null);
	}

	public void showLevel(int level) {
		callUpdateUI(new Integer(level));
	}

	public void leaveGame() {
		context.scores.setBoard(null);
		board.stopAnimations();
		clearCurrentView();
		saveUserData();
		context.scores.stopAfterSending();
		context.applet.leaveGame();
	}

	public boolean isScoreBetter(int level, int score) {
		try {
			String[] topRow = context.scores.getRow(level, 0);
			// Column 2 of the first row is taken as the best score. A missing row or an unparsable
			// value gives false.
			return (score > Integer.parseInt(topRow[2]));
		} catch (Exception ex) {
		}
		return false;
	}

	public boolean isPersonalScoreBetter(int level, int score) {
		try {
			String clientData = context.client.getPersonalScore(strings[0] + level).getClientData();
			// 44 is the comma character. The number between the first and second comma is
			// compared, so "x,1200,y" is compared against 1200. A missing comma makes substring
			// throw, which also gives false.
			int comma1 = clientData.indexOf(44);
			int comma2 = clientData.indexOf(44, comma1 + 1);
			return (score > Integer.parseInt(clientData.substring(comma1 + 1, comma2)));
		} catch (Exception ex) {
		}
		return false;
	}

	protected void shutDown() {
		context.scores.stopNow();
		board.stopAnimations();
		clearCurrentView();
	}

	private void clearCurrentView() {
		if (currentView == null) return;
		currentView.dispose();
		currentView = null;
	}

	private void saveUserData() {
		if (!context.client.isRegistered()) return;
		// A null result skips the upload.
		String data = context.settings.serializeIfChanged();
		if (data == null) return;
		context.client.setUserData(data);
	}
	
	// Decodes an obfuscated string constant
	private static char[] toChars(String str) {
		char[] array = str.toCharArray();
		if (array.length < 2) {
			array[0] ^= 'r';
		}
		return array;
	}
	
	private static String decodeString(char[] array) {
		for (int i = 0, len = array.length; i < len; i++) {
			int mask;
			switch (i % 5) {
			case 0 :
				mask = 'n';
				break;
			case 1 :
				mask = 'i';
				break;
			case 2 :
				mask = '=';
				break;
			case 3 :
				mask = '7';
				break;
			default :
				mask = ('r');
			}
			array[i] ^= mask;
		}
		return new String(array).intern();
	}
}
