package unnamed;

public final class NodeFactory 
{
	  /**
	   * Every overload forwards to the shared manager, which must be assigned before any create
	   * call or it throws NullPointerException.
	   */
	  public final Layer create(String name, String text, ActionHandler handler, ActionCommand2[] commands) {return manager.buildCommandLayer(name, text, handler, commands, null);}

	  public final Layer create(String name, String text, ItemListener listener, ItemListener listener2) {return manager.buildLayer(name, text, listener, listener2, null);}

	  public final Layer create(String name, String text, ItemListener listener, ItemListener listener2, ItemListener listener3) {return manager.buildLayer(name, text, listener, listener2, listener3);}

	  public final Layer createVariant(String name, String text, ItemListener listener, ItemListener listener2) {return manager.buildLayerVariant(name, text, listener, listener2, null);}

	  /**
	   * The flag argument is ignored; it only distinguishes this overload, and the builder always
	   * receives 0.
	   */
	  public final Layer create(String name, String text, ItemListener listener, boolean flag) {return manager.buildSingleLayer(name, text, listener, 0);}

	  public final Layer create(String name, String text, BackgroundImage background, ItemListener listener, ItemListener listener2, boolean flag) {return manager.buildBackgroundLayer(name, text, background, listener, listener2);}

	  /**
	   * Same as the two-listener background overload with the second listener null; flag is
	   * unused.
	   */
	  public final Layer create(String name, String text, BackgroundImage background, ItemListener listener, boolean flag) {return manager.buildBackgroundLayer(name, text, background, listener, null);}

	  public final Layer create(String name, String text, ItemListener listener) {return manager.buildSingleLayerVariant(name, text, listener, 0);}

	public static NodeFactory getInstance()
	{
		return INSTANCE;
	}
	
	public NodeBuilder manager;
	
	private NodeFactory() 
	{

	}
	
	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static final NodeFactory INSTANCE = new NodeFactory();
}
