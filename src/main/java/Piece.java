/*
 * Models one piece placed on a 20 by 18 grid of 22-pixel cells: its stats, build and upgrade
 * timers, firing and drawing. Numeric state is held in JitterCounter and RandomFlag objects, and
 * base stats come from per-type string tables parsed in the constructor. The phase value steers
 * update: 0 after construction, 1 while building after start, 2 while firing, 3 while an upgrade
 * slot builds, and 4 once wrecked. start, startUpgrade, cancelUpgrade and wreck move the piece
 * between phases, and update advances one tick per call. Firing goes through Stage methods, which
 * report whether a shot hit, and that result resets the reload timer.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

public class Piece
{
	private static final String delayUpgradeDivisor = decodeString(toXorChars("\tW?"));

	private static final String rangeUpgradeFactor = decodeString(toXorChars("\tW8q"));

	private static final String[] messages = new String[] {
			decodeString(toXorChars("h\020o'\000\030\tf%\006]\035*+\020L\nc \000\030\rb!E_\013c ")), decodeString(toXorChars("O\013o'\016]\035")),
			decodeString(toXorChars("M\tm6\004\\\034n")), decodeString(toXorChars("Z\fc(\021")),
			decodeString(toXorChars("\025H")), decodeString(toXorChars("L\026}!\027K")) };

	/**
	 * Base attack delay of each piece type
	 */
	private static final String[] baseDelays = new String[] {
			decodeString(toXorChars("\000I:")), decodeString(toXorChars("\tO:t")),
			decodeString(toXorChars("\nM:t")), decodeString(toXorChars("\rI:")),
			messages[4], decodeString(toXorChars("\013I:")),
			decodeString(toXorChars("\nI:t")), decodeString(toXorChars("\tI:")),
			decodeString(toXorChars("\tL:t")), decodeString(toXorChars("\tK:t")) };

	/**
	 * Initial damage of each piece type
	 */
	private static final String[] baseDamages = new String[] {
			"10",
			"25",
			"5",
			"8",
			messages[4],
			"8",
			decodeString(toXorChars("\013I")),
			"2", "3", "4" };

	/**
	 * Initial range of each piece type
	 */
	private static final String[] baseRanges = new String[] {
			decodeString(toXorChars("\017N")), decodeString(toXorChars("\000A")),
			decodeString(toXorChars("\tK;")), decodeString(toXorChars("\013J")),
			messages[4], decodeString(toXorChars("\000A")),
			decodeString(toXorChars("\tM9")), messages[4],
			decodeString(toXorChars("\001@")), decodeString(toXorChars("\001@")) };

	/**
	 * Projectile kind per type, passed to fireMissile; the -1 entries belong to types 3, 4, 7 and
	 * 8, which update skips or sends through other Stage calls when loopGuard is zero.
	 */
	private static final int[] missileKinds = new int[] { 0, 1, 2, -1, -1, 5, 6, -1, -1, 7 };

	/**
	 * Per type, whether a highlighted piece shows its range; types 3, 4 and 7 do not.
	 */
	private static final boolean[] drawsRange = new boolean[] { true, true, true, false, false, true, true,
			false, true, true };
	
	private GameContext context;

	private GameView view;

	private Stage stage;

	private Image[] sprites;

	private JitterCounter type;

	private JitterCounter gridX;

	private JitterCounter gridY;

	private JitterCounter delay;

	private JitterCounter damage;

	private JitterCounter range;

	private JitterCounter phase;

	/**
	 * Ticks elapsed in the current phase
	 */
	private JitterCounter progress;

	/**
	 * Ticks the current phase lasts
	 */
	private JitterCounter duration;

	/**
	 * A third of the current build or upgrade cost, rounded by roundToFive; set to zero when the
	 * work completes or the piece is wrecked.
	 */
	private JitterCounter pendingRefund;

	/**
	 * Starts at the build refund and grows by each completed upgrade's refund.
	 */
	private JitterCounter sellValue;

	/**
	 * Slot being built, -1 when none
	 */
	private JitterCounter upgradingSlot;

	/**
	 * Passed unchanged to the Stage firing calls for types that aim.
	 */
	private JitterCounter targetingMode;

	private RandomFlag switchedOn;

	private RandomFlag rushed;

	/**
	 * One entry per GridPanel slot: 0 while available, 1 once bought, or the messages[4] value
	 * when this type's cost for that slot is not positive.
	 */
	private JitterCounter[] slots;

	/**
	 * Ticks to wait before the next shot
	 */
	private int waitTicks;

	/**
	 * Whether the previous shot hit
	 */
	private boolean fired;

	private boolean highlighted;

	/**
	 * When set, draw previews the range scaled by rangeUpgradeFactor.
	 */
	private boolean rangeUpgradeHovered;

	protected Piece(GameContext context, GameView view, Stage stage, int type)
	{
		// Snapshot of Stage.loopGuard; the slot setup loop below fills entries only while it is
		// zero.
		int ENTER = Stage.loopGuard;
		this.context = context;

		this.view = view;

		this.stage = stage;

		// Splits the sprite sheet into a 7 by 10 image grid and keeps the entry for this type;
		// draw indexes into it.
		this.sprites = context.images.separateImages(messages[5], 7, 10)[type];

		this.type = new JitterCounter(type);

		gridX = new JitterCounter(-1);

		gridY = new JitterCounter(-1);

		// The table value is divided by 33.33 to give ticks, so a value of 1000 gives a delay of
		// about 30.
		delay = new JitterCounter(Integer.parseInt(baseDelays[type]) / 33.333333333333336);

		// Default damage
		damage = new JitterCounter(baseDamages[type]);

		// Default range
		range = new JitterCounter(baseRanges[type]);

		progress = new JitterCounter();

		duration = new JitterCounter();

		pendingRefund = new JitterCounter();

		sellValue = new JitterCounter(0);

		upgradingSlot = new JitterCounter(-1);

		// Pieces start switched on
		switchedOn = new RandomFlag(true);

		rushed = new RandomFlag();

		targetingMode = new JitterCounter(0);

		fired = false;

		rangeUpgradeHovered = false;

		highlighted = false;

		slots = new JitterCounter[GridPanel.slotCount];

		for (int i = 0; i < GridPanel.slotCount; ++i)
		{
			if (ENTER != 0)
			{
				break;
			}
			slots[i] = new JitterCounter(Integer
					.parseInt(GridPanel.upgradeCosts[type][i]) > 0 ? "0" : messages[4]);
		}

		phase = new JitterCounter(0);
		// In debug mode the constructor raises Stage.loopGuard, which changes the branches taken
		// later by the methods that sample it.
		if (context.debugMode)
		{
			Stage.loopGuard = ++ENTER;
		}
	}

	/**
	 * Types other than 3 and 4 fill a grid cell; 3 and 4 sit on a grid corner, offset by half a cell
	 */
	protected static boolean fillsCell(int type)
	{
		return type != 3 && type != 4;
	}

	/**
	 * Maps pixel coordinates to a grid cell, or returns null outside the grid
	 */
	protected int[] cellAt(int x, int y)
	{
		int cellX = 0;

		int cellY = 0;

		// Corner pieces are moved back by half a cell first, so a point 11 pixels right of and
		// below a grid corner maps to that corner's index.
		if (!fillsCell())
		{
			x -= 11;

			y -= 11;
		}

		// Example: (50, 30) for a cell-filling type gives cell (2, 1) and stores it as this
		// piece's position; negative points, or cells at or past 20 across or 18 down, reset the
		// position to (-1, -1).
		if (x >= 0 && y >= 0)
		{
			cellX = x / 22;

			cellY = y / 22;

			if (cellX < 20 && cellY < 18)
			{
				this.gridX.setValue(cellX);

				this.gridY.setValue(cellY);

				return new int[] { cellX, cellY };
			}
		}
		setCell(-1, -1);
		return null;
	}

	protected void setCell(int x, int y)
	{
		gridX.setValue(x);

		gridY.setValue(y);
	}

	/**
	 * Tests a 22-pixel square from the piece's top-left pixel, so corner pieces are tested at
	 * their half-cell offset.
	 */
	protected boolean containsPoint(int x, int y)
	{
		int[] pos = getPixelPosition();

		return x >= pos[0] && x < pos[0] + 22 && y >= pos[1] && y < pos[1] + 22;
	}

	public int getType()
	{
		return type.getValue();
	}

	protected boolean fillsCell()
	{
		return fillsCell(type.getValue());
	}

	protected void start()
	{
		// Only a placed piece enters the build phase. Build time is the registry value times 30
		// ticks, and the refund is a third of the registry cost; a cost of 100 gives 33 before
		// roundToFive. An unplaced piece only prints a message.
		if (gridX.getValue() >= 0 && gridY.getValue() >= 0)
		{
			progress.setValue(0);

			duration.setValue(context.registry.getValue(2, type.getValue()) * 30);

			pendingRefund.setValue(context.registry.getValue(1, type.getValue()) / 3);

			GameView.roundToFive(pendingRefund);

			sellValue.setValue(pendingRefund.getValue());

			rushed.setFlag(false);

			phase = new JitterCounter(1);
		} else
		{
			System.out.println(messages[0]);
		}
	}

	/**
	 * Allowed once per build, only in phase 1 and not on the last tick; it logs 'B' plus the type,
	 * and the next update then finishes the build.
	 */
	public boolean rushBuild()
	{
		if (phase.getValue() != 1)
		{
			return false;
		}

		if (rushed.isFlagged())
		{
			return false;
		}

		if (progress.getValue() >= duration.getValue() - 1)
		{
			return false;
		}

		rushed.setFlag(true);

		stage.getLog().append('B').append(getType());

		return true;
	}

	protected void update()
	{
		int ENTER = Stage.loopGuard;
		if (phase.getValue() == 4)
		{
			return; // wrecked state
		}

		if (phase.getValue() == 1)
		{
			// The build finishes when progress reaches duration or a rush was requested; the
			// refund is dropped, firing begins, and type 7 also notifies the stage.
			if (progress.increment() >= duration.getValue() || rushed.isFlagged())
			{
				view.playSound(messages[3]);

				pendingRefund.setValueFromString("0");

				startFiring();

				stage.pieceBuilt();

				if (type.getValue() == 7)
				{
					stage.beamTowerBuilt();
				}
			}
		} else if (phase.getValue() == 3)
		{
			// A finished upgrade moves its refund into the sell value and marks the slot bought.
			// Slot 2 divides the delay and slot 3 scales the range before firing resumes.
			if (progress.increment() >= duration.getValue())
			{
				sellValue.add(pendingRefund.getValue());

				pendingRefund.setValueFromString("0");

				int slot = upgradingSlot.getValue();

				upgradingSlot.setValue(-1);

				slots[slot].setValueFromString("1");

				if (slot == 2)
				{
					delay.setValueRounded(delay.getValue() / Double.parseDouble(delayUpgradeDivisor));
				} else if (slot == 3)
				{
					range.setValueRounded(range.getValue() * Double.parseDouble(rangeUpgradeFactor));
				}

				startFiring();

				view.playSound(messages[2]);
			}
		} else
		{
			if (phase.getValue() == 2)
			{
				// Type 4 and switched-off pieces never fire, and their timers stay frozen.
				if (type.getValue() == 4 || !isSwitchedOn())
				{
					return;
				}

				progress.increment();

				// waitTicks falls every tick. A shot needs both progress past the reload duration
				// and waitTicks below zero.
				--waitTicks;

				if (progress.getValue() > duration.getValue() && waitTicks < 0)
				{
					boolean hadHit = false;

					int[] pos = getPixelPosition();

					double x = pos[0] + 11;

					double y = pos[1] + 11;

					// With loopGuard zero, types 3, 7 and 8 use their own Stage calls and skip
					// fireMissile. Every other type fires a missile with its damage, range, kind,
					// slot-pair flag, targeting mode and whether the last shot hit.
					shot:
					{
						if (type.getValue() == 3)
						{
							hadHit = stage.releaseCloud(x, y, range.getValue(), this);
							if (ENTER == 0)
							{
								break shot;
							}
						}
						if (type.getValue() == 7)
						{
							hadHit = stage.fireBeam(x, y, this, targetingMode.getValue());
							if (ENTER == 0)
							{
								break shot;
							}
						}
						if (type.getValue() == 8)
						{
							hadHit = stage.fireSparks(x, y, this, targetingMode.getValue(),
									damage.getValue(), range.getValue());
							if (ENTER == 0)
							{
								break shot;
							}
						}
						hadHit = stage.fireMissile(x, y, damage.getValue(),
								range.getValue(), missileKinds[type.getValue()],
								isSlotPairFilled(), targetingMode.getValue(), fired);
					}

					// A hit restarts the reload from zero. A miss keeps progress and sets
					// waitTicks to 3, which falls to -1 after four ticks, so a piece with no
					// target retries every fourth tick.
					if (hadHit)
					{
						progress.setValue(0);
						if (ENTER != 0)
						{
							waitTicks = 3;
						}
					} else
					{
						waitTicks = 3;
					}

					fired = hadHit;
				}
			}
		}
	}

	protected void draw(Graphics2D g, ImageObserver observer,
			boolean showGrid)
	{
		int ENTER = Stage.loopGuard;
		if (gridX.getValue() >= 0 && gridY.getValue() >= 0)
		{
			int phaseValue = phase.getValue();

			int[] pos = getPixelPosition();

			int x = 7 + pos[0];

			int y = 7 + pos[1];

			frame:
			{
				// The outline colour counts bought slots: none gives red, one yellow, two or more
				// green. The outer rectangle turns black when the piece is switched off.
				if (showGrid && phaseValue != 4)
				{
					int boughtSlots = 0;

					for (int i = 0; i < GridPanel.slotCount; ++i)
					{
						if (ENTER != 0)
						{
							break frame;
						}
						if (slots[i].getValue() == 1)
						{
							++boughtSlots;
						}
					}

					g.setColor(boughtSlots == 0 ? Color.RED
							: boughtSlots == 1 ? Color.YELLOW : Color.GREEN);

					g.drawRect(x - 3, y - 3, 27, 27);

					if (!switchedOn.isFlagged())
					{
						g.setColor(Color.BLACK);
					}

					g.drawRect(x - 4, y - 4, 29, 29);
				}

				if (highlighted)
				{
					g.setColor(Color.WHITE);
					if (phaseValue != 0)
					{
						g.drawRect(x - 3, y - 3, 27, 27);
					}
				}
			}

			// With loopGuard zero, the sprite is 6 when wrecked, 0 to 2 as the build fills (fill
			// 0.5 gives 1), and 2 while upgrading; otherwise getSpriteIndex picks it.
			int imageIndex = 0;

			if (phaseValue == 4 && ENTER == 0)
			{
				imageIndex = 6;
			} else if (phaseValue == 1 && ENTER == 0)
			{
				imageIndex = (int) (3 * getFill());
			} else if (phaseValue == 3)
			{
				imageIndex = ENTER != 0 ? getSpriteIndex() : 2;
			} else
			{
				imageIndex = getSpriteIndex();
			}

			g.drawImage(sprites[imageIndex], x - 2, y - 7, observer);

			// A progress bar is drawn under the sprite during build and upgrade, outlined in white
			// when highlighted.
			if (phaseValue == 1 || phaseValue == 3)
			{
				GameView.drawBar(g, x - 2, y + 22 + 2, 26, 6, getFill(), true,
						highlighted ? Color.WHITE : null);
			}

			if (highlighted && drawsRange[type.getValue()])
			{
				int nRange = range.getValue();

				int highlight = nRange;

				// Previews the upgraded range while the range upgrade is hovered or slot 3 is
				// building; the scaled value is truncated to an int.
				if (rangeUpgradeHovered || upgradingSlot.getValue() == 3)
				{
					highlight = (int) (nRange * Double.parseDouble(rangeUpgradeFactor));
				}

				stage.drawRange(g, x + 11, y + 11, damage.getValue(), nRange, highlight, !isSwitchedOn());
			}
		}
	}

	/**
	 * Double division, so progress 15 of duration 30 gives 0.5.
	 */
	public double getFill()
	{
		return 1.0d * progress.getValue() / duration.getValue();
	}

	public int getPhase()
	{
		return phase.getValue();
	}

	public void setHighlighted(boolean on)
	{
		highlighted = on;

		rangeUpgradeHovered = false;
	}

	public void setRangeUpgradeHovered(boolean on)
	{
		rangeUpgradeHovered = on;
	}

	public int getPendingRefund()
	{
		return pendingRefund.getValue();
	}

	public int getSellValue()
	{
		return sellValue.getValue();
	}

	/**
	 * With loopGuard zero, returns false if any slot is still 0 and true otherwise, so slots
	 * holding the messages[4] value count as done.
	 */
	public boolean isFullyUpgraded()
	{
		int ENTER = Stage.loopGuard;
		for (int i = 0; i < GridPanel.slotCount; ++i)
		{
			int value = slots[i].getValue();
			if (ENTER != 0)
			{
				return (value & 1) != 0;
			}
			if (value == 0)
			{
				return false;
			}
			if (ENTER != 0)
			{
				break;
			}
		}
		return (1 & 1) != 0;
	}

	public boolean isUpgrading()
	{
		return phase.getValue() == 3;
	}

	public int getSlotValue(int slot)
	{
		return slots[slot].getValue();
	}

	/**
	 * Does not check phase or slot state; callers must ensure the upgrade is allowed. Time is the
	 * GridPanel value times 30 ticks, and the refund is a third of the slot cost, rounded by
	 * roundToFive.
	 */
	public void startUpgrade(int slot)
	{
		progress.setValue(0);

		duration.setValue(Integer.parseInt(GridPanel.upgradeTimes[type.getValue()][slot]) * 30);

		pendingRefund.setValue(Integer.parseInt(GridPanel.upgradeCosts[type.getValue()][slot]) / 3);

		GameView.roundToFive(pendingRefund);

		upgradingSlot.setValue(slot);

		phase.setValue(3);
	}

	public int getTargetingMode()
	{
		return targetingMode.getValue();
	}

	public void setTargetingMode(int mode)
	{
		targetingMode.setValue(mode);
	}

	public int getUpgradingSlot()
	{
		return upgradingSlot.getValue();
	}

	/**
	 * Returns the pending refund for the caller to pay back, or -1 when no upgrade is running; the
	 * slot stays unbought.
	 */
	public int cancelUpgrade()
	{
		if (phase.getValue() == 3)
		{
			upgradingSlot.setValue(-1);

			startFiring();

			return pendingRefund.getValue();
		}
		return -1;
	}

	/**
	 * Sprite index: 3 plus the filled slots, plus one while a slot is being built
	 */
	public int getSpriteIndex()
	{
		// Example with loopGuard zero: two bought slots plus one building gives 3 + 2 + 1 = 6.
		int ENTER = Stage.loopGuard;
		int count = 3;
		int i = 0;
		while (true)
		{
			if (i < GridPanel.slotCount)
			{
				int value = slots[i].getValue();
				if (ENTER != 0)
				{
					if (value != 1)
					{
						++count;
					}
					break;
				}
				if (value == 1)
				{
					++count;
				}
			} else
			{
				if (upgradingSlot.getValue() != -1)
				{
					++count;
				}
				break;
			}
			++i;
		}
		return count;
	}

	public boolean isSwitchedOn()
	{
		return switchedOn.isFlagged();
	}

	/**
	 * Switching off notifies the stage. In either direction, a firing piece restarts its reload
	 * from zero.
	 */
	public void toggleSwitchedOn()
	{
		switchedOn.setFlag(!switchedOn.isFlagged());

		if (!switchedOn.isFlagged())
		{
			stage.pieceSwitchedOff(this);
		}

		if (phase.getValue() == 2)
		{
			progress.setValue(0);
		}
	}

	public boolean isSlot4Filled()
	{
		return slots[4].getValue() == 1;
	}

	protected boolean isSlot5Filled()
	{
		return slots[5].getValue() == 1;
	}

	protected boolean isSlot6Filled()
	{
		return slots[6].getValue() == 1;
	}

	protected boolean isSlot7Filled()
	{
		return slots[7].getValue() == 1;
	}

	protected boolean isBuiltTrap()
	{
		return type.getValue() == 4 && phase.getValue() == 2;
	}

	/**
	 * True when either of the first two slots is bought; the result is passed to fireMissile.
	 */
	public boolean isSlotPairFilled()
	{
		return slots[0].getValue() == 1 || slots[1].getValue() == 1;
	}

	/**
	 * Example: cell (2, 1) gives (44, 22), or (55, 33) for a corner type; an unplaced piece gives
	 * negative pixels.
	 */
	public int[] getPixelPosition()
	{
		int x = gridX.getValue() * 22;

		int y = gridY.getValue() * 22;

		if (!fillsCell())
		{
			x += 11;
			y += 11;
		}

		return new int[] { x, y };
	}

	protected void wreck()
	{
		// Ignored in phases -1, 0 and 4. Otherwise it awards a badge, stops any build or upgrade,
		// and clears the refund and sell value.
		if (phase.getValue() == -1 || phase.getValue() == 0 || phase.getValue() == 4)
		{
			return;
		}

		view.awardBadge(messages[1]);

		startFiring();

		phase.setValue(4);

		sellValue.setValue(0);

		pendingRefund.setValue(0);
	}

	/**
	 * The reload duration becomes the delay in ticks and waitTicks becomes 0, so the first shot
	 * waits until progress passes the delay.
	 */
	private void startFiring()
	{
		phase.setValue(2);

		progress.setValue(0);

		duration.setValue(delay.getValue());

		waitTicks = 0;
	}
	
	/**
	 * Only a single-character input is XORed here before decodeString; longer inputs are left
	 * unchanged.
	 */
	private static char[] toXorChars(String s)
	{
		char[] x = s.toCharArray();
		if (x.length < 2)
		{
			x[0] = (char) (x[0] ^ 101);
		}
		return x;
	}

	private static String decodeString(char[] character)
	{
		for (int i = 0, len = character.length; i < len; ++i)
		{
			// Each character is XORed with one of five keys chosen by its index modulo 5,
			// repeating every five characters.
			character[i] ^= (i % 5) == 0 ? 56 : (i % 5) == 1 ? 121 : (i % 5) == 2 ? 10
					: (i % 5) == 3 ? 68 : 101;
		}
		return new String(character).intern();
	}
}
