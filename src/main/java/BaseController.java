abstract class BaseController
{

	protected GameContext context;

	protected GameView ui;

	protected Stage state;

	protected BaseController(GameContext context, GameView ui, Stage state)
	{
		this.context = context;

		this.ui = ui;

		this.state = state;
	}
}
