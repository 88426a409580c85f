/*
 * Gathers device, language, store and activation values from the platform and from the settings
 * and byte store instances fetched once in the constructor.
 */
package unnamed;

public final class TouchState {
	private NavigationSettings settings;
	private ByteStore store;

	public TouchState() {
		settings = NavigationSettings.getInstance();
		store = ByteStore.getInstance();
	}

	public final String getDeviceId() {
		return Platform.getDeviceId();
	}

	/**
	 * Returns {longitude, latitude} only when routing is not playing and its startTime is under
	 * 300000 ms old, so 4 minutes gives the pair and 6 minutes null; the fields are read under the
	 * state's lock.
	 */
	public final int[] getCachedPosition() {
		PlaybackState res = settings.routing;
		synchronized (res) {
			if (!res.isPlaying()
					&& System.currentTimeMillis() - res.startTime < 5L * 60L * 1000L) {
				return new int[] { res.longitude, res.latitude };
			}
			return null;
		}
	}

	public final String getLanguageName() {
		return settings.language.name;
	}

	public final String getStoreKey() {
		return settings.store.getStoreKey();
	}

	public final String getUin() {
		return store.uin;
	}

	public final String getAppVersion() {
		return Platform.getAppVersion();
	}

	public final String getActivationDeviceId() {
		ActivationData activation = settings.activation;
		if (activation != null) {
			return activation.deviceId;
		}
		return null;
	}

	public final boolean isReady() {
		return store.isReady();
	}

}
