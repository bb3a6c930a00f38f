public class PlaybackController
{
	private JitterCounter state = new JitterCounter(0);
	private InfoPanel player;
	private StarBar queue;
	private StatsPanel counter;
	public static boolean active;
	public static boolean loopFlag;

	public void setComponents(InfoPanel player, StarBar queue, StatsPanel counter)
	{
		this.player = player;
		this.queue = queue;
		this.counter = counter;
	}

	public void start()
	{
		if (state.getValue() != 0)
			return;
		state.setValue(2);
		queue.reset();
		counter.syncValues();
		commit(1);
	}

	public int takeNext()
	{
		if (state.getValue() != 1 && state.getValue() != 2)
			return -1;
		counter.animate();
		if (player.checkRound()) {
			state.setValue(2);
			return counter.getBonus();
		}
		return -1;
	}
	
	public boolean isActive() {
		return (state.getValue() == 2);
	}
	
	public void setPosition(int sec) {
		if (state.getValue() != 1 && state.getValue() != 2)
			return;
		counter.addFirst(sec);
	}
	
	public synchronized boolean tryReserve(int sec) {
		if (state.getValue() != 1 && state.getValue() != 2)
			return false;
		return counter.spendSecond(sec);
	}
	
	public synchronized void release(int sec) {
		if (state.getValue() != 1 && state.getValue() != 2)
			return;
		counter.addSecond(sec);
	}

	public boolean offer(JitterCounter item)
	{
		if (state.getValue() != 1 && state.getValue() != 2)
			return false;
		return queue.tryConsume(item);
	}
	
	public boolean complete() {
		if (state.getValue() != 1 && state.getValue() != 2)
			return false;
		player.hideButtons();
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
		commit(counter.getBonus() + 1);
	}
	
	public int getCount() {
		return counter.getBonus();
	}

	public int getTotal()
	{
		return counter.getFirst();
	}

	public int getCurrent()
	{
		return counter.getSecond();
	}
	
	public int getSize() {
		return queue.getCount();
	}

	public void initialize()
	{
		player.onTick();
	}

	private void commit(int param) {
		if (state.getValue() != 2)
			return;
		counter.addBonus(param);
		queue.onEvent(param);
		this.player.reset();
		state.setValue(1);
	}
}
