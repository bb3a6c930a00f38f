import com.playray.client.SPanel;

public class MainPanel extends SPanel {
	
	private static final String[] strings = {
		decodeString(toChars("\002\fKR\036")), decodeString(toChars("\f\b^\\\025\034\006HY\026")), };
	
	private GameContext app;
	private BoardPanel map;
	private GameView currentView;

	protected MainPanel(GameContext app) {
		super(false);
		this.app = app;
		setSize(app.width, app.height);
		app.scores = new ProgressTracker(app);
		setBackground(app.images.get(strings[1]));
		
		map = new BoardPanel(app);
		map.setLocation(0, 0);
	}

	public void updateUI(Object message) {
		if (message == null) {
			removeAll();
			clearCurrentView();
			saveUserData();
			add(map);
			app.scores.setBoard(map);
			map.refreshAll();
			if (!MainApplet.flagOnce) return;
		}
		int level = ((Integer) message).intValue();
		app.scores.setBoard(null);
		app.scores.load(level);
		removeAll();
		map.refreshStatus();
		saveUserData();
		clearCurrentView();
		currentView = new GameView(app, level);
		currentView.setLocation(0, 0);
		app.client.gameStarted();
		add(currentView);
		currentView.start();
	}

	public void refreshIfReady() {
		if (!app.applet.gate.isFlagged()) return;
		callUpdateUI(null);
	}

	public void showLevel(int level) {
		callUpdateUI(new Integer(level));
	}

	public void resetView() {
		app.scores.setBoard(null);
		map.refreshStatus();
		clearCurrentView();
		saveUserData();
		app.scores.reset();
		app.applet.leaveGame();
	}

	public boolean isScoreBetter(int level, int score) {
		try {
			String[] levelData = app.scores.getRow(level, 0);
			return (score > Integer.parseInt(levelData[2]));
		} catch (Exception ex) {
		}
		return false;
	}

	public boolean isPersonalScoreBetter(int level, int score) {
		try {
			String clientData = app.client.getPersonalScore(strings[0] + level).getClientData();
			int comma1 = clientData.indexOf(44);
			int comma2 = clientData.indexOf(44, comma1 + 1);
			return (score > Integer.parseInt(clientData.substring(comma1 + 1, comma2)));
		} catch (Exception ex) {
		}
		return false;
	}

	protected void pause() {
		app.scores.pause();
		map.refreshStatus();
		clearCurrentView();
	}

	private void clearCurrentView() {
		if (currentView == null) return;
		currentView.dispose();
		currentView = null;
	}

	private void saveUserData() {
		if (!app.client.isRegistered()) return;
		String data = app.settings.diffSave();
		if (data == null) return;
		app.client.setUserData(data);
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
