public class PlaybackController
{
	private JitterCounter state = new JitterCounter(0);
	private InfoPanel infoPanel;
	private StarBar starBar;
	private StatsPanel counter;
	public static boolean active;
	public static boolean loopFlag;

	public void setComponents(InfoPanel infoPanel, StarBar starBar, StatsPanel statsPanel)
	{
		this.infoPanel = infoPanel;
		this.starBar = starBar;
		this.counter = statsPanel;
	}

	public void start()
	{
		if (state.getValue() != 0)
			return;
		state.setValue(2);
		starBar.reset();
		counter.syncValues();
		startWave(1);
	}

	public int takeNext()
	{
		if (state.getValue() != 1 && state.getValue() != 2)
			return -1;
		counter.animate();
		if (infoPanel.checkRound()) {
			state.setValue(2);
			return counter.getWave();
		}
		return -1;
	}
	
	public boolean isActive() {
		return (state.getValue() == 2);
	}
	
	public void setPosition(int points) {
		if (state.getValue() != 1 && state.getValue() != 2)
			return;
		counter.addScore(points);
	}
	
	public synchronized boolean tryReserve(int cost) {
		if (state.getValue() != 1 && state.getValue() != 2)
			return false;
		return counter.spendMoney(cost);
	}
	
	public synchronized void release(int amount) {
		if (state.getValue() != 1 && state.getValue() != 2)
			return;
		counter.addMoney(amount);
	}

	public boolean offer(JitterCounter lost)
	{
		if (state.getValue() != 1 && state.getValue() != 2)
			return false;
		return starBar.loseLives(lost);
	}
	
	public boolean complete() {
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

	public void incrementCount()
	{
		startWave(counter.getWave() + 1);
	}
	
	public int getCount() {
		return counter.getWave();
	}

	public int getTotal()
	{
		return counter.getScore();
	}

	public int getCurrent()
	{
		return counter.getMoney();
	}
	
	public int getSize() {
		return starBar.getLives();
	}

	public void initialize()
	{
		infoPanel.enemyEntered();
	}

	private void startWave(int wave) {
		if (state.getValue() != 2)
			return;
		counter.addBonus(wave);
		starBar.waveStarted(wave);
		this.infoPanel.reset();
		state.setValue(1);
	}
}
