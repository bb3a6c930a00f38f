/*
 * Icon button that can show a second image: while useAlt is set, getDrawData returns the alternate
 * image with its 40 by 40 pixel grab instead of the base data.
 */
import java.awt.Image;

public class ToggleImageButton extends IconButton {
	
	private Image altImage;
	private int[] altPixels;
	private boolean useAlt;

	public ToggleImageButton(GameContext context, Image image, Image altImage) {
		super(context, image);
		this.altImage = altImage;
		altPixels = IconButton.grabPixels(altImage, 40, 40);
		useAlt = false;
	}

	@Override
	protected Object[] getDrawData() {
		if (useAlt) {
			return new Object[] {altImage, altPixels};
		}
		return super.getDrawData();
	}
	
	public void setUseAlt(boolean useAlt) {
		this.useAlt = useAlt;
	}

}
