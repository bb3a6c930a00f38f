abstract class BaseController
{

	protected GameContext context;

	protected GameView view;

	protected Stage stage;

	protected BaseController(GameContext context, GameView view, Stage stage)
	{
		this.context = context;

		this.view = view;

		this.stage = stage;
	}
}
