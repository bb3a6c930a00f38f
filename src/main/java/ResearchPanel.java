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

	private static final int[] slotIds = {
		-1, -1, -1, -1, -1, 80, 100, 130, 150, 150
	};
	
	private static final int[] slotTimes = {
		-1, -1, -1, -1, -1, 20, 45, 50, 50, 75
	};
	
	private GameContext context;
	private GameView ui;
	private Stage journal;
	private ModePanel session;
	
	private int width;
	private int height;
	
	private IconButton[] buttons;
	private ProgressBar progressBar;
	private IconButton closeButton;
	
	private RandomFlag[] slotStates;
	private JitterCounter pending;
	private JitterCounter selected;
	private JitterCounter elapsed;
	private JitterCounter duration;
	private JitterCounter cost;
	private boolean stopRequested;
	
	private int hoverIndex;
	private String hoverText;
	private ColorFlash highlight;
	
	
	
	protected ResearchPanel(GameContext context, GameView ui, Stage journal,
			ModePanel session, int width, int height) {
		super();
		this.context = context;
		this.ui = ui;
		this.journal = journal;
		this.session = session;
		this.width = width;
		this.height = height;
		setSize(width, height);
		
		slotStates = new RandomFlag[10];
		for (int i = 0; i < 10; i++) {
			slotStates[i] = new RandomFlag(
					context.registry.getValue(3, i) < 0 ||
					context.registry.getValue(4, i) < 0);
		}
		
		pending = new JitterCounter(-1);
		selected = new JitterCounter(-1);
		elapsed = new JitterCounter();
		duration = new JitterCounter();
		cost = new JitterCounter();
		hoverIndex = -1;
		
		createButtons();
	}
	
	
	
	@Override
	public void addNotify() {
		super.addNotify();
		hoverIndex = -1;
		repaint();
	}
	
	public void paintContent(Graphics2D g) {
		g.setColor(GameView.white);
		if (selected.getValue() == -1) {
			g.setFont(MainApplet.smallFont);
			if (allSlotsReady()) {
				StringDraw.drawStringWithMaxWidth(g, context.texts.get(encodedStrings[2]),
						1, 30, -1, width - 2);
				return;
			} else {
				g.drawString(context.texts.get(encodedStrings[1]), 1, 22);
			}
			if (hoverIndex >= 0) {
				g.setFont(MainApplet.headingFont);
				g.drawString(context.texts.get(
						encodedStrings[5] + hoverIndex + encodedStrings[4]), 1, 110);
				g.setFont(MainApplet.smallFont);
				g.drawString(context.texts.get(
						encodedStrings[3], context.texts.getTime(slotTimes[hoverIndex])
						), 2, 157);
				if (!session.isAvailable(slotIds[hoverIndex])) {
					if (highlight != null) {
						g.setColor(highlight.getCurrentColor());
					} else {
						g.setColor(GameView.gold);
					}
				}
				g.drawString(context.texts.get(
						encodedStrings[6], slotIds[hoverIndex]
						), 2, 138);
			}
		} else {
			g.drawImage(context.images.separateImages(
					encodedStrings[7], 7, 10)[selected.getValue()][3], 0, 22, this);
			g.setFont(MainApplet.headingFont);
			g.drawString(context.texts.get(
					encodedStrings[5] + selected.getValue() + encodedStrings[4]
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
		for (int i = 5; i < 10; i++) {
			if (source == buttons[i]) {
				hoverIndex = i;
				repaint();
				return;
			}
		}
		if (source == closeButton) {
			hoverText = context.texts.get(encodedStrings[0], cost.getValue());
			repaint();
		}
	}



	public void mouseExited(MouseEvent e) {
		hoverIndex = -1;
		hoverText = null;
		repaint();
	}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}



	public void actionPerformed(ActionEvent e) {
		if (!session.canInteract()) {
			return;
		}
		Object source = e.getSource();
		for (int i = 5; i < 10; i++) {
			if (source == buttons[i]) {
				if (!session.isAvailable(context.registry.getValue(3, i))) {
					ui.playIllegalSound();
					highlight = new ColorFlash(this, Color.RED, GameView.gold);
					return;
				}
				ui.playIntro();
				pending.setValue(i);
				return;
			}
		}
		if (source == closeButton) {
			ui.playIntro();
			stopRequested = true;
		}
	}

	
	
	protected void reset() {
		selected.setValue(-1);
		for (int i = 5; i < 10; i++) {
			slotStates[i].setFlag(false);
		}
		refreshButtons();
	}
	
	protected void refreshButtons() {
		Image[][] imageSet = context.images.separateImages(encodedStrings[12], 10, 3);
		for (int i = 5; i < 10; i++) {
			buttons[i].setVisible(!slotStates[i].isFlagged());
			if (!session.isAvailable(slotIds[i])) {
				buttons[i].setImage(imageSet[1][i]);
			} else {
				buttons[i].setImage(imageSet[0][i]);
			}
		}
		repaint();
	}
	
	protected boolean isSlotSet(int index) {
		return slotStates[index].isFlagged();
	}
	
	protected int getSelected() {
		return selected.getValue();
	}
	
	
	
	public void updateUI(Object payload) {
		if (payload != null) {
			JitterCounter temp = (JitterCounter) payload;
			removeAll();
			stopRequested = false;
			selected.setValue(temp.getValue());
			elapsed.setValue(0);
			duration.setValue(context.registry.getValue(4, temp.getValue()) * 30);
			cost.setValue(context.registry.getValue(3, temp.getValue()) * 2 / 3);
			GameView.roundToFive(cost);
			progressBar.setProgress(0);
			add(progressBar);
			add(closeButton);
			pending.setValue(-1);
			ui.pause();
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
	
	protected double tick() {
		JitterCounter temp = pending.copy();
		if (temp.getValue() >= 0) {
			if (selected.getValue() == -1 && !slotStates[temp.getValue()].isFlagged() && session.isLocked(
					context.registry.getValue(3, temp.getValue()))) {
				callUpdateUI(temp);
				pending.setValue(-1); // taken now: the panel changes later, on the event thread
				journal.getLog().append('s').append(selected.getValue());
				return 0;
			}
			pending.setValue(-1);
			return -1;
		}
		if (selected.getValue() >= 0) {
			elapsed.increment();
			if (elapsed.getValue() >= duration.getValue()) {
				ui.playSound(encodedStrings[10]);
				journal.getLog().append('r').append(selected.getValue());
				slotStates[selected.getValue()].setFlag(true);
				journal.recordResearch(selected.getValue());
				selected.setValue(-1);
				callUpdateUI(null);
				session.resetPanels();
				if (allSlotsReady()) {
					ui.awardBadge(encodedStrings[9]);
				}
				return -1;
			} else if (stopRequested) {
				session.select(cost.getValue());
				selected.setValue(-1);
				callUpdateUI(null);
				return -1;
			} else {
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
		progressBar.setBounds(0, 85, width - 40 - 10, 20);
		progressBar.setBorderColor(Color.WHITE);
		progressBar.setBackgroundColor(Color.BLACK);
		progressBar.setBarColor(GameView.paleBlue);
		
		closeButton = new IconButton(context, context.images.get(encodedStrings[11]));
		closeButton.setLocation(width - 40, 65);
		closeButton.addMouseListener(this);
		closeButton.setActionListener(this);
	}
	
	
	private boolean allSlotsReady() {
		for (int i = 5; i < 10; i++) {
			if (!slotStates[i].isFlagged()) {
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
