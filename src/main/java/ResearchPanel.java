/*
 * Shows five research buttons (slots 5 to 9) and, while one research runs, a progress bar with a
 * stop button. A click only records the chosen slot in pending. tick, called repeatedly by the
 * game loop, then charges the cost and switches the panel through callUpdateUI, and after that
 * advances elapsed on each call until it reaches duration or a stop request refunds part of the
 * cost. updateUI with a counter builds the running view, and with null it restores the buttons.
 * The researched flags, researching and pending are read by painting, the mouse handlers and tick
 * alike.
 */
import com.playray.client.SPanel;
import com.playray.client.StringDraw;
import com.playray.colorgui.ProgressBar;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class ResearchPanel extends SPanel implements MouseListener, ActionListener {

	/**
	 * Indexed by slot; only entries 5 to 9 are read, for the hover cost text and for choosing
	 * button images by affordability.
	 */
	private static final int[] researchCosts = {
		-1, -1, -1, -1, -1, 80, 100, 130, 150, 150
	};
	
	/**
	 * Shown on hover through texts.getTime; the real run length comes from registry column 4.
	 */
	private static final int[] researchTimes = {
		-1, -1, -1, -1, -1, 20, 45, 50, 50, 75
	};
	
	private GameContext context;
	private GameView view;
	private Stage stage;
	private ModePanel modePanel;
	
	private int width;
	private int height;
	
	private IconButton[] buttons;
	private ProgressBar progressBar;
	private IconButton stopButton;
	
	private RandomFlag[] researched;
	/**
	 * Slot clicked but not yet started, -1 when none; actionPerformed writes it and tick consumes
	 * it.
	 */
	private JitterCounter pending;
	/**
	 * Slot now running, -1 when idle; paintContent picks its layout from this.
	 */
	private JitterCounter researching;
	private JitterCounter elapsed;
	/**
	 * Run length in ticks, set to registry column 4 times 30.
	 */
	private JitterCounter duration;
	/**
	 * Two thirds of the registry cost, passed through GameView.roundToFive; a cost of 150 gives
	 * 100 before rounding.
	 */
	private JitterCounter refund;
	/**
	 * Set by the stop button, acted on by the next tick, cleared when a new research starts.
	 */
	private boolean stopRequested;
	
	private int hoveredType;
	private String hoverText;
	private ColorFlash priceFlash;
	
	
	
	protected ResearchPanel(GameContext context, GameView view, Stage stage,
			ModePanel modePanel, int width, int height) {
		super();
		this.context = context;
		this.view = view;
		this.stage = stage;
		this.modePanel = modePanel;
		this.width = width;
		this.height = height;
		setSize(width, height);
		
		researched = new RandomFlag[10];
		// A slot starts out researched when either of its registry values in columns 3 or 4 is
		// negative.
		for (int i = 0; i < 10; i++) {
			researched[i] = new RandomFlag(
					context.registry.getValue(3, i) < 0 ||
					context.registry.getValue(4, i) < 0);
		}
		
		pending = new JitterCounter(-1);
		researching = new JitterCounter(-1);
		elapsed = new JitterCounter();
		duration = new JitterCounter();
		refund = new JitterCounter();
		hoveredType = -1;
		
		createButtons();
	}
	
	
	
	@Override
	public void addNotify() {
		super.addNotify();
		// Clears any hover left from before the panel was re-added, so no stale details are drawn.
		hoveredType = -1;
		repaint();
	}
	
	public void paintContent(Graphics2D g) {
		g.setColor(GameView.white);
		if (researching.getValue() == -1) {
			g.setFont(MainApplet.smallFont);
			if (allResearched()) {
				StringDraw.drawStringWithMaxWidth(g, context.texts.get(encodedStrings[2]),
						1, 30, -1, width - 2);
				return;
			} else {
				g.drawString(context.texts.get(encodedStrings[1]), 1, 22);
			}
			if (hoveredType >= 0) {
				g.setFont(MainApplet.headingFont);
				g.drawString(context.texts.get(
						encodedStrings[5] + hoveredType + encodedStrings[4]), 1, 110);
				g.setFont(MainApplet.smallFont);
				g.drawString(context.texts.get(
						encodedStrings[3], context.texts.getTime(researchTimes[hoveredType])
						), 2, 157);
				// An unaffordable cost is drawn in gold, or in the flash colour after a refused
				// click; otherwise it stays white.
				if (!modePanel.canAfford(researchCosts[hoveredType])) {
					if (priceFlash != null) {
						g.setColor(priceFlash.getCurrentColor());
					} else {
						g.setColor(GameView.gold);
					}
				}
				g.drawString(context.texts.get(
						encodedStrings[6], researchCosts[hoveredType]
						), 2, 138);
			}
		} else {
			// Icon sheet split 7 by 10; the row is the running slot and column 3 is drawn.
			g.drawImage(context.images.separateImages(
					encodedStrings[7], 7, 10)[researching.getValue()][3], 0, 22, this);
			g.setFont(MainApplet.headingFont);
			g.drawString(context.texts.get(
					encodedStrings[5] + researching.getValue() + encodedStrings[4]
					), 31, 45);
			g.setFont(MainApplet.smallFont);
			g.drawString(context.texts.get(encodedStrings[8]), 1, 78);
			if (hoverText != null) {
				g.drawString(hoverText, 1, height - 15);
			}
		}
	}



	public void mouseEntered(MouseEvent e) {
		Object source = e.getSource();
		// Only slots 5 to 9 carry this listener.
		for (int i = 5; i < 10; i++) {
			if (source == buttons[i]) {
				hoveredType = i;
				repaint();
				return;
			}
		}
		if (source == stopButton) {
			// Hovering the stop button shows the amount a stop would refund.
			hoverText = context.texts.get(encodedStrings[0], refund.getValue());
			repaint();
		}
	}



	public void mouseExited(MouseEvent e) {
		hoveredType = -1;
		hoverText = null;
		repaint();
	}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}



	public void actionPerformed(ActionEvent e) {
		// All clicks are ignored while the mode panel disallows interaction.
		if (!modePanel.canInteract()) {
			return;
		}
		Object source = e.getSource();
		for (int i = 5; i < 10; i++) {
			if (source == buttons[i]) {
				// Checks the registry cost; a refusal plays the illegal sound and starts the
				// red-to-gold price flash.
				if (!modePanel.canAfford(context.registry.getValue(3, i))) {
					view.playIllegalSound();
					priceFlash = new ColorFlash(this, Color.RED, GameView.gold);
					return;
				}
				view.playClickSound();
				// Only records the choice; the cost is charged later in tick.
				pending.setValue(i);
				return;
			}
		}
		if (source == stopButton) {
			view.playClickSound();
			stopRequested = true;
		}
	}

	
	
	/**
	 * Clears the running research and the flags of slots 5 to 9; pending is left as is.
	 */
	protected void reset() {
		researching.setValue(-1);
		for (int i = 5; i < 10; i++) {
			researched[i].setFlag(false);
		}
		refreshButtons();
	}
	
	protected void refreshButtons() {
		Image[][] imageSet = context.images.separateImages(encodedStrings[12], 10, 3);
		for (int i = 5; i < 10; i++) {
			// Researched slots are hidden; row 1 of the sheet marks unaffordable slots and row 0
			// affordable ones.
			buttons[i].setVisible(!researched[i].isFlagged());
			if (!modePanel.canAfford(researchCosts[i])) {
				buttons[i].setImage(imageSet[1][i]);
			} else {
				buttons[i].setImage(imageSet[0][i]);
			}
		}
		repaint();
	}
	
	protected boolean isResearched(int index) {
		return researched[index].isFlagged();
	}
	
	protected int getResearching() {
		return researching.getValue();
	}
	
	
	
	public void updateUI(Object payload) {
		if (payload != null) {
			// The payload holds the slot that tick has just paid for.
			JitterCounter type = (JitterCounter) payload;
			removeAll();
			stopRequested = false;
			researching.setValue(type.getValue());
			elapsed.setValue(0);
			duration.setValue(context.registry.getValue(4, type.getValue()) * 30);
			refund.setValue(context.registry.getValue(3, type.getValue()) * 2 / 3);
			GameView.roundToFive(refund);
			progressBar.setProgress(0);
			add(progressBar);
			add(stopButton);
			pending.setValue(-1);
			view.markResearchStarted();
			repaint();
			return;
		} else {
			removeAll();
			for (int i = 5; i < 10; i++) {
				add(buttons[i]);
			}
			repaint();
		}
	}
	
	/**
	 * Returns 0 when a research starts, the completed fraction while one runs, and -1 otherwise.
	 */
	protected double tick() {
		// Works on a copy so the slot being checked stays fixed even if a click overwrites pending
		// meanwhile.
		JitterCounter request = pending.copy();
		if (request.getValue() >= 0) {
			// Starts only when idle, the slot is not done and tryBuy succeeds; any other request
			// is dropped below.
			if (researching.getValue() == -1 && !researched[request.getValue()].isFlagged() && modePanel.tryBuy(
					context.registry.getValue(3, request.getValue()))) {
				callUpdateUI(request);
				pending.setValue(-1); // taken now: the panel changes later, on the event thread
				// The log records 's' plus the slot on start and 'r' plus the slot on completion.
				stage.getLog().append('s').append(researching.getValue());
				return 0;
			}
			pending.setValue(-1);
			return -1;
		}
		if (researching.getValue() >= 0) {
			elapsed.increment();
			// Completion is tested before the stop request, so a stop on the last tick completes
			// with no refund.
			if (elapsed.getValue() >= duration.getValue()) {
				view.playSound(encodedStrings[10]);
				stage.getLog().append('r').append(researching.getValue());
				researched[researching.getValue()].setFlag(true);
				stage.showResearchDone(researching.getValue());
				researching.setValue(-1);
				callUpdateUI(null);
				modePanel.refreshButtons();
				if (allResearched()) {
					view.awardBadge(encodedStrings[9]);
				}
				return -1;
			} else if (stopRequested) {
				// Refunds the precomputed amount and returns the panel to the button row.
				modePanel.refund(refund.getValue());
				researching.setValue(-1);
				callUpdateUI(null);
				return -1;
			} else {
				// For example, elapsed 300 of duration 600 gives 0.5.
				double complete = 1.0D * elapsed.getValue() / duration.getValue();
				progressBar.setProgress(complete);
				return complete;
			}
		}
		return -1;
	}
	
	
	
	private void createButtons() {
		Image[][] imageSet = context.images.separateImages(encodedStrings[12], 10, 3);
		buttons = new IconButton[10];
		// All ten buttons exist for indexing, but only slots 5 to 9 are placed, 45 pixels apart
		// from x=2, so slot 9 sits at x=182.
		for (int i = 0; i < 10; i++) {
			buttons[i] = new IconButton(context, imageSet[0][i]);
			if (i >= 5) {
				buttons[i].setLocation(2 + 45 * (i - 5), 35);
				buttons[i].addMouseListener(this);
				buttons[i].setActionListener(this);
				add(buttons[i]);
			}
		}
		
		progressBar = new ProgressBar(1);
		// Leaves room on the right for the stop button, which is 40 pixels in from the edge, plus
		// a 10-pixel gap.
		progressBar.setBounds(0, 85, width - 40 - 10, 20);
		progressBar.setBorderColor(Color.WHITE);
		progressBar.setBackgroundColor(Color.BLACK);
		progressBar.setBarColor(GameView.paleBlue);
		
		// The stop button is added to the panel only when a research starts.
		stopButton = new IconButton(context, context.images.get(encodedStrings[11]));
		stopButton.setLocation(width - 40, 65);
		stopButton.addMouseListener(this);
		stopButton.setActionListener(this);
	}
	
	
	private boolean allResearched() {
		for (int i = 5; i < 10; i++) {
			if (!researched[i].isFlagged()) {
				return false;
			}
		}
		return true;
	}
	
	private static final String[] encodedStrings = {
			decode(encode("c$h.dc\"s\024ve.k")), decode(encode("c$h.dc\"s\024qx5w.")), decode(encode("c$h.dc\"s\024a~/~\024d}-")),
			decode(encode("c$h.dc\"s\024qx,~")), decode(encode("N/z&`")), decode(encode("x5~&Z")),
			decode(encode("c$h.dc\"s\024f~2o")), decode(encode("e.l.wb")),
			decode(encode("c$h.dc\"s\024gd2b")), decode(encode("b\"r.ke(h?")),
			decode(encode("c$z/|")), decode(encode("r-t8`")), decode(encode("x\"t%v"))};
	
	private static char[] encode(String s) {
		char[] c = s.toCharArray();
		if (c.length < 2) {
			c[0] ^= 5;
		}
		return c;
	}

	// XORs each character with a five-value repeating key
	private static String decode(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
	        chars[i] ^= "\21\101\33\113\5".toCharArray()[i % 5];
	    }
	    return new String(chars).intern();
	}
}
