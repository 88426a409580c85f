/*
 * Holds one eagerly created factory whose create overloads build Layer objects by forwarding to
 * the public builder field, filling null or 0 for arguments an overload does not take.
 */
package unnamed;

public final class NodeFactory 
{
	  /**
	   * Every overload forwards to the shared builder, which must be assigned before any create
	   * call or it throws NullPointerException.
	   */
	  public final Layer create(String name, String text, ActionHandler handler, ActionCommand2[] commands) {return builder.buildCommandLayer(name, text, handler, commands, null);}

	  /**
	   * Without a cancel listener, null goes in that position; the three-listener overload below
	   * passes all three.
	   */
	  public final Layer create(String name, String text, ItemListener yes, ItemListener no) {return builder.buildLayer(name, text, yes, no, null);}

	  public final Layer create(String name, String text, ItemListener yes, ItemListener no, ItemListener cancel) {return builder.buildLayer(name, text, yes, no, cancel);}

	  public final Layer createVariant(String name, String text, ItemListener ok, ItemListener cancel) {return builder.buildLayerVariant(name, text, ok, cancel, null);}

	  public final Layer create(String name, String text, ItemListener listener, boolean flag) {return builder.buildSingleLayer(name, text, listener, 0);}

	  public final Layer create(String name, String text, BackgroundImage background, ItemListener next, ItemListener cancel, boolean flag) {return builder.buildBackgroundLayer(name, text, background, next, cancel);}

	  public final Layer create(String name, String text, BackgroundImage background, ItemListener listener, boolean flag) {return builder.buildBackgroundLayer(name, text, background, listener, null);}

	  public final Layer create(String name, String text, ItemListener listener) {return builder.buildSingleLayerVariant(name, text, listener, 0);}

	public static NodeFactory getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * Public and never set by this class, so callers assign it on the shared instance before
	 * creating layers.
	 */
	public NodeBuilder builder;
	
	private NodeFactory() 
	{

	}
	
	/**
	 * Built at class initialization, so getInstance never returns null and every caller shares one
	 * builder field.
	 */
	private static final NodeFactory INSTANCE = new NodeFactory();
}
