/*
 * Runs a single-player game applet: it checks that both the code and the page come from allowed
 * hosts, registers sounds and images under keys built from a string table, connects to a score
 * server, logs in, and then shows a lobby panel. The framework hooks overridden here all fill one
 * shared GameContext, so later hooks read what earlier ones stored. For example, createImages
 * needs the image manager that defineImages kept, and changeState needs the client made in
 * connectToServer. The lobby and quit screens are reached only through changeState, which does
 * nothing unless the host check passed. Each level's art is kept as a large copy and a thumbnail,
 * both with rounded, feathered corners.
 */
import com.playray.applet.AApplet;
import com.playray.client.ImageManager;
import com.playray.client.Parameters;
import com.playray.client.SoundManager;
import com.playray.client.TextManager;
import com.playray.singleclient.SingleClient;
import com.playray.singleclient.SingleGame;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class MainApplet extends AApplet implements SingleGame
{
    /**
     * The server name passed to SingleClient in connectToServer. Like the table strings, it is
     * computed at class load by running its literal through encodeChars and then decodeChars.
     */
    private static final String serverName = decodeChars(encodeChars("3E@\\d2\016WR`-P^Of!MWY/%XSGq,E"));
    public static final String gameId = decodeChars(encodeChars("$ETOo#E\000"));
    /**
     * Table of keys and paths used by the sound, image, score list and host checks. Static
     * initializers run in textual order, so this array exists before the block below fills slots 0
     * to 146.
     */
    private static final String[] strings = new String[147];

    /**
     * Some slots are built from identical literals and so hold equal interned strings: 41 and 43,
     * and also 40 and 146. This means the level image key prefix and the score list prefix are the
     * same text.
     */
    static
    {
        strings[0] = decodeChars(encodeChars("3HWOu3\017]Dn&F\034Zo'"));
        strings[1] = decodeChars(encodeChars("#H]Cb%"));
        strings[2] = decodeChars(encodeChars(".EE^n7E@Y"));
        strings[3] = decodeChars(encodeChars("#L]Yd"));
        strings[4] = decodeChars(encodeChars("3HWOu3\017FEv%RA\004q.G"));
        strings[5] = decodeChars(encodeChars(")C]Dr"));
        strings[6] = decodeChars(encodeChars("#A^F"));
        strings[7] = decodeChars(encodeChars("3HWOu3\017FKs'EFY/0NU"));
        strings[8] = decodeChars(encodeChars("\"OSXe"));
        strings[9] = decodeChars(encodeChars(")C]D"));
        strings[10] = decodeChars(encodeChars("\"OAY"));
        strings[11] = decodeChars(encodeChars("3HWOu3\017AZd#ISFrnP\\M"));
        strings[12] = decodeChars(encodeChars("3HWOu3\017WDd-IWY/0NU"));
        strings[13] = decodeChars(encodeChars("\"O_H"));
        strings[14] = decodeChars(encodeChars("-ABKs2OE"));
        strings[15] = decodeChars(encodeChars(",OPHx"));
        strings[16] = decodeChars(encodeChars("3HWOu3\017_Kq!R@EvnP\\M"));
        strings[17] = decodeChars(encodeChars("3HWOu3\017\\Ov4OEOs3\016BDf"));
        strings[18] = decodeChars(encodeChars("3PWOe5P"));
        strings[19] = decodeChars(encodeChars("1UWYu)O\\"));
        strings[20] = decodeChars(encodeChars("-EAY`'E"));
        strings[21] = decodeChars(encodeChars("/N]Lg"));
        strings[22] = decodeChars(encodeChars("$ISFn'"));
        strings[23] = decodeChars(encodeChars("%NWGh%S"));
        strings[24] = decodeChars(encodeChars("3HWOu3\017\\Ov%NWGh%S\034Zo'"));
        strings[25] = decodeChars(encodeChars("3HWOu3\017GZf2AVOrnP\\M"));
        strings[26] = decodeChars(encodeChars("3HWOu3\017_Cr3I^OrnP\\M"));
        strings[27] = decodeChars(encodeChars("3HWOu3\017WRq,OACn.S\034Zo'"));
        strings[28] = decodeChars(encodeChars("5PUX`$EA"));
        strings[29] = decodeChars(encodeChars(".EEOo%M[Or"));
        strings[30] = decodeChars(encodeChars(",OQA"));
        strings[31] = decodeChars(encodeChars("3HWOu3\017[In.S\034Zo'"));
        strings[32] = decodeChars(encodeChars("/PFCn.S"));
        strings[33] = decodeChars(encodeChars("%XBFn3I]Dr"));
        strings[34] = decodeChars(encodeChars(".EJ^"));
        strings[35] = decodeChars(encodeChars("3PWIh!LA"));
        strings[36] = decodeChars(encodeChars("-IAYh,EA"));
        strings[37] = decodeChars(encodeChars("4A@Md4S"));
        strings[38] = decodeChars(encodeChars(",IDOr"));
        strings[39] = decodeChars(encodeChars("4OEOs3"));
        strings[40] = decodeChars(encodeChars(",EDOm"));
        strings[41] = decodeChars(encodeChars("\"AQAf2OGDe"));
        strings[42] = decodeChars(encodeChars("nP\\M"));
        strings[43] = decodeChars(encodeChars("\"AQAf2OGDe"));
        strings[44] = decodeChars(encodeChars(",EDOm3\017^Ow%L"));
        strings[45] = decodeChars(encodeChars("$ES^i"));
        strings[46] = decodeChars(encodeChars("nWS\\"));
        strings[47] = decodeChars(encodeChars("#OGDu$OED/7AD"));
        strings[48] = decodeChars(encodeChars("4AP"));
        strings[49] = decodeChars(encodeChars("3H]^^"));
        strings[50] = decodeChars(encodeChars("3T]Xls"));
        strings[51] = decodeChars(encodeChars("4RSZ/7AD"));
        strings[52] = decodeChars(encodeChars("\"U[FunWS\\"));
        strings[53] = decodeChars(encodeChars("\"ESG"));
        strings[54] = decodeChars(encodeChars(".UYO"));
        strings[55] = decodeChars(encodeChars("7ADO"));
        strings[56] = decodeChars(encodeChars("7O\\\004v!V"));
        strings[57] = decodeChars(encodeChars("3E^F"));
        strings[58] = decodeChars(encodeChars("\037H[^"));
        strings[59] = decodeChars(encodeChars(",OA^/7AD"));
        strings[60] = decodeChars(encodeChars("3E^Ob4"));
        strings[61] = decodeChars(encodeChars("\"ESG/7AD"));
        strings[62] = decodeChars(encodeChars("\037H[^/7AD"));
        strings[63] = decodeChars(encodeChars("\037F[Xd"));
        strings[64] = decodeChars(encodeChars("5PUX`$EV"));
        strings[65] = decodeChars(encodeChars("3T]Xlq"));
        strings[66] = decodeChars(encodeChars("7O\\"));
        strings[67] = decodeChars(encodeChars("4AP\004v!V"));
        strings[68] = decodeChars(encodeChars("0LSId"));
        strings[69] = decodeChars(encodeChars("3E^F/7AD"));
        strings[70] = decodeChars(encodeChars("5PUX`$EV\004v!V"));
        strings[71] = decodeChars(encodeChars("2ESNx"));
        strings[72] = decodeChars(encodeChars("3T]Xls\016EKw"));
        strings[73] = decodeChars(encodeChars("3T]Xlr"));
        strings[74] = decodeChars(encodeChars("\037F[XdnWS\\"));
        strings[75] = decodeChars(encodeChars("4RSZ"));
        strings[76] = decodeChars(encodeChars("0LSIdnWS\\"));
        strings[77] = decodeChars(encodeChars("3E^Ob4\016EKw"));
        strings[78] = decodeChars(encodeChars("3T]Xlq\016EKw"));
        strings[79] = decodeChars(encodeChars(",AAOs"));
        strings[80] = decodeChars(encodeChars("-UACbnWS\\"));
        strings[81] = decodeChars(encodeChars(",ESA"));
        strings[82] = decodeChars(encodeChars("3T]Xlr\016EKw"));
        strings[83] = decodeChars(encodeChars("-UACb"));
        strings[84] = decodeChars(encodeChars(",AAOsnWS\\"));
        strings[85] = decodeChars(encodeChars("\"U[Fu"));
        strings[86] = decodeChars(encodeChars(",OA^"));
        strings[87] = decodeChars(encodeChars("%NWGh%S\035Nd!TZ"));
        strings[88] = decodeChars(encodeChars("3H]^ro"));
        strings[89] = decodeChars(encodeChars(",ESA/7AD"));
        strings[90] = decodeChars(encodeChars("7ADO/7AD"));
        strings[91] = decodeChars(encodeChars(".UYO/7AD"));
        strings[92] = decodeChars(encodeChars("#OGDu$OED"));
        strings[93] = decodeChars(encodeChars("2ESNxnWS\\"));
        strings[94] = decodeChars(encodeChars("!T\034Oy!MBFd"));
        strings[95] = decodeChars(encodeChars("!U\034Oy!MBFd"));
        strings[96] = decodeChars(encodeChars("\"E\034Oy!MBFd"));
        strings[97] = decodeChars(encodeChars("\"G\034Oy!MBFd"));
        strings[98] = decodeChars(encodeChars("\"R\034Oy!MBFd"));
        strings[99] = decodeChars(encodeChars("#A\034Oy!MBFd"));
        strings[100] = decodeChars(encodeChars("#H\034Oy!MBFd"));
        strings[101] = decodeChars(encodeChars("#L\034Oy!MBFd"));
        strings[102] = decodeChars(encodeChars("#N\034Oy!MBFd"));
        strings[103] = decodeChars(encodeChars("#Z\034Oy!MBFd"));
        strings[104] = decodeChars(encodeChars("$K\034Oy!MBFd"));
        strings[105] = decodeChars(encodeChars("%E\034Oy!MBFd"));
        strings[106] = decodeChars(encodeChars(".EF\004d8A_Zm%"));
        strings[107] = decodeChars(encodeChars("%S\034Oy!MBFd"));
        strings[108] = decodeChars(encodeChars("&I\034Oy!MBFd"));
        strings[109] = decodeChars(encodeChars("%XSGq,EUKl%S\034"));
        strings[110] = decodeChars(encodeChars("&R\034Oy!MBFd"));
        strings[111] = decodeChars(encodeChars("'R\034Oy!MBFd"));
        strings[112] = decodeChars(encodeChars("(R\034Oy!MBFd"));
        strings[113] = decodeChars(encodeChars("(U\034Oy!MBFd"));
        strings[114] = decodeChars(encodeChars(")E\034Oy!MBFd"));
        strings[115] = decodeChars(encodeChars("'A_OrnEJKl0LWM`-EA\004"));
        strings[116] = decodeChars(encodeChars(")L\034Oy!MBFd"));
        strings[117] = decodeChars(encodeChars(")N\034Oy!MBFd"));
        strings[118] = decodeChars(encodeChars("7WE\004d8A_Zm%GSGd3\016"));
        strings[119] = decodeChars(encodeChars(")S\034Oy!MBFd"));
        strings[120] = decodeChars(encodeChars(")T\034Oy!MBFd"));
        strings[121] = decodeChars(encodeChars("*P\034Oy!MBFd"));
        strings[122] = decodeChars(encodeChars("+R\034Oy!MBFd"));
        strings[123] = decodeChars(encodeChars(",T\034Oy!MBFd"));
        strings[124] = decodeChars(encodeChars(",U\034Oy!MBFd"));
        strings[125] = decodeChars(encodeChars(",V\034Oy!MBFd"));
        strings[126] = decodeChars(encodeChars("-X\034Oy!MBFd"));
        strings[127] = decodeChars(encodeChars(".L\034Oy!MBFd"));
        strings[128] = decodeChars(encodeChars(".O\034Oy!MBFd"));
        strings[129] = decodeChars(encodeChars(".Z\034Oy!MBFd"));
        strings[130] = decodeChars(encodeChars("0L\034Oy!MBFd"));
        strings[131] = decodeChars(encodeChars("0T\034Oy!MBFd"));
        strings[132] = decodeChars(encodeChars("2O\034Oy!MBFd"));
        strings[133] = decodeChars(encodeChars("2S\034Oy!MBFd"));
        strings[134] = decodeChars(encodeChars("2U\034Oy!MBFd"));
        strings[135] = decodeChars(encodeChars("%XSGq,E"));
        strings[136] = decodeChars(encodeChars("3E\034Oy!MBFd"));
        strings[137] = decodeChars(encodeChars("3I\034Oy!MBFd"));
        strings[138] = decodeChars(encodeChars("#O_\004d8A_Zm%"));
        strings[139] = decodeChars(encodeChars("3K\034Oy!MBFd"));
        strings[140] = decodeChars(encodeChars("4R\034Oy!MBFd"));
        strings[141] = decodeChars(encodeChars("4W\034Oy!MBFd"));
        strings[142] = decodeChars(encodeChars("5A\034Oy!MBFd"));
        strings[143] = decodeChars(encodeChars("5K\034Oy!MBFd"));
        strings[144] = decodeChars(encodeChars("5S\034Oy!MBFd"));
        strings[145] = decodeChars(encodeChars(":A\034Oy!MBFd"));
        strings[146] = decodeChars(encodeChars(",EDOm"));
    }

    /**
     * Set as the applet background in initApplet.
     */
    public static final Color blackColor = new Color(0, 0, 0);
    private static final Color foregroundColor = Color.LIGHT_GRAY;
    /**
     * Shared by every font below; the sizes run from 22 down to 9.
     */
    public static final String fontName = decodeChars(encodeChars("\004ISFn'"));
    public static final Font titleFont = new Font(fontName, Font.BOLD, 22);
    public static final Font headingFont = new Font(fontName, Font.BOLD, 17);
    public static final Font smallBoldFont = new Font(fontName, Font.BOLD, 12);
    public static final Font smallFont = new Font(fontName, Font.PLAIN, 12);
    public static final Font tinyBoldFont = new Font(fontName, Font.BOLD, 11);
    public static final Font tinyFont = new Font(fontName, Font.PLAIN, 11);
    public static final Font microFont = new Font(fontName, Font.PLAIN, 9);

    public static final String imageSetName = decodeChars(encodeChars("$ETKt,T"));

    /**
     * The current screen: 0 before appletReady, 1 while logging in, 2 in the lobby and 3 after
     * leaving. changeState ignores any request equal to this value.
     */
    private int state;
    private GameContext appContext;
    /**
     * Set on the first entry into state 1. On every later entry, the session is removed before
     * login.
     */
    private boolean loggedInBefore;
    /**
     * Row 0 holds the 455 by 410 view of each level and row 1 the 80 by 72 thumbnail. createImages
     * fills both rows.
     */
    private BufferedImage[][] levelImages;
    /**
     * Static, so it is shared by every instance. Many loops in this class stop after one pass or
     * return early while it is set, and defineSounds flips it when GameContext.debugMode is on.
     */
    public static boolean flagOnce = false;

    /**
     * Set from isHostAllowed in initApplet. changeState returns at once unless gate.isFlagged()
     * holds.
     */
    public RandomFlag gate;

    private static char[] encodeChars(String str)
    {
        // Returns a char array of the literal. For a one-char string, the lowest bit of that char
        // is flipped; longer strings pass through unchanged.
        char[] arr = str.toCharArray();

        if (arr.length < 2)
        {
            arr[0] ^= 1;
        }

        return arr;
    }

    // XOR-decodes an obfuscated string with a repeating five-value key
    private static String decodeChars(char[] arr)
    {
        int len = arr.length;

        // Each char is XORed with the mask chosen by its index modulo 5, so index 7 uses 50 and
        // index 10 starts over at 64. XOR undoes itself, so running the result through again
        // restores the input.
        for (int i = 0; i < len; ++i)
        {
            int mask;

            switch (i % 5)
            {
                case 0:
                {
                    mask = 64;
                }
                break;

                case 1:
                {
                    mask = 32;
                }
                break;

                case 2:
                {
                    mask = 50;
                }
                break;

                case 3:
                {
                    mask = 42;
                }
                break;

                default:
                {
                    mask = 1;
                }
                break;
            }

            arr[i] ^= mask;
        }

        // Interning makes equal results share one instance, so repeated table literals yield the
        // same object.
        return (new String(arr)).intern();
    }

    @Override
    public void initApplet(Parameters appletParameters)
    {
        // The gate is created and set from the host check before anything else. On a disallowed
        // host, appletReady's changeState(1) is dropped and the applet stays in state 0.
        gate = new RandomFlag(false);
        gate.setFlag(isHostAllowed());
        setBackground(blackColor);
        setForeground(foregroundColor);
        appContext = new GameContext();
        appContext.applet = this;
        appContext.parameters = appletParameters;
        // sx and sy come from the superclass and become the context's width and height.
        appContext.width = sx;
        appContext.height = sy;
        appContext.settings = new FlagSettings();
        // Created last, so the context it receives already carries the applet, parameters, size
        // and settings.
        appContext.progress = new ProgressStore(appContext);
    }

    @Override
    public void textsLoadedNotify(TextManager texts)
    {
        appContext.texts = texts;
    }

    @Override
    public void defineSounds(SoundManager sounds)
    {
        // Each defineSound call pairs a key with a second table string. Weapon and death sound
        // keys are made by concatenation, so any lookup has to build the same text.
        appContext.sounds = sounds;
        sounds.defineSound(strings[83], strings[80]);
        sounds.defineSound(strings[53], strings[61]);
        sounds.defineSound(strings[92], strings[47]);
        sounds.defineSound(strings[60], strings[77]);

        // Eight slots are scanned. A null entry in Missile.fireSounds or Missile.hitSounds defines
        // nothing for that slot, and the fire and hit keys differ only in their final table
        // suffix.
        for (int i = 0; i < 8; ++i)
        {
            if (Missile.fireSounds[i] != null)
            {
                sounds.defineSound(strings[49] + Missile.fireSounds[i] + strings[63], strings[88] + Missile.fireSounds[i] + strings[74]);
            }

            if (Missile.hitSounds[i] != null)
            {
                sounds.defineSound(strings[49] + Missile.hitSounds[i] + strings[58], strings[88] + Missile.hitSounds[i] + strings[62]);
            }

            if (flagOnce)
            {
                break;
            }
        }

        sounds.defineSound(strings[48], strings[67]);
        sounds.defineSound(strings[68], strings[76]);
        sounds.defineSound(strings[85], strings[52]);
        sounds.defineSound(strings[64], strings[70]);
        sounds.defineSound(strings[71], strings[93]);
        sounds.defineSound(strings[57], strings[69]);

        // The label lets the flagOnce break skip both the remaining death sounds and the ten fixed
        // sounds after the loop.
        remainingSounds:
        {
            for (int i = 0; i < Enemy.deathSoundCount; ++i)
            {
                // Death sound keys are strings[45] followed by the index, from 0 to
                // Enemy.deathSoundCount minus one. With a count of zero, none are defined.
                sounds.defineSound(strings[45] + i, strings[87] + i + strings[46]);

                if (flagOnce)
                {
                    break remainingSounds;
                }
            }

            sounds.defineSound(strings[75], strings[51]);
            sounds.defineSound(strings[81], strings[89]);
            sounds.defineSound(strings[66], strings[56]);
            sounds.defineSound(strings[86], strings[59]);
            sounds.defineSound(strings[55], strings[90]);
            sounds.defineSound(strings[79], strings[84]);
            sounds.defineSound(strings[54], strings[91]);
            sounds.defineSound(strings[65], strings[78]);
            sounds.defineSound(strings[73], strings[82]);
            sounds.defineSound(strings[50], strings[72]);
        }

        // Flipping the static flag here changes the loops of every later call in this class,
        // including defineImages and createImages.
        if (GameContext.debugMode)
        {
            flagOnce = !flagOnce;
        }
    }

    @Override
    public void defineImages(ImageManager images, String imageSet)
    {
        appContext.images = images;
        // Defined by key alone. createImages later uses it as the background through the equal
        // strings[41].
        images.defineImage(strings[43]);

        for (int i = 0; i < LevelLayout.levelCount; ++i)
        {
            // Level image keys are strings[40] plus the level index; createImages reads them back
            // under the same keys.
            images.defineImage(strings[40] + i, strings[44] + i + strings[42]);

            if (flagOnce)
            {
                break;
            }
        }
    }

    @Override
    public void createImages()
    {
        setBackground(strings[41]);
        TextImages.prepareBigText();
        // Relies on defineImages having stored appContext.images. Both rows are sized to
        // LevelLayout.levelCount, so getLargeImage and getThumbnail accept 0 to levelCount minus
        // one.
        levelImages = new BufferedImage[2][LevelLayout.levelCount];

        for (int i = 0; i < LevelLayout.levelCount; ++i)
        {
            String key = strings[40] + i;
            levelImages[0][i] = createRoundedImage(appContext.images.get(key), 455, 410, 10);
            levelImages[1][i] = createRoundedImage(appContext.images.get(key), 80, 72, 8);
            // The source is undefined from the manager once both rounded copies exist, leaving
            // levelImages as the only holder of the level art in this class.
            appContext.images.unDefineImage(key);

            if (flagOnce)
            {
                break;
            }
        }
    }

    @Override
    public void defineSecImages(ImageManager images, String imageSet)
    {
        // Calls with one argument define an image by key alone; calls with two pass a second table
        // string along with the key.
        images.defineImage(strings[38]);
        images.defineImage(strings[39], strings[4]);
        images.defineImage(strings[23], strings[12]);
        images.defineImage(strings[3]);
        images.defineImage(strings[22]);
        images.defineImage(strings[1]);
        images.defineImage(strings[20]);
        images.defineImage(strings[9]);
        images.defineImage(strings[19]);
        images.defineImage(strings[18]);
        images.defineImage(strings[15]);
        images.defineImage(strings[30]);
        images.defineImage(strings[10]);
        images.defineImage(strings[34]);
        images.defineImage(strings[32]);
        images.defineImage(strings[13]);
        images.defineImage(strings[36], strings[26]);
        images.defineImage(strings[33], strings[27]);
        images.defineImage(strings[5], strings[31]);
        images.defineImage(strings[28], strings[25]);
        images.defineImage(strings[37], strings[7]);
        images.defineImage(strings[21], strings[0]);
        images.defineImage(strings[14], strings[16]);
        images.defineImage(strings[2], strings[17]);
        images.defineImage(strings[29], strings[24]);
        images.defineImage(strings[35], strings[11]);
        images.defineImage(strings[8]);
        images.defineImage(strings[6]);

        // Flips GameContext.debugMode, which defineSounds checks before it flips flagOnce.
        if (flagOnce)
        {
            GameContext.debugMode = !GameContext.debugMode;
        }
    }

    @Override
    public void connectToServer()
    {
        // One score list per level, named strings[146] plus the index. This matches what
        // getScoreListName returns for that level.
        String[] scoreListNames = new String[LevelLayout.levelCount];

        clientSetup:
        {
            for (int i = 0; i < LevelLayout.levelCount; ++i)
            {
                scoreListNames[i] = strings[146] + i;

                if (flagOnce)
                {
                    break clientSetup;
                }
            }

            // Passes this applet both as the applet and as the game callback, plus serverName, the
            // constant 2 and the list names.
            appContext.client = new SingleClient(this, this, serverName, 2, scoreListNames);
            appContext.client.enableAutoPopups();
        }

        // The argument tells the client whether the page supplied a session. A result of 1 means
        // connected and leaves the end state alone.
        int result = appContext.client.connect(param.getSession() != null);

        // Result 20 ends with state 3, 21 with state 4, and any other failure with state 2. For
        // example, a result of 5 falls past both checks to setEndState(2).
        if (result != 1)
        {
            if (result == 20)
            {
                setEndState(3);

                if (!flagOnce)
                {
                    return;
                }
            }

            if (result == 21)
            {
                setEndState(4);

                if (!flagOnce)
                {
                    return;
                }
            }

            setEndState(2);
        }
    }

    @Override
    public void appletReady()
    {
        // Resetting state to 0 guarantees that changeState(1) differs from the current state.
        // Clearing loggedInBefore keeps the first login from removing the session.
        loggedInBefore = false;
        state = 0;
        changeState(1);
    }

    @Override
    public void destroyApplet()
    {
        // The lobby exists only after state 2 and the client only after connectToServer, so both
        // are checked for null first.
        if (appContext.lobby != null)
        {
            appContext.lobby.shutDown();
        }

        if (appContext.client != null)
        {
            appContext.client.quit();
        }
    }

    @Override
    public boolean isDebug()
    {
        return false;
    }

    public boolean isDebugMode()
    {
        // Always false; this is separate from the static GameContext.debugMode that the sound and
        // image hooks read.
        return false;
    }

    @Override
    public void connectionError()
    {
        // Gives the same end state as an unrecognized connect failure.
        setEndState(2);
    }

    /**
     * Static, so any drawing code can request quality rendering, bicubic scaling and antialiasing
     * on its own Graphics2D. Dithering is turned off.
     */
    public static void applyRenderingHints(Graphics2D g)
    {
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    protected void goToLobby()
    {
        // Ignored when already in state 2 or when the gate is not flagged.
        changeState(2);
    }

    public BufferedImage getLargeImage(int level)
    {
        // Valid only after createImages; an index outside 0 to levelCount minus one throws
        // ArrayIndexOutOfBoundsException.
        return levelImages[0][level];
    }

    public BufferedImage getThumbnail(int level)
    {
        return levelImages[1][level];
    }

    // The name of the level's score list, as connectToServer gives it to the client
    public String getScoreListName(int level)
    {
        return strings[146] + level;
    }

    protected void leaveGame()
    {
        // The end state is set before the client quits. changeState(3) then shows the quit page,
        // unless the gate is unflagged or the state is already 3.
        setEndState(5);
        appContext.client.quit();
        changeState(3);
    }

    public void showCreditPurchase()
    {
        // Sets end state 8 and quits the client, then opens the purchase page with a false
        // argument.
        setEndState(8);
        appContext.client.quit();
        param.showCreditPurchasePage(false);
    }

    // Both the code base host and the document base host must match an allowed domain
    private boolean isHostAllowed()
    {
        // Three prefix groups, each tried with its own suffix list. suffix2 contains repeated
        // entries, which only repeat a check and do not change the result.
        String prefix1 = strings[118];
        String prefix2 = strings[109];
        String prefix3 = strings[115];
        String[] suffix1 = new String[] { strings[135], strings[138], strings[106] };
        String[] suffix2 = new String[] {
                strings[135], strings[138],
                strings[142], strings[106],
                strings[110], strings[133], strings[131],
                strings[134], strings[105], strings[124], strings[119],
                strings[97], strings[122], strings[102], strings[143],
                strings[108], strings[113], strings[136],
                strings[130], strings[129], strings[105],
                strings[140], strings[126],
                strings[95], strings[98], strings[99], strings[94], strings[123],
                strings[141], strings[116], strings[120], strings[121],
                strings[112], strings[117], strings[114],
                strings[145], strings[116], strings[104], strings[127],
                strings[103], strings[132], strings[139],
                strings[144], strings[101], strings[125], strings[96],
                strings[137], strings[128], strings[107], strings[100], strings[111]
        };
        String[] suffix3 = new String[] { strings[135], strings[138] };
        // Both hosts are lowercased, so the matching ignores case.
        String codeHost = getCodeBase().getHost().toLowerCase();
        String docHost = getDocumentBase().getHost().toLowerCase();
        boolean codeAllowed = matchesHost(codeHost, prefix1, suffix1) ||
                matchesHost(codeHost, prefix2, suffix2) ||
                matchesHost(codeHost, prefix3, suffix3);
        boolean docAllowed = matchesHost(docHost, prefix1, suffix1) ||
                matchesHost(docHost, prefix2, suffix2) ||
                matchesHost(docHost, prefix3, suffix3);

        // Each host is checked on its own, so a page from a host outside the lists fails even when
        // the code host passes.
        return codeAllowed && docAllowed;
    }

    private boolean matchesHost(String host, String prefix, String[] suffixes)
    {
        // An empty suffix list gives false. For each suffix, the host passes if it equals or ends
        // with prefix plus suffix; if the combined text is "ab", host "zab" passes through
        // endsWith. The endsWith test also covers every exact match.
        for (int i = 0; i < suffixes.length; ++i)
        {
            // The empty-string concatenations leave the text unchanged.
            boolean equal = host.equals(prefix + "" + suffixes[i]);

            // While flagOnce is set, only the exact match against the first suffix decides the
            // result.
            if (flagOnce)
            {
                return equal;
            }

            if (equal)
            {
                return true;
            }

            if (host.endsWith("" + prefix + "" + suffixes[i]))
            {
                return true;
            }

            if (flagOnce)
            {
                break;
            }
        }

        return false;
    }

    private void changeState(int newState)
    {
        // Requests for the current state, and every request while the gate is unflagged, are
        // dropped before any content is cleared.
        if (newState == this.state || !gate.isFlagged())
        {
            return;
        }

        this.state = newState;
        // The old content is cleared before the new screen is built; contentReady follows once it
        // is in place, except in state 3.
        clearContent();

        if (newState == 1)
        {
            // On any entry after the first, the session is removed before getSession reads it.
            if (loggedInBefore)
            {
                param.removeSession();

                if (flagOnce)
                {
                    loggedInBefore = true;
                }
            }
            else
            {
                loggedInBefore = true;
            }

            String session = param.getSession();

            if (session != null)
            {
                repaint();
                // A repaint is requested before the login call.
                int status = appContext.client.loginAsRegistered(session);

                if (status != 1)
                {
                    // For status 30, state goes back to 0 so the recursive changeState(1) is not
                    // dropped as a repeat, and noGuestAutoLogin is called first. Because
                    // loggedInBefore is already true, the retry removes the session before reading
                    // it.
                    if (status == 30)
                    {
                        state = 0;
                        param.noGuestAutoLogin();
                        changeState(1);
                        return;
                    }

                    // Status 21 ends with state 4. Any other failure ends with state 2, and no
                    // screen is built.
                    if (status == 21)
                    {
                        setEndState(4);
                        return;
                    }

                    setEndState(2);
                    return;
                }

                // Settings load only when the server returns user data; progress loads either way.
                String userData = appContext.client.getUserData();

                if (userData != null)
                {
                    appContext.settings.load(userData);
                }

                appContext.progress.load();
                // goToLobby runs the state 2 branch, which calls contentReady itself, so this
                // branch returns without reaching the final contentReady.
                goToLobby();
                return;
            }
            else
            {
                // A guest login result other than 1 ends with state 2. On success, progress is
                // reset rather than loaded before the lobby opens.
                if (appContext.client.autoLoginAsGuest() != 1)
                {
                    setEndState(2);

                    if (flagOnce)
                    {
                        appContext.progress.reset();
                        goToLobby();
                    }
                }
                else
                {
                    appContext.progress.reset();
                    goToLobby();
                }

                if (!flagOnce)
                {
                    contentReady();
                    return;
                }
            }
        }

        if (newState == 2)
        {
            // The lobby is rebuilt on each entry into state 2 and kept in the context so that
            // destroyApplet can shut it down.
            appContext.lobby = new MainPanel(appContext);
            appContext.lobby.setLocation(0, 0);
            appContext.lobby.showBoard();
            addToContent(appContext.lobby);

            if (!flagOnce)
            {
                contentReady();
                return;
            }
        }

        if (newState == 3)
        {
            // The quit page is shown without calling contentReady.
            param.showQuitPage();
            return;
        }

        // Reached by any state without its own branch, and by the earlier branches when flagOnce
        // lets them fall through.
        contentReady();
    }

    // Scales the image to the given size and makes its corners transparent with a soft edge
    private BufferedImage createRoundedImage(Image source, int w, int h, int radius)
    {
        // ARGB is used so that the corner pixels can hold partial transparency.
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(source, 0, 0, w, h, null);
        g.dispose();

        // Only the radius by radius square of one corner is computed. Each value is written to the
        // matching pixel in all four corners by mirroring x and y.
        for (int y = 0; y < radius; ++y)
        {
            for (int x = 0; x < radius; ++x)
            {
                int alpha = cornerAlpha(x, y, radius);
                setAlpha(result, x, y, alpha);
                setAlpha(result, w - 1 - x, y, alpha);
                setAlpha(result, x, h - 1 - y, alpha);
                setAlpha(result, w - 1 - x, h - 1 - y, alpha);

                if (flagOnce)
                {
                    break;
                }
            }

            if (flagOnce)
            {
                break;
            }
        }

        return result;
    }

    private int cornerAlpha(int x, int y, int radius)
    {
        // Distance is measured from the point (radius, radius). With radius 10, pixel (0,0) is
        // about 14.1 away and gets 0, and pixel (3,3) is about 9.9 away and gets 255. Pixel (1,4)
        // is about 10.82 away, so fade is about 0.18 and alpha is 47.
        double dx = radius - x;
        double dy = radius - y;
        double distance = Math.sqrt(dx * dx + dy * dy);
        double feather = 1.0;

        if (distance < radius)
        {
            return 255;
        }

        if (distance > radius + feather)
        {
            return 0;
        }

        // Within the one-pixel band past the radius, alpha falls linearly from 255 to 0. Adding
        // 0.5 before the cast rounds to the nearest value.
        double fade = 1.0 - ((distance - radius) / feather);
        return (int) (fade * 255.0 + 0.5);
    }

    private void setAlpha(BufferedImage image, int x, int y, int alpha)
    {
        int rgb = image.getRGB(x, y);
        // The new alpha replaces the old one while the color bits are kept; for alpha 47, the top
        // byte becomes 0x2F.
        image.setRGB(x, y, (alpha << 24) | (rgb & 0x00FFFFFF));
    }
}
