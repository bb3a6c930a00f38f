abstract class BaseController
{

	protected GameContext context;

	protected GameView ui;

	protected Stage state;

	protected BaseController(GameContext context, GameView view, Stage stage)
	{
		this.context = context;

		this.ui = view;

		this.state = stage;
	}
}
