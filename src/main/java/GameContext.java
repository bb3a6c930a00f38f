/*
 * Holds public references to the applet and its shared managers, settings, progress, lobby and
 * score objects, so panels can reach them through one passed object. width and height are plain
 * public fields, and debugMode is a static flag shared by every instance.
 */
import com.playray.client.ImageManager;
import com.playray.client.Parameters;
import com.playray.client.SoundManager;
import com.playray.client.TextManager;
import com.playray.singleclient.SingleClient;

public class GameContext {
	
    public MainApplet applet;
    public Parameters parameters;
    public FlagSettings settings;
    public ProgressStore progress;
    public TextManager texts;
    public ImageManager images;
    public SoundManager sounds;
    public SingleClient client;
    public Registry registry;
    
    public MainPanel lobby;
    public ProgressTracker scores;
    
    public int width;
    public int height;
    
    public static boolean debugMode;
    
}
