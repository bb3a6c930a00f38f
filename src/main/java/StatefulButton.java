import java.awt.Image;

public class StatefulButton extends IconButton {
	
	private int value = 0;
	
	
	public StatefulButton(GameContext game, Image img) {
		super(game, img);
	}
	
	
	public void setValue(int value) {
		this.value = value;
		setEnabled(value == 3 || value == 4 || value == 5);
	}
	
	
	public int getValue() {
		return value;
	}
}
