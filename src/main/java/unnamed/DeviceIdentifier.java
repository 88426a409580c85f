/*
 * Gathers hardware identifiers from system properties and the local Bluetooth device into a
 * HardwareKeyCollection. identify records an ESN if one is found and falls back to an IMEI only
 * when there is none; it then adds an IMSI and the Bluetooth address when these are available.
 * Each property group is tried in the listed order, the first non-blank value wins, and leading
 * non-digit characters are removed from it. If no Bluetooth address is available and the
 * collection is still empty, NoKeysException is thrown.
 */
package unnamed;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

public final class DeviceIdentifier extends IdCollector {
	public DeviceIdentifier(CollectorContext params) {
		super(params);
	}

	public final void identify(HardwareKeyCollection messageQueue) throws NoKeysException {
		// readEsn returns true only after appending a key, so the IMEI lookup runs only when no
		// ESN property is set.
		if (!readEsn(messageQueue)) readImei(messageQueue);
		readImsi(messageQueue);
		readBluetoothAddress(messageQueue);
	}

	private boolean readEsn(HardwareKeyCollection messageQueue) {
		String esn;
		if ((esn = findProperty(new String[] { "sprint.device.esn", "ESN" })) != null) {
			esn = stripPrefix(esn);
			messageQueue.append(new HardwareKey(6, esn));
			return true;
		}
		return false;
	}

	private void readImei(HardwareKeyCollection messageQueue) {
		String imei;
		if ((imei = findProperty(new String[] {
			"com.sonyericsson.imei",
			"phone.imei",
			"com.nokia.IMEI",
			"com.nokia.mid.imei",
			"IMEI",
			"com.motorola.IMEI",
			"com.samsung.imei",
			"com.siemens.imei",
			"com.sagem.mobile.IMEI"
		})) != null) {
			imei = stripPrefix(imei);
			messageQueue.append(new HardwareKey(0, imei));
		}
	}

	private void readImsi(HardwareKeyCollection messageQueue) {
		String imsi;
		if ((imsi = findProperty(new String[] {
			"com.nokia.mid.imsi",
			"IMSI",
			"com.sagem.sim.IMSI"
		})) != null) {
			imsi = stripPrefix(imsi);
			messageQueue.append(new HardwareKey(3, imsi));
		}
	}

	private static void readBluetoothAddress(HardwareKeyCollection messageQueue) throws NoKeysException {
		String btAddr = null;
		try {
			btAddr = LocalDevice.getLocalDevice().getBluetoothAddress();
		} catch (BluetoothStateException e) {}
		// A BluetoothStateException leaves the address null, which is treated the same as no
		// Bluetooth address at all.
		if (btAddr != null) {
			messageQueue.append(new HardwareKey(1, btAddr));
			return;
		} else if (messageQueue.hasNoKeys()) {
			throw new NoKeysException(1);
		}
	}

	// returns the first non-blank value among the given system properties
	private static String findProperty(String[] propertyKeys) {
		// The lookup returns on the first property that is set and non-blank; a blank value does
		// not stop the search of later names.
		for (int i = 0; i < propertyKeys.length; i++) {
			String prop;
			if ((prop = System.getProperty(propertyKeys[i])) != null) {
				String trimmed;
				if ((trimmed = prop.trim()).length() > 0) {
					return trimmed;
				}
			}
		}
		return null;
	}

	// drops any leading non-digit characters
	private static String stripPrefix(String str) {
		int idx;
		for (idx = 0; (idx < str.length()) && (!Character.isDigit(str.charAt(idx))); idx++) {}
		// Example: "IMEI:35123" gives idx 5 and returns "35123". A string with no digit at all, or
		// an empty string, is returned unchanged.
		if ((idx > 0) && (idx < str.length())) {
			str = str.substring(idx);
		}
		return str;
	}
}
