/*
 * Registers itself with the map view when built, then on each update compares state.active with
 * the value seen last time, so sound 4 is queued only when active turns on.
 */
package unnamed;

public final class GpsStatusListener extends Layout implements GuidanceListener {

	private boolean wasActive= false;
	private NavState state;
	
	public GpsStatusListener(SoundConductor sounds, NavState state) {
		super(sounds);
		this.state= state;
		context.mapView.register(this);
	}
	
	public final void update() {
		// Play a sound when the state becomes active
		if(state.active && !wasActive){
			listener.enqueue(playSound(4, null, 0, null, 0, 0));
		}
		wasActive= state.active;
	}
}
