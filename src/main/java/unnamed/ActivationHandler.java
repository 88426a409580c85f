/*
 * Gates startup on activation: activateNative either sends the view to an activation screen and
 * returns false, or returns true so the caller can go on. canProceed reports whether the store
 * state and the platform flag allow going on. Both methods read the same ByteStore availability,
 * so their answers change together when it changes.
 */
package unnamed;

public final class ActivationHandler
    implements ActivationCheck
{

    private final ByteStore engine;
    private final BaseScreen4 view;
    private final NavigationSettings context;
    private boolean activationRequired;

    public ActivationHandler(NavigationSettings locationsupport, BaseScreen4 baseview, ByteStore storage)
    {
        engine = storage;
        view = baseview;
        context = locationsupport;
        // Read once here, so canProceed does not see a later change of the platform flag.
        activationRequired = !Platform.isActivationDisabled();
    }

    public final boolean activateNative()
    {
        if(engine.isAvailable())
        {
            if(Platform.hasNativeView())
                view.switchTo(17, false);
            else
            {
                // Types 1 and 2 share view 13 and first set the settings phase to 21; type 3 uses
                // view 15; any other type throws.
                switch(Platform.getPrimaryActivationType())
                {
                case 1:
                case 2:
                    context.phase = 21;
                    view.switchTo(13, false);
                    break;

                case 3:
                    view.switchTo(15, false);
                    break;

                default:
                    throw new IllegalStateException("Branding.getPrimaryActivationType() does not return a valid activation type for the native view activation");
                }
            }
            return false;
        } else
        {
            return true;
        }
    }

    public final boolean canProceed()
    {
        // False only when the store is unavailable and activation was required at construction; an
        // unavailable store with activation disabled still returns true.
        if(!engine.isAvailable() && activationRequired)
            return false;
        return true;
    }
}
