/*
 * Shows a small confirmation dialog with a price message, a "don't ask again" checkbox, and OK and
 * back buttons, all reporting to the Refreshable passed in. OK saves the checkbox choice into the
 * shared settings and calls confirmed(). Back calls cancelled(). Clicks are ignored while the
 * stage is inactive. Texts and the background image are fetched by keys from the static strings
 * array, which xorDecode fills once at class load.
 */
import com.playray.client.SPanel;
import com.playray.client.StringDraw;
import com.playray.colorgui.ColorCheckbox;
import com.playray.colorgui.GlossyButton;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ConfirmPanel extends SPanel implements ActionListener
{
	private GameContext context;
	private Stage stage;
	private Refreshable listener;
	private int price;
	private ColorCheckbox skipCheckbox;
	private GlossyButton okButton,backButton;
	/**
	 * Indices 0 to 3 are text keys for the OK button, back button, checkbox and price message;
	 * index 4 is the background image key.
	 */
	private final static String[] strings = {
		xorDecode(toXorChars("PzS\tFAxb\000D")),
		xorDecode(toXorChars("PzS\tFAxb\rNP~")),
		xorDecode(toXorChars("PzS\tFAxb\034DZe")),
		xorDecode(toXorChars("PzS\tFAxb\033JKa")),
		xorDecode(toXorChars("W|\\\003@T")),
	};

	public ConfirmPanel(GameContext context, Stage stage, Refreshable listener, int price)
	{
		this.context=context;
		this.stage=stage;
		this.listener=listener;
		this.price=price;
		setSize(230,110);
		setBackground(context.images.get(strings[4]));
		buildControls();
	}
	
	public void paintContent(Graphics2D g)
	{
		g.setFont(MainApplet.smallFont);
		g.setColor(GameView.white);
		String[] priceArgs=new String[]{""+price};
		// The wrap width is the 230-pixel panel width less a 10-pixel margin on each side, so 210
		// pixels; price is passed both as the substitution argument and as the quantity.
		StringDraw.drawStringWithMaxWidth(g,context.texts.getWithQuantity(strings[3],priceArgs,price),10,27,-1,230-20);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if(!stage.isActive()) return;
		Object src = e.getSource();
		if(src==okButton)
		{
			//if checked, skip this confirmation from now on
			if(skipCheckbox.getState())	context.settings.skipPurchaseConfirm=true;
			listener.confirmed();
			if(Stage.controlFlag==0) return;
		}	
		if(src==backButton) listener.cancelled();
	}
	
	private void buildControls()
	{
		skipCheckbox=new ColorCheckbox(context.texts.get(strings[2]));
		skipCheckbox.setBounds(10,50,230-15,20);
		skipCheckbox.setForeground(GameView.white);
		add(skipCheckbox);
		
		okButton = new GlossyButton(context.texts.get(strings[0]),1);
		// Both buttons sit 33 pixels above the 110-pixel bottom edge (y 77); OK is placed 110
		// pixels in from the right edge (x 120), back 10 from the left.
		okButton.setBounds(230-110,110-33,100,25);
		okButton.addActionListener(this);
		add(okButton);
		backButton = new GlossyButton(context.texts.get(strings[1]),2);
		backButton.setBounds(10,110-33,60,25);
		backButton.addActionListener(this);
		add(backButton);
	}

	private static char[] toXorChars(String encoded) {
		final char[] target = encoded.toCharArray();
		if (target.length < 2) target[0] ^= 47;
		return target;
	}

	private static String xorDecode(char[] clearText) {
		long period = clearText.length;
		for (int i = 0; period > i; i++) {
			int key = -1;
			// Each char is XORed with one of five keys picked by its index mod 5, so chars 0 and 5
			// share a key; the decoded string is interned.
			switch (i % 5) {
				case 0: key = 0x33; break;
				case 1: key = 0x15; break;
				case 2: key = 0x3d; break;
				case 3: key = 0x6f; break;
				default: key = 0x2f;
			}
			clearText[i] = (char) (clearText[i] ^ key);
		}
		return new String(clearText).intern();
	}
}
