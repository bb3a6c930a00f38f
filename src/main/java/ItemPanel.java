/*
 * Shows the details and controls for the piece selected in tabPanel: its icon, name and status
 * text, progress bars, and buttons to rush, cancel or sell it. updateUI() rebuilds the child
 * components for the piece's phase, and paintContent() draws text that depends on the same phase.
 * actionPerformed() turns button presses into stage changes or rush purchases through the
 * PurchaseQueue. A rush can first pass through a ConfirmPanel or ChoicePanel overlay, which calls
 * back into confirmed(), cancelled(), buyCredits() or goBack().
 */
import com.playray.client.SPanel;
import com.playray.client.StringDraw;
import com.playray.colorgui.ProgressBar;
import com.playray.credit.Product;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class ItemPanel extends SPanel implements MouseListener, ActionListener, Refreshable, Refreshable2 {
	
	private static final String[] strings = {
		decodeString(toChars("Sy\006\002nYl\r\fTV")), decodeString(toChars("Sy\006\002nI}\006\nUO}")), decodeString(toChars("Sy\006\002nIh\017\003")), decodeString(toChars("ed\r\t^")), decodeString(toChars("Sy\006\002nM\u007f\006\fZ_i")), decodeString(toChars("Sy\006\002nUk\005")), decodeString(toChars("Nb\024\nCI")), decodeString(toChars("ec\002\002T")), decodeString(toChars("Sy\006\002nJa\002\fT")), decodeString(toChars("Sy\006\002nMl\n\033n")),
		decodeString(toChars("Sy\006\002nXx\n\003USc\004")), decodeString(toChars("Sy\006\002nHh\002\013H")), decodeString(toChars("Sy\006\002n")), decodeString(toChars("I}\006\nUO}")), decodeString(toChars("Ya\f\034T")), decodeString(toChars("I}\006\nUO}")), };
	
	/**
	 * Per piece type, whether phase 2 shows reloadBar and the fill-based status text. It is
	 * indexed by piece.getType(), so types must be below ten.
	 */
	private static final boolean[] hasReloadBar = { true, true, true, true, false, false, true, false, true, true, };
	/**
	 * Text-key suffix used with strings[9] while a piece's fill is below 1.0. The null entries sit
	 * only at types whose hasReloadBar entry is false, so paintContent() never reads them.
	 */
	private static final String[] typeSuffixes = { decodeString(toChars("Hh\017\000P^")), decodeString(toChars("Hh\017\000P^")), decodeString(toChars("Hh\017\000P^")), decodeString(toChars("Ye\002\035V_")), null, null, decodeString(toChars("Hh\017\000P^")), null, decodeString(toChars("Ye\002\035V_")), decodeString(toChars("Ye\002\035V_")), };
	
	private GameContext context;
	private GameView view;
	private Stage stage;
	private TabPanel tabPanel;
	private PurchaseQueue purchaseQueue;
	
	/**
	 * Product bought for a rush. If it is null, updateRushButton() returns false and the rush
	 * button is never added.
	 */
	private Product rushProduct;
	private int width, height;
	
	private StatefulButton rushButton;
	private IconButton cancelButton;
	private IconButton sellButton;
	
	private ProgressBar buildBar;
	private ProgressBar reloadBar;
	
	/**
	 * While either overlay is set, paintContent() draws nothing of its own, so only the overlay is
	 * shown.
	 */
	private ConfirmPanel confirmPanel;
	private ChoicePanel creditOffer;
	private String hoverText;

	protected ItemPanel(GameContext context, PurchaseQueue purchaseQueue, GameView view, Stage stage, TabPanel tabPanel, int width, int height) {
		this.context = context;
		this.purchaseQueue = purchaseQueue;
		this.view = view;
		this.stage = stage;
		this.tabPanel = tabPanel;
		this.width = width;
		this.height = height;
		setSize(width, height);
		
		rushProduct = context.client.getProduct(strings[15]);
		
		buildControls();
	}

	/**
	 * data must be an Object[] holding the piece and its phase as an Integer, as built by
	 * showItem(). With TabPanel.bypassFlag clear, only the first matching phase branch adds
	 * controls. When the flag is set, the breaks are skipped and each later phase check is also
	 * tested.
	 */
	public void updateUI(Object data) {
		boolean bypass = TabPanel.bypassFlag;
		Object[] args = (Object[]) data;
		Piece piece = (Piece) args[0];
		int phase = ((Integer) args[1]).intValue();
		// Clearing children and overlays here drops any open ConfirmPanel or ChoicePanel whenever
		// the view is rebuilt.
		removeAll();
		confirmPanel = null;
		creditOffer = null;
		controls: {
			if (phase == 1) {
				add(buildBar);
				// The rush button is added only when updateRushButton() reports a product and no
				// failed purchase.
				if (updateRushButton()) add(rushButton);
				add(cancelButton);
				if (!bypass) break controls;
			}
			if (phase == 2) {
				if (hasReloadBar[piece.getType()]) add(reloadBar);
				add(sellButton);
				if (!bypass) break controls;
			}
			if (phase == 4) { add(sellButton);
			}
		}
		repaint();
		// In debug mode, each rebuild flips TabPanel.bypassFlag, which every phase check in this
		// class reads.
		if (GameContext.debugMode) TabPanel.bypassFlag = !bypass;
	}

	public void paintContent(Graphics2D g) {
		boolean bypass = TabPanel.bypassFlag;
		Piece piece = tabPanel.getSelected();
		if (piece == null) return;
		if (confirmPanel != null) return;
		if (creditOffer != null) return;
		// The icon sheet is split 7 by 10 and indexed first by type, then by sprite index.
		g.drawImage(context.images.separateImages(strings[6], 7, 10)[piece.getType()][piece.getSpriteIndex()], 0, 0, this);
		
		g.setColor(GameView.white);
		g.setFont(MainApplet.headingFont);
		// Text keys are built from a shared prefix, the type number and a suffix, so each piece
		// type needs its own entries in context.texts.
		g.drawString(context.texts.get(strings[12] + piece.getType() + strings[7]), 31, 23);
		int phase = piece.getPhase();
		if (phase == 0) {
			g.setFont(MainApplet.tinyFont);
			StringDraw.drawStringWithMaxWidth(g, context.texts.get(strings[12] + piece.getType() + strings[3]), 1, 52, -1, width - 2);
			StringDraw.drawStringWithMaxWidth(g, context.texts.get(strings[8]), 1, 99, -1, width - 2);
			if (!bypass) return;
		}
		status: {
			if (phase == 4) {
				g.setFont(MainApplet.tinyFont);
				// The text width leaves 45 pixels on the right, room for the sell button at width
				// - 40.
				StringDraw.drawStringWithMaxWidth(g, context.texts.get(strings[4]), 1, 55, -1, width - 2 - 40 - 5);
				if (!bypass) break status;
			}
			g.setFont(MainApplet.smallFont);
			if (phase == 1) {
				g.drawString(context.texts.get(strings[10]), 1, 53);
				if (!bypass) break status;
			}
			if (phase == 2) {
				if (hasReloadBar[piece.getType()]) {
					if (piece.isSwitchedOn()) {
						// Once fill reaches exactly 1.0, the status line switches from the
						// fill-dependent text to strings[11]. updateBars() repaints at that
						// crossing.
						if (piece.getFill() < 1.0) {
							g.drawString(context.texts.get(strings[9] + typeSuffixes[piece.getType()]), 1, 55);
							if (!bypass) break status;
						}
						g.drawString(context.texts.get(strings[11]), 1, 55);
						if (bypass) g.drawString(context.texts.get(strings[5]), 1, 55);
					}
					else {
						g.drawString(context.texts.get(strings[5]), 1, 55);
					}
				}
			}
		}
		// hoverText is set by mouseEntered() and cleared by mouseExited(), showItem() and
		// clearOverlays().
		if (hoverText != null) { g.drawString(hoverText, 1, height - 7); }
	}

	public void mouseEntered(MouseEvent e) {
		boolean bypass = TabPanel.bypassFlag;
		Piece piece = tabPanel.getSelected();
		if (piece == null) return;
		Object src = e.getSource();
		if (src == rushButton) {
			// The quantity 3 shown here matches the limit that rushIfAllowed() passes to the
			// PurchaseQueue.
			hoverText = context.texts.getWithQuantity(strings[1], new String[] { "3" }, 3);
			if (!bypass) {
				repaint();
				return;
			}
		}
		if (src == cancelButton) {
			hoverText = context.texts.get(strings[0], piece.getPendingRefund());
			if (!bypass) {
				repaint();
				return;
			}
		}
		if (src == sellButton) { hoverText = context.texts.get(strings[2], piece.getSellValue()); }
		repaint();
	}

	public void mouseExited(MouseEvent e) {
		hoverText = null;
		repaint();
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void actionPerformed(ActionEvent e) {
		boolean bypass = TabPanel.bypassFlag;
		// Presses are ignored while the stage is inactive or nothing is selected.
		if (!stage.isActive()) return;
		Piece piece = tabPanel.getSelected();
		if (piece == null) return;
		Object src = e.getSource();
		int phase = piece.getPhase();
		if (phase == 1) {
			if (src == rushButton) {
				// Rush button states come from updateRushButton(). State 5 buys or asks to
				// confirm, state 4 offers credits through a ChoicePanel, and any other state only
				// plays the illegal sound.
				int state = rushButton.getState();
				buyState: {
					if (state == 5) {
						view.playClickSound();
						// Once "don't ask again" was ticked in the confirm dialog, the purchase is made directly
						if (context.settings.skipPurchaseConfirm) {
							rushIfAllowed(piece);
							if (!bypass) break buyState;
						}
						// The dialog shows the product price. It reports back through confirmed()
						// or cancelled(), and paintContent() stays blank while it is open.
						confirmPanel = new ConfirmPanel(context, stage, this, rushProduct.getProductPrice());
						confirmPanel.setLocation(width / 2 - 115, height / 2 - 55);
						removeAll();
						add(confirmPanel);
						repaint();
						if (!bypass) break buyState;
					}
					if (state == 4) {
						creditOffer = new ChoicePanel(context, stage, this);
						creditOffer.setLocation(width / 2 - 115, height / 2 - 55);
						removeAll();
						add(creditOffer);
						repaint();
						if (bypass) view.playIllegalSound();
					}
					else {
						view.playIllegalSound();
					}
				}
				if (!bypass) return;
			}
			if (src != cancelButton) return;
			view.playClickSound();
			// Cancel and sell take the same path: the piece is removed from the stage and the
			// selection is cleared, so later events find nothing selected.
			stage.removePiece(piece);
			tabPanel.setSelected(null);
			if (!bypass) return;
		}
		if ((phase == 2) || (phase == 4)) if (src == sellButton) {
			view.playClickSound();
			stage.removePiece(piece);
			tabPanel.setSelected(null);
		}
	}

	/**
	 * Called from the confirm dialog. The selection is read again, and nothing is bought if it is
	 * empty.
	 */
	public void confirmed() {
		clearOverlays();
		Piece piece = tabPanel.getSelected();
		if (piece == null) return;
		rushIfAllowed(piece);
	}

	public void cancelled() {
		clearOverlays();
		repaint();
	}

	public void buyCredits() {
		context.applet.showCreditPurchase();
	}

	public void goBack() {
		clearOverlays();
	}

	/**
	 * Called with the selected piece. In phase 1, only buildBar is updated.
	 */
	protected void updateBars(Piece piece, int phase) {
		if (phase == 1) {
			buildBar.setProgress(piece.getFill());
			if (!TabPanel.bypassFlag) return;
		}
		if ((phase == 2) && (hasReloadBar[piece.getType()])) {
			double oldFill = reloadBar.getProgress();
			double newFill = piece.getFill();
			if (newFill != oldFill) {
				reloadBar.setProgress(newFill);
				// A full repaint happens only when fill crosses 1.0 in either direction, because
				// that is when the status text changes. Other changes only update the bar's
				// progress.
				if (((oldFill < 1.0) && (newFill == 1.0)) || ((oldFill == 1.0) && (newFill < 1.0))) { repaint();
				}
			}
		}
	}

	protected void showItem(Piece piece, int phase) {
		hoverText = null;
		callUpdateUI(new Object[] { piece, Integer.valueOf(phase) });
	}

	/**
	 * Nulling both overlays lets paintContent() draw again. Only cancelled() repaints afterwards.
	 */
	protected void clearOverlays() {
		hoverText = null;
		confirmPanel = null;
		creditOffer = null;
		tabPanel.resetState();
	}

	private void buildControls() {
		// With width 300, the bars are 205 wide, the rush button sits at x 210, and cancel or sell
		// sits at x 260.
		buildBar = createBar(2, 0, 64, width - 40 - 10 - 40 - 5, 20);
		
		rushButton = new StatefulButton(context, context.images.get(strings[13]));
		updateRushButton();
		rushButton.setLocation(width - 40 - 10 - 40, 45);
		rushButton.addMouseListener(this);
		rushButton.setActionListener(this);
		
		cancelButton = new IconButton(context, context.images.get(strings[14]));
		cancelButton.setLocation(width - 40, 45);
		cancelButton.addMouseListener(this);
		cancelButton.setActionListener(this);
		
		reloadBar = createBar(1, 0, 66, width - 40 - 10 - 40 - 5, 15);
		
		// Sell reuses cancel's image and location. updateUI() adds only one of them per phase
		// unless bypassFlag is set.
		sellButton = new IconButton(context, context.images.get(strings[14]));
		sellButton.setLocation(width - 40, 45);
		sellButton.addMouseListener(this);
		sellButton.setActionListener(this);
	}
	
	private ProgressBar createBar(int style, int x, int y, int w, int h) {
		ProgressBar bar = new ProgressBar(style);
		bar.setBounds(x, y, w, h);
		bar.setBorderColor(Color.WHITE);
		bar.setBackgroundColor(Color.BLACK);
		bar.setBarColor(GameView.paleBlue);
		return bar;
	}

	/**
	 * The limit check comes first, and the purchase is recorded only if the piece accepts the
	 * rush, so a refused rush queues no purchase.
	 */
	private void rushIfAllowed(Piece piece) {
		if (!purchaseQueue.canPurchase(rushProduct, 3)) return;
		if (!piece.rushBuild()) return;
		purchaseQueue.recordPurchase(rushProduct, 3);
	}

	/**
	 * Returns whether the rush button should be shown, and sets its state along the way. State 1
	 * means a purchase failed and the button is hidden. State 2 means three rushes are already
	 * recorded. State 4 means credits are short or purchases are blocked. Otherwise the state is
	 * 5.
	 */
	private boolean updateRushButton() {
		boolean bypass = TabPanel.bypassFlag;
		if (rushProduct == null) return false;
		int price = rushProduct.getProductPrice();
		rushButton.setPrice(price, purchaseQueue.canAfford(rushProduct));
		if (purchaseQueue.hasFailed()) {
			rushButton.setState(1);
			return false;
		}
		if (!purchaseQueue.isUnderLimit(rushProduct, 3)) {
			rushButton.setState(2);
			if (!bypass) return true;
		}
		if (!purchaseQueue.canAfford(rushProduct)) {
			rushButton.setState(4);
			if (!bypass) return true;
		}
		rushButton.setState(5);
		return true;
	}
	
	// Decodes an obfuscated string constant
	private static char[] toChars(String str) {
		// Only a one-character input gets an extra XOR here; longer inputs pass to decodeString()
		// unchanged.
		char[] array = str.toCharArray();
		if (array.length < 2) {
			array[0] ^= '1';
		}
		return array;
	}
	
	/**
	 * Each character is XORed with one of five masks chosen by its index mod 5. The result is
	 * interned, so equal keys share one String.
	 */
	private static String decodeString(char[] array) {
		for (int i = 0, len = array.length; i < len; i++) {
			int mask;
			switch (i % 5) {
			case 0 :
				mask = ':';
				break;
			case 1 :
				mask = '\r';
				break;
			case 2 :
				mask = 'c';
				break;
			case 3 :
				mask = 'o';
				break;
			default :
				mask = ('1');
			}
			array[i] ^= mask;
		}
		return new String(array).intern();
	}
}
