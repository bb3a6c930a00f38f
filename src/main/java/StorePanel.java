/*
 * Runs the shop for four special items as a state machine held in phase. Phase 0 lists the item
 * buttons, 1 shows a ConfirmPanel, 2 aims a bought special with a cancel button, and 3 shows a
 * credit offer. Button clicks and the dialogs' confirmed, cancelled and goBack callbacks change
 * phase, and each change calls layoutItems, which removes all children and rebuilds them. Unowned
 * items are bought through the shared PurchaseQueue, owned ones are used through context.progress,
 * and the chosen index is then passed to modePanel.
 */
import com.playray.client.SPanel;
import com.playray.client.StringDraw;
import com.playray.colorgui.GlossyButton;
import com.playray.credit.Product;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class StorePanel extends SPanel implements MouseListener, ActionListener, Refreshable, Refreshable2
{
	private GameContext context;
	private PurchaseQueue purchaseQueue;
	private GameView view;
	private Stage stage;
	private ModePanel modePanel;
	private int width, height;

	/**
	 * An index into these labels is the item index shared by the buttons, selection, ownership
	 * checks and getProduct.
	 */
	private final static String[] labels={
		xorDecode(toXorChars("\000Z5}")),
		xorDecode(toXorChars("\002N-}7")),
		xorDecode(toXorChars("\b];}?\013")),
		xorDecode(toXorChars("\035[1j("))
	};
	/**
	 * This is the phase entered after buying each item: items 0 and 1 go to aiming (2), items 2
	 * and 3 go back to the list (0).
	 */
	private final static int[] nextPhases = {2, 2, 0, 0};

	private StatefulButton[] specialButtons;
	private ConfirmPanel confirmPanel;
	private ChoicePanel creditOffer;
	private GlossyButton cancelButton;
	
	/**
	 * phase holds the current view from 0 to 3; selection holds the hovered or chosen item index,
	 * and paintContent describes an item only when that index is non-negative.
	 */
	private JitterCounter phase, selection;

	private final static String[] strings = {
		xorDecode(toXorChars("C\036")),
		xorDecode(toXorChars("\035_;{,\017C\001")),
		xorDecode(toXorChars("\035[1j 1L?v&\013C")),
		xorDecode(toXorChars("\035_;{,\017C-")),
		xorDecode(toXorChars("\035[1j 1H+}6\032")),
		xorDecode(toXorChars("\035[1j 1G7v11")),
		xorDecode(toXorChars("T\017")),
		xorDecode(toXorChars("\035[1j 1[7l)\013")),
		xorDecode(toXorChars("\003N.")),
		xorDecode(toXorChars("\013A;u<")),
		xorDecode(toXorChars("1F0~*")),
		xorDecode(toXorChars("\035[1j 1")),
	};

	protected StorePanel(GameContext context, PurchaseQueue purchaseQueue, GameView view, Stage stage, ModePanel modePanel, int w, int h)
	{
		super();
		int repaintFlag=ModePanel.repaintFlag;
		this.context=context;
		this.purchaseQueue=purchaseQueue;
		this.view=view;
		this.stage=stage;
		this.modePanel=modePanel;
		width=w;
		height=h;
		setSize(width,height);
		phase=new JitterCounter(0);
		selection=new JitterCounter(strings[0]);
		// createItems must run before layoutItems, which updates and adds the buttons it builds.
		createItems();
		layoutItems();
		if(GameContext.debugMode)
		{
			++repaintFlag;
			ModePanel.repaintFlag=repaintFlag;
		}
	}
	
	public void paintContent(Graphics2D g)
	{
		int repaintFlag=ModePanel.repaintFlag;
		//draw the texts
		g.setColor(GameView.white);
		g.setFont(MainApplet.smallFont);
		// Unregistered users see only the final text; for registered users the method returns
		// before it when repaintFlag is 0.
		if(context.client.isRegistered())
		{
			int selectionValue=selection.getValue();
			if(phase.getValue()==0)
			{
				StringDraw.drawStringWithMaxWidth(g,context.texts.get(strings[7]),1,20,-1,width-1-1);
				if(selectionValue>=0)
				{
					// This line shows the item name, a separator and the item's description text,
					// drawn 50 pixels above the bottom.
					StringDraw.drawStringWithMaxWidth(g,context.texts.get(strings[11]+labels[selectionValue])+strings[6]+context.texts.get(strings[11]+labels[selectionValue]+strings[10]),1,height-50,-1,width-1-1);
				}
			}
			if(phase.getValue()==2)
			{
				g.setFont(MainApplet.headingFont);
				g.drawString(context.texts.get(strings[11]+labels[selectionValue]),1,30);
				g.setFont(MainApplet.smallFont);
				// The help text key ends with strings[9] for item 1 and strings[8] for any other
				// item.
				StringDraw.drawStringWithMaxWidth(g,context.texts.get(strings[5]+(selectionValue==1 ? strings[9] : strings[8])),1,55,-1,width-4-1);
			}
			if(repaintFlag==0) return;
		}
		StringDraw.drawStringWithMaxWidth(g,context.texts.get(strings[4]),1,20,-1,width-1-1);
	}
	
	//mouse management
	public void mouseEntered(MouseEvent e)
	{
		int repaintFlag=ModePanel.repaintFlag;
		if(phase.getValue()==0)
		{
			Object src=e.getSource();
			for(int i=0;i<4;i++)
				if(src==this.specialButtons[i])
				{
					// Hovering a button in the list selects its item so paintContent shows the
					// description; mouseExited clears the selection again.
					selection.setValue(i);
					super.repaint();
					return;
				}
				else
					if(repaintFlag!=0) break;
		}		
	}
	public void mouseExited(MouseEvent e)
	{
		if(phase.getValue()==0)
		{
			selection.setValueFromString(strings[0]);
			super.repaint();
		}
	}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}
	
	//action management (when a button is clicked)
	public void actionPerformed(ActionEvent e)
	{
		int repaintFlag=ModePanel.repaintFlag;
		if(!modePanel.canInteract()) return;
		
		Object src = e.getSource();
		if(phase.getValue()==0)
		{
			for(int i=0;i<4;i++)
			{
				if(src==this.specialButtons[i])
				{
					int state=this.specialButtons[i].getState();

					// State 5 is buyable and 3 is owned; an owned item, or a buyable one with
					// confirmations switched off, is bought at once, otherwise phase 1 asks first.
					if(state==3 || state==5)
					{
						view.playClickSound();
						selection.setValue(i);
	
						if(!context.settings.skipPurchaseConfirm && state!=3)
						{
							phase.setValue(1);
							layoutItems();
						}						
						else
						{
							purchaseSelected();
							if(repaintFlag!=0)
							{
								phase.setValue(1);
								layoutItems();
							}
						}
	
						updateItem(i);
						if(repaintFlag==0) return;
					}
					// State 4 (unaffordable) opens the credit offer; states 1 and 2 only play the
					// illegal sound.
					if(state==4)
					{
						phase.setValue(3);
						layoutItems();
						if(repaintFlag==0) return;
					}
					view.playIllegalSound();
					return;
				}
				if(repaintFlag!=0) break;
			}

			if(repaintFlag!=0) {}
			else return;
		}

		// Cancelling an aim drops the aimed special and undoes the last queued purchase before
		// returning to the list.
		if(phase.getValue()==2 && src==cancelButton)
		{
			stage.dropAimedSpecial();
			this.purchaseQueue.undoLastPurchase();
			phase.setValue(0);
			layoutItems();
		}
	}

	//handling other things
	public void confirmed()
	{
		// Passing false keeps the selection, which purchaseSelected and updateItem then read.
		closeDialogs(false);
		purchaseSelected();
		updateItem(selection.getValue());
	}
	
	public void cancelled() {closeDialogs(true);} //called by ConfirmPanel
	
	public void buyCredits() {context.applet.showCreditPurchase();}
	
	public void goBack() {closeDialogs(true);}
	
	protected boolean isAimingSpecial()
	{
		return (phase.getValue()==2);
	}
	
	protected void resetToList()
	{
		phase.setValue(0);
		selection.setValueFromString(strings[0]);
		layoutItems();
	}
	
	protected void closeDialogs(boolean showList)
	{
		if(confirmPanel!=null) remove(confirmPanel);
		if(creditOffer!=null) remove(creditOffer);
		
		if(showList)
		{
			phase.setValue(0);
			selection.setValueFromString(strings[0]);
			layoutItems();
		}
	}
	
	private void createItems()
	{
		int repaintFlag=ModePanel.repaintFlag;
		final Image[] images = context.images.separateImages(strings[3],4);
		
		this.specialButtons=new StatefulButton[4];
		for(int i=0;i<4;i++)
		{
			this.specialButtons[i]=new StatefulButton(context,images[i]);
			// Buttons sit 45 pixels apart starting at x 2, y 46, and each shows its frame of a
			// four-frame strip.
			this.specialButtons[i].setLocation(2+45*i,46);
			this.specialButtons[i].addMouseListener(this);
			this.specialButtons[i].setActionListener(this);
			if(repaintFlag!=0) return;
		}
	}
	
	private void layoutItems()
	{
		int repaintFlag=ModePanel.repaintFlag;
		removeAll();
		if(phase.getValue()==0)
		{
			for(int i=0;i<4;i++)
			{
				if(repaintFlag!=0) {super.repaint(); return;}
				// updateItem returns false for a missing product or a failed queue, so those
				// buttons are left out.
				if(updateItem(i)) this.add(this.specialButtons[i]);
				if(repaintFlag!=0) break;
			}
			if(repaintFlag==0) {super.repaint(); return;}
		}

		if(phase.getValue()==1)
		{
			// The ConfirmPanel is 230 by 110, so offsets of 115 and 55 centre it; a new one is
			// built on each visit, carrying the selected item's price.
			confirmPanel=new ConfirmPanel(context,stage,this,getProduct(selection.getValue()).getProductPrice());
			confirmPanel.setLocation(width/2-115,height/2-55);
			add(confirmPanel);
			if(repaintFlag==0) {super.repaint(); return;}
		}

		if(phase.getValue()==2)
		{
			cancelButton=new GlossyButton(context.texts.get(strings[2]),14);
			// A 150-pixel button is centred horizontally, 30 pixels above the bottom edge.
			cancelButton.setBounds(width/2-75,height-10-20,150,20);
			cancelButton.addActionListener(this);
			add(cancelButton);
			if(repaintFlag==0) {super.repaint(); return;}
		}

		if(phase.getValue()==3)
		{
			creditOffer=new ChoicePanel(context,stage,this);
			creditOffer.setLocation(width/2-115,height/2-55);
			add(creditOffer);
		}
		super.repaint();
	}
	
	private void purchaseSelected()
	{
		int repaintFlag=ModePanel.repaintFlag;

		Product product=getProduct(selection.getValue());
		// An unowned item is queued first, and nothing happens if the queue refuses it; an owned
		// item is used from progress instead of bought.
		if(!context.progress.ownsItem(selection.getValue()))
		{
			if(!purchaseQueue.queuePurchase(product)) return;
			applyPurchase(product);
			if(repaintFlag!=0) {}
			else return;
		}
		context.progress.useItem(selection.getValue());
		applyPurchase(product);
	}
	
	private void applyPurchase(Product product)
	{
		// The layout is rebuilt before markPurchased, so when the next phase is 0 the list buttons
		// are refreshed before the mark; the callers then call updateItem again for the chosen
		// button.
		phase.setValue(nextPhases[selection.getValue()]);
		layoutItems();
		purchaseQueue.markPurchased(product);
		modePanel.useSpecial(selection);
	}
	
	private boolean updateItem(int i)
	{
		int repaintFlag=ModePanel.repaintFlag;
		Product product=getProduct(i);
		if(product==null) return false;
		// Owned items show a price of 0 and count as affordable.
		if(context.progress.ownsItem(i))
		{
			this.specialButtons[i].setPrice(0,true);
			if(repaintFlag!=0)
				this.specialButtons[i].setPrice(product.getProductPrice(),purchaseQueue.canAfford(product));
		}	
		else 
		this.specialButtons[i].setPrice(product.getProductPrice(),purchaseQueue.canAfford(product));
		
		// States are checked in priority order: a failed queue gives 1 and hides the button, a
		// product not reported as notPurchased gives 2, owned gives 3, unaffordable gives 4, and
		// anything else gives 5.
		if(purchaseQueue.hasFailed())
		{
			this.specialButtons[i].setState(1);
			return false;
		}
		if(!purchaseQueue.notPurchased(product))
		{
			this.specialButtons[i].setState(2);
			if(repaintFlag==0) return true;
		}
		if(context.progress.ownsItem(i))
		{
			this.specialButtons[i].setState(3);
			if(repaintFlag==0) return true;
		}
		if(!purchaseQueue.canAfford(product))
		{
			this.specialButtons[i].setState(4);
			if(repaintFlag==0) return true;
		}
		this.specialButtons[i].setState(5);
		return true;
	}
	
	private Product getProduct(int i)
	{
		// The product id is strings[1] followed by the lower-cased label.
		return context.client.getProduct(strings[1]+labels[i].toLowerCase());
	}

	private static char[] toXorChars(String encoded) {
		final char[] target = encoded.toCharArray();
		if (target.length < 2) target[0] ^= 69;
		return target;
	}

	private static String xorDecode(char[] clearText) {
		long period = clearText.length;
		for (int i = 0; period > i; i++) {
			int key = -1;
			// Five keys cycle by index mod 5, the same scheme as in the other panels.
			switch (i % 5) {
				case 0: key = 0x6e; break;
				case 1: key = 0x2f; break;
				case 2: key = 0x5e; break;
				case 3: key = 0x18; break;
				default: key = 0x45;
			}
			clearText[i] = (char) (clearText[i] ^ key);
		}
		return new String(clearText).intern();
	}
}
