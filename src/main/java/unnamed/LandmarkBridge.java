/*
 * Copies places read through ImageCarrier into a JSR-179 LandmarkStore, removes them again, and
 * converts address data between AddressInfo and rows of {label, value, key}. Subclasses supply the
 * store through createStore and the add call through addLandmark. openStore must succeed before
 * saveLandmark or deleteMatching do anything, since both return early without a store. Access
 * depends on isReady, which caches a passed permission check. A SecurityException during save,
 * delete or open calls reset, so the check runs again. collectLandmarks separately gathers the
 * device's landmark stores into a list of StoreEntry objects.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Coordinates;
import javax.microedition.location.Landmark;
import javax.microedition.location.LandmarkException;
import javax.microedition.location.LandmarkStore;
import javax.microedition.location.QualifiedCoordinates;

public abstract class LandmarkBridge {
    /**
     * Null until openStore succeeds.
     */
    private LandmarkStore store;
    /**
     * Cached permission result, set by isReady and cleared by reset.
     */
    private boolean available;
    /**
     * These keys are matched against the third element of each address row in toAddressInfo.
     * urlKey also tags the URL row that toFields writes.
     */
    private static String fullAddressKey = "vis_full_address";
    private static String addressKey = "vis_address";
    private static String houseNumberKey = "vis_house_nbr";
    private static String zipAreaKey = "vis_zip_area";
    private static String zipCodeKey = "vis_zip_code";
    private static String stateKey = "state";
    private static String urlKey = "url";
    private static String wapUrlKey = "wap_url";

    public final void saveLandmark(ImageCarrier carrier) {
        if(!isStoreOpen())
            return;
        // Coordinates are held in fixed point and converted to the double values
        // QualifiedCoordinates takes.
        double latitude = CoordinateUtil.fromFixed(carrier.getLatitude());
        double longitude = CoordinateUtil.fromFixed(carrier.getLongitude());
        // NaN altitude and accuracies mark those values as unknown.
        QualifiedCoordinates coordinates = new QualifiedCoordinates(latitude, longitude, Float.NaN, Float.NaN, Float.NaN);
        AddressInfo info = null;
        String[][] fields;
        // Without address rows, the landmark gets no AddressInfo.
        if((fields = carrier.getCells()) != null)
            info = toAddressInfo(fields);
        // Names are cut the same way here and in matches, so a stored name and a carrier name
        // still compare equal.
        String name = truncateName(carrier.getName());
        Landmark landmark = new Landmark(name, carrier.getDescription(), coordinates, info);
        try {
            addLandmark(store, landmark);
            return;
        } catch(IOException _ex) {
            return;
        } catch(SecurityException _ex) {
            reset();
            return;
        } catch (IllegalArgumentException _ex) {
            return;
        }
    }

    public abstract void addLandmark(LandmarkStore store, Landmark landmark) throws IOException;

    // Landmark names are limited to 32 characters
    private static String truncateName(String s) {
        if(s.length() <= 32)
            return s;
        else
            return s.substring(0, 32);
    }

    public final boolean deleteMatching(ImageCarrier carrier) {
        if(!isStoreOpen())
            return false;
        String name = truncateName(carrier.getName());
        Enumeration enumeration;
        // A store-level search by name narrows the candidates. A null result means the query
        // failed, which counts as no match.
        if((enumeration = findLandmarks(store, null, name)) == null)
            return false;
        do {
            if(!enumeration.hasMoreElements())
                break;
            Landmark landmark;
            // Deletes only the first landmark that has coordinates and matches, then stops. The
            // method returns true only in that case.
            if((landmark = (Landmark) enumeration.nextElement()).getQualifiedCoordinates() != null && matches(landmark, carrier)) {
                deleteLandmark(store, landmark);
                return true;
            }
        } while(true);
        return false;
    }

    public static Enumeration findLandmarks(LandmarkStore store, String category, String name) {
        Enumeration enumeration = null;
        try {
            // With no filter, the whole store is enumerated. An IOException leaves the result
            // null.
            if(category == null && name == null)
                enumeration = store.getLandmarks();
            else
                enumeration = store.getLandmarks(category, name);
        } catch(IOException _ex) {
        }
        return enumeration;
    }

    public void deleteLandmark(LandmarkStore store, Landmark landmark) {
        try {
            store.deleteLandmark(landmark);
            return;
        } catch(IOException _ex) {
            return;
        } catch(LandmarkException _ex) {
            return;
        } catch(SecurityException _ex) {
            // A SecurityException clears availability. The other failures are ignored.
            reset();
        }
    }

    // Same name and less than 2 metres apart
    public final boolean matches(Landmark landmark, ImageCarrier carrier) {
        QualifiedCoordinates qualifiedCoordinates;
        // Both names are truncated before comparing, and a landmark without qualified coordinates
        // never matches.
        if(truncateName(carrier.getName()).equals(truncateName(landmark.getName())) && (qualifiedCoordinates = landmark.getQualifiedCoordinates()) != null) {
            double latitude = CoordinateUtil.fromFixed(carrier.getLatitude());
            double longitude = CoordinateUtil.fromFixed(carrier.getLongitude());
            // Coordinates.distance returns metres.
            if(qualifiedCoordinates.distance(new Coordinates(latitude, longitude, Float.NaN)) < 2.0F)
                return true;
        }
        return false;
    }

    public final void openStore(boolean flag) {
        // Does nothing until permissions are confirmed. The flag is passed unchanged to the
        // subclass.
        if(!isReady())
            return;
        try {
            store = createStore(flag);
            return;
        } catch(SecurityException _ex) {
            reset();
        }
    }

    public abstract LandmarkStore createStore(boolean flag);

    private boolean isStoreOpen() {
        if(store != null && isReady())
            return true;
        else
            return false;
    }

    private boolean isReady() {
        PermissionChecker permissions;
        // Once all three checks return something other than -128, the true result sticks. While it
        // is false, every call repeats the checks.
        if(!available && (permissions = NavigationSettings.getInstance().getDeviceInfo()).checkPermission((short) 2) != -128 && permissions.checkPermission((short) 0) != -128 && permissions.checkPermission((short) 1) != -128)
            available = true;
        return available;
    }

    private void reset() {
        available = false;
        return;
    }

    private static AddressInfo toAddressInfo(String[][] fields) {
        String zipCode = null;
        String state = null;
        String fullAddress = null;
        String address = null;
        String houseNumber = null;
        String zipArea = null;
        String phone = null;
        String url = null;
        AddressInfo info = new AddressInfo();
        // Rows are read in order, so for keys taken by plain assignment a later row wins.
        for(int index = 0; index < fields.length; index++) {
            String key = fields[index][2];
            String value = fields[index][1];
            // The rows toFields makes for fields 2 to 7 have no key, so they match nothing.
            if(key == null)
                continue;
            // A phone_number row overrides any earlier mobile_phone value, while mobile_phone is
            // taken only if no phone is set yet.
            if(key.equals("phone_number"))
                phone = value;
            else
            if(phone == null && key.equals("mobile_phone"))
                phone = value;
            else
            if(key.equals("special_flag"))
                continue;
            // A url row is kept only when no URL is set yet, but a wap_url row always replaces it.
            if(url == null && key.equals(urlKey))
                url = value;
            else
            if(key.equals(wapUrlKey))
                url = value;
            else
            if(key.equals(fullAddressKey))
                fullAddress = value;
            else
            if(key.equals(addressKey))
                address = value;
            else
            if(key.equals(houseNumberKey))
                houseNumber = value;
            else
            if(key.equals(stateKey))
                state = value;
            else
            if(key.equals(zipCodeKey))
                zipCode = value;
            else
            if(key.equals(zipAreaKey))
                zipArea = value;
        }

        // When there is no full address, one is built: house number "12" and address "Main St"
        // give "12 Main St". An address alone is used as it is, and a house number alone is
        // dropped.
        if(fullAddress == null) {
            if(houseNumber != null && address != null)
                fullAddress = (new StringBuffer()).append(houseNumber).append(" ").append(address).toString();
            else
            if(address != null)
                fullAddress = address;
        }
        // Field ids 2, 3, 4, 6, 17 and 16 are AddressInfo.STREET, POSTAL_CODE, CITY, STATE,
        // PHONE_NUMBER and URL. Null values are passed through unchanged.
        info.setField(2, fullAddress);
        info.setField(3, zipCode);
        info.setField(4, zipArea);
        info.setField(6, state);
        info.setField(17, phone);
        info.setField(16, url);
        return info;
    }

    public static String[][] toFields(AddressInfo info) {
        ArrayList list = new ArrayList(2);
        // Fields 2 to 7 are copied with a label but no key. Phone and URL rows get keys so
        // toAddressInfo can read them back.
        for(int index = 2; index <= 7; index++) {
            String field;
            if((field = info.getField(index)) != null)
                list.add(buildField(index, field, null));
        }

        String phone;
        if((phone = info.getField(17)) != null)
            list.add(buildField(17, phone, "phone_number"));
        String url;
        if((url = info.getField(16)) != null)
            list.add(buildField(16, url, urlKey));
        // Returns null, not an empty array, when no field is set.
        if(list.size == 0)
            return null;
        String fields[][] = new String[list.size][];
        list.toArray(fields);
        return fields;
    }

    // Builds a {label, value, key} triple for an AddressInfo field
    private static String[] buildField(int i, String value, String key) {
        short id = fieldKey(i);
        String label = null;
        // A field id without a resource gets a null label.
        if(id != -1) {
            label = NavigationSettings.getInstance().context.getString(id);
        }
        String entry[];
        (entry = new String[3])[0] = label;
        entry[1] = value;
        entry[2] = key;
        return entry;
    }

    private static short fieldKey(int i) {
        switch(i) {
            case 2:
                return 486;

            case 3:
                return 487;

            case 4:
                return 488;

            case 5:
                return 489;

            case 6:
                return 490;

            case 7:
                return 491;

            case 16:
                return 492;

            case 17:
                return 493;
        }
        return -1;
    }

    public static void collectLandmarks(ArrayList list) {
        // Needs a separate permission from isReady. Without it, the list is left untouched.
        if(NavigationSettings.getInstance().getDeviceInfo().checkPermission((short) 0) == -128)
            return;
        // The default store, opened by a null name, is added first.
        collectFromStore(null, list);
        String storeNames[] = null;
        try {
            // If listing fails, storeNames stays null and only the default store is collected.
            storeNames = LandmarkStore.listLandmarkStores();
        } catch(IOException _ex) {
        } catch(SecurityException _ex) {
        }
        if(storeNames != null) {
            for(int index = 0; index < storeNames.length; index++) {
                String name;
                // Skips the one store whose name is written into this check.
                if(!(name = storeNames[index]).equals("WF Navigator"))
                    collectFromStore(name, list);
            }
        }
    }

    private static void collectFromStore(String name, ArrayList list) {
        try {
            LandmarkStore landmarkstore = LandmarkStore.getInstance(name);
            // The default store is shown under a name taken from resources.
            if(name == null)
                name = NavigationSettings.getInstance().context.getString((short) 778);
            StoreEntry entry;
            // Only stores whose entry reports valid are added. Each caught exception drops that
            // store silently.
            if((entry = new StoreEntry(name, landmarkstore)).isValid())
                list.add(entry);
            return;
        } catch(NullPointerException _ex) {
            return;
        } catch(IOException _ex) {
            return;
        } catch(SecurityException _ex) {
            return;
        }
    }
}
