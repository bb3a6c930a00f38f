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
	
	private static final boolean[] typeFlags = { true, true, true, true, false, false, true, false, true, true, };
	private static final String[] typeSuffixes = { decodeString(toChars("Hh\017\000P^")), decodeString(toChars("Hh\017\000P^")), decodeString(toChars("Hh\017\000P^")), decodeString(toChars("Ye\002\035V_")), null, null, decodeString(toChars("Hh\017\000P^")), null, decodeString(toChars("Ye\002\035V_")), decodeString(toChars("Ye\002\035V_")), };
	
	private GameContext app;
	private GameView hud;
	private Stage stage;
	private TabPanel tabPanel;
	private PurchaseQueue purchases;
	
	private Product product;
	private int width, height;
	
	private StatefulButton buyButton;
	private IconButton okButton;
	private IconButton infoButton;
	
	private ProgressBar levelBar;
	private ProgressBar creditBar;
	
	private ConfirmPanel buyDialog;
	private ChoicePanel extraDialog;
	private String tooltip;

	protected ItemPanel(GameContext app, PurchaseQueue purchases, GameView hud, Stage stage, TabPanel tabPanel, int width, int height) {
		this.app = app;
		this.purchases = purchases;
		this.hud = hud;
		this.stage = stage;
		this.tabPanel = tabPanel;
		this.width = width;
		this.height = height;
		setSize(width, height);
		
		product = app.client.getProduct(strings[15]);
		
		buildControls();
	}

	public void updateUI(Object data) {
		boolean bypass = TabPanel.bypassFlag;
		Object[] array = (Object[]) data;
		Piece item = (Piece) array[0];
		int phase = ((Integer) array[1]).intValue();
		removeAll();
		buyDialog = null;
		extraDialog = null;
		controls: {
			if (phase == 1) {
				add(levelBar);
				if (updateBuyButton()) add(buyButton);
				add(okButton);
				if (!bypass) break controls;
			}
			if (phase == 2) {
				if (typeFlags[item.getType()]) add(creditBar);
				add(infoButton);
				if (!bypass) break controls;
			}
			if (phase == 4) { add(infoButton);
			}
		}
		repaint();
		if (GameContext.debugMode) TabPanel.bypassFlag = !bypass;
	}

	public void paintContent(Graphics2D gc) {
		boolean bypass = TabPanel.bypassFlag;
		Piece item = tabPanel.getSelected();
		if (item == null) return;
		if (buyDialog != null) return;
		if (extraDialog != null) return;
		gc.drawImage(app.images.separateImages(strings[6], 7, 10)[item.getType()][item.countFilledSlots()], 0, 0, this);
		
		gc.setColor(GameView.white);
		gc.setFont(MainApplet.headingFont);
		gc.drawString(app.texts.get(strings[12] + item.getType() + strings[7]), 31, 23);
		int phase = item.getPhase();
		if (phase == 0) {
			gc.setFont(MainApplet.tinyFont);
			StringDraw.drawStringWithMaxWidth(gc, app.texts.get(strings[12] + item.getType() + strings[3]), 1, 52, -1, width - 2);
			StringDraw.drawStringWithMaxWidth(gc, app.texts.get(strings[8]), 1, 99, -1, width - 2);
			if (!bypass) return;
		}
		status: {
			if (phase == 4) {
				gc.setFont(MainApplet.tinyFont);
				StringDraw.drawStringWithMaxWidth(gc, app.texts.get(strings[4]), 1, 55, -1, width - 2 - 40 - 5);
				if (!bypass) break status;
			}
			gc.setFont(MainApplet.smallFont);
			if (phase == 1) {
				gc.drawString(app.texts.get(strings[10]), 1, 53);
				if (!bypass) break status;
			}
			if (phase == 2) {
				if (typeFlags[item.getType()]) {
					if (item.isSelected()) {
						if (item.getFill() < 1.0) {
							gc.drawString(app.texts.get(strings[9] + typeSuffixes[item.getType()]), 1, 55);
							if (!bypass) break status;
						}
						gc.drawString(app.texts.get(strings[11]), 1, 55);
						if (bypass) gc.drawString(app.texts.get(strings[5]), 1, 55);
					}
					else {
						gc.drawString(app.texts.get(strings[5]), 1, 55);
					}
				}
			}
		}
		if (tooltip != null) { gc.drawString(tooltip, 1, height - 7); }
	}

	public void mouseEntered(MouseEvent e) {
		boolean bypass = TabPanel.bypassFlag;
		Piece selectedItem = tabPanel.getSelected();
		if (selectedItem == null) return;
		Object src = e.getSource();
		if (src == buyButton) {
			tooltip = app.texts.getWithQuantity(strings[1], new String[] { "3" }, 3);
			if (!bypass) {
				repaint();
				return;
			}
		}
		if (src == okButton) {
			tooltip = app.texts.get(strings[0], selectedItem.getBuildTime());
			if (!bypass) {
				repaint();
				return;
			}
		}
		if (src == infoButton) { tooltip = app.texts.get(strings[2], selectedItem.getElapsed()); }
		repaint();
	}

	public void mouseExited(MouseEvent e) {
		tooltip = null;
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
		if (!stage.isActive()) return;
		Piece selectedItem = tabPanel.getSelected();
		if (selectedItem == null) return;
		Object src = e.getSource();
		int phase = selectedItem.getPhase();
		if (phase == 1) {
			if (src == buyButton) {
				int state = buyButton.getValue();
				buyState: {
					if (state == 5) {
						hud.playIntro();
						// In debug mode the purchase is made directly without the confirm dialog
						if (app.settings.debugMode) {
							purchaseIfAllowed(selectedItem);
							if (!bypass) break buyState;
						}
						buyDialog = new ConfirmPanel(app, stage, this, product.getProductPrice());
						buyDialog.setLocation(width / 2 - 115, height / 2 - 55);
						removeAll();
						add(buyDialog);
						repaint();
						if (!bypass) break buyState;
					}
					if (state == 4) {
						extraDialog = new ChoicePanel(app, stage, this);
						extraDialog.setLocation(width / 2 - 115, height / 2 - 55);
						removeAll();
						add(extraDialog);
						repaint();
						if (bypass) hud.playIllegalSound();
					}
					else {
						hud.playIllegalSound();
					}
				}
				if (!bypass) return;
			}
			if (src != okButton) return;
			hud.playIntro();
			stage.removePiece(selectedItem);
			tabPanel.setSelected(null);
			if (!bypass) return;
		}
		if ((phase == 2) || (phase == 4)) if (src == infoButton) {
			hud.playIntro();
			stage.removePiece(selectedItem);
			tabPanel.setSelected(null);
		}
	}

	public void reset() {
		clearOverlays();
		Piece item = tabPanel.getSelected();
		if (item == null) return;
		purchaseIfAllowed(item);
	}

	public void refresh() {
		clearOverlays();
		repaint();
	}

	public void clearState() {
		app.applet.showCreditPurchase();
	}

	public void syncState() {
		clearOverlays();
	}

	protected void updateBars(Piece item, int phase) {
		if (phase == 1) {
			levelBar.setProgress(item.getFill());
			if (!TabPanel.bypassFlag) return;
		}
		if ((phase == 2) && (typeFlags[item.getType()])) {
			double a = creditBar.getProgress();
			double b = item.getFill();
			if (b != a) {
				creditBar.setProgress(b);
				if (((a < 1.0) && (b == 1.0)) || ((a == 1.0) && (b < 1.0))) { repaint();
				}
			}
		}
	}

	protected void showItem(Piece item, int phase) {
		tooltip = null;
		callUpdateUI(new Object[] { item, Integer.valueOf(phase) });
	}

	protected void clearOverlays() {
		tooltip = null;
		buyDialog = null;
		extraDialog = null;
		tabPanel.resetState();
	}

	private void buildControls() {
		levelBar = createBar(2, 0, 64, width - 40 - 10 - 40 - 5, 20);
		
		buyButton = new StatefulButton(app, app.images.get(strings[13]));
		updateBuyButton();
		buyButton.setLocation(width - 40 - 10 - 40, 45);
		buyButton.addMouseListener(this);
		buyButton.setActionListener(this);
		
		okButton = new IconButton(app, app.images.get(strings[14]));
		okButton.setLocation(width - 40, 45);
		okButton.addMouseListener(this);
		okButton.setActionListener(this);
		
		creditBar = createBar(1, 0, 66, width - 40 - 10 - 40 - 5, 15);
		
		infoButton = new IconButton(app, app.images.get(strings[14]));
		infoButton.setLocation(width - 40, 45);
		infoButton.addMouseListener(this);
		infoButton.setActionListener(this);
	}
	
	private ProgressBar createBar(int direction, int x, int y, int w, int h) {
		ProgressBar bar = new ProgressBar(direction);
		bar.setBounds(x, y, w, h);
		bar.setBorderColor(Color.WHITE);
		bar.setBackgroundColor(Color.BLACK);
		bar.setBarColor(GameView.paleBlue);
		return bar;
	}

	private void purchaseIfAllowed(Piece item) {
		if (!purchases.canPurchase(product, 3)) return;
		if (!item.sendBuild()) return;
		purchases.recordPurchase(product, 3);
	}

	private boolean updateBuyButton() {
		boolean bypass = TabPanel.bypassFlag;
		if (product == null) return false;
		int price = product.getProductPrice();
		buyButton.setPrice(price, purchases.canAfford(product));
		if (purchases.isBusy()) {
			buyButton.setValue(1);
			return false;
		}
		if (!purchases.isUnderLimit(product, 3)) {
			buyButton.setValue(2);
			if (!bypass) return true;
		}
		if (!purchases.canAfford(product)) {
			buyButton.setValue(4);
			if (!bypass) return true;
		}
		buyButton.setValue(5);
		return true;
	}
	
	// Decodes an obfuscated string constant
	private static char[] toChars(String str) {
		char[] array = str.toCharArray();
		if (array.length < 2) {
			array[0] ^= '1';
		}
		return array;
	}
	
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
