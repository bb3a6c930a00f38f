/**
 * Tracks a play session's phase in a counter and forwards score, money, lives and wave changes to
 * the stats panel, star bar and info panel, ignoring them unless a wave is running (1) or the game
 * is between waves (2). start moves from 0 to 2 and opens wave 1, which leaves phase 1.
 * pollNextWave returns the wave number and goes back to 2 when the info panel's timer fires;
 * nextWave then opens the next wave. stop sets phase 4, which blocks every guarded call.
 * setComponents must run before start.
 */
public class PlaybackController
{
	private JitterCounter state = new JitterCounter(0);
	private InfoPanel infoPanel;
	private StarBar starBar;
	private StatsPanel statsPanel;
	public static boolean active;
	public static boolean loopFlag;

	public void setComponents(InfoPanel infoPanel, StarBar starBar, StatsPanel statsPanel)
	{
		this.infoPanel = infoPanel;
		this.starBar = starBar;
		this.statsPanel = statsPanel;
	}

	public void start()
	{
		if (state.getValue() != 0)
			return;
		state.setValue(2);
		starBar.reset();
		statsPanel.syncValues();
		startWave(1);
	}

	public int pollNextWave()
	{
		if (state.getValue() != 1 && state.getValue() != 2)
			return -1;
		statsPanel.animate();
		if (infoPanel.tickRoundTimer()) {
			state.setValue(2);
			return statsPanel.getWave();
		}
		return -1;
	}
	
	public boolean isActive() {
		return (state.getValue() == 2);
	}
	
	public void addScore(int points) {
		if (state.getValue() != 1 && state.getValue() != 2)
			return;
		statsPanel.addScore(points);
	}
	
	/**
	 * Synchronized with addMoney so these two money calls on one controller run one at a time.
	 */
	public synchronized boolean trySpendMoney(int cost) {
		if (state.getValue() != 1 && state.getValue() != 2)
			return false;
		return statsPanel.spendMoney(cost);
	}
	
	public synchronized void addMoney(int amount) {
		if (state.getValue() != 1 && state.getValue() != 2)
			return;
		statsPanel.addMoney(amount);
	}

	public boolean loseLives(JitterCounter lost)
	{
		if (state.getValue() != 1 && state.getValue() != 2)
			return false;
		return starBar.loseLives(lost);
	}
	
	public boolean endLevel() {
		if (state.getValue() != 1 && state.getValue() != 2)
			return false;
		infoPanel.hideButtons();
		return true;
	}

	public void stop()
	{
		state.setValue(4);
	}

	protected int getState()
	{
		return state.getValue();
	}

	public void nextWave()
	{
		startWave(statsPanel.getWave() + 1);
	}
	
	public int getWave() {
		return statsPanel.getWave();
	}

	public int getScore()
	{
		return statsPanel.getScore();
	}

	public int getMoney()
	{
		return statsPanel.getMoney();
	}
	
	public int getLives() {
		return starBar.getLives();
	}

	public void enemyEntered()
	{
		infoPanel.enemyEntered();
	}

	/**
	 * Ignored unless in phase 2, so nextWave does nothing while a wave is running.
	 */
	private void startWave(int wave) {
		if (state.getValue() != 2)
			return;
		statsPanel.setWave(wave);
		starBar.waveStarted(wave);
		this.infoPanel.reset();
		state.setValue(1);
	}
}
