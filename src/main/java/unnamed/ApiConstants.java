/*
 * Shared protocol tables and converters: field and key names, vehicle and location-source names,
 * and five categories whose string values map to integer codes. lookupIndex turns text into a code
 * and lookupValue turns a code back into text. Both go through the paired rows of categoryValues
 * and categoryIndexes, which must stay aligned by position.
 */
package unnamed;

public final class ApiConstants
{
	public ApiConstants()
	{
	}

	/**
	 * A missing value and a non-numeric one both become InvalidValueException, so callers handle a
	 * single exception type.
	 */
	public static final int parseRequiredInt(TextBuffer text) throws InvalidValueException
	{
		if(text == null)
			throw new InvalidValueException();
		try
		{
			return text.parseInt();
		} catch(NumberFormatException _ex)
		{
			throw new InvalidValueException();
		}
	}

	/**
	 * There is no range check: any index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getVehicleType(int i)
	{
		return vehicleTypes[i];
	}

	public static boolean toBoolean(int i)
	{
		return i != 0;
	}

	public static final int lookupIndex(int i, TextBuffer text)
	{
		if(text == null)
			return -1;
		// j is the position of the matching value in the category row; unmatched text falls back
		// to the last code of the index row, for example 3 for category 0 and -2 for category 4.
		int j = text.lastIndexOfAny(categoryValues[i]);
		if(j != -1)
			return categoryIndexes[i][j];
		else
			return categoryIndexes[i][categoryIndexes[i].length - 1];
	}

	public static final String lookupValue(int i, int j)
	{
		int k = categoryValues[i].length;
		// Only the first categoryValues[i].length codes are searched, from the end; for example
		// lookupValue(1, 2) checks positions 4, 3 and 2 and returns "person". A code not found
		// there throws IllegalArgumentException.
		do
		{
			if(k == 0)
				break;
			if(j == categoryIndexes[i][--k])
				return categoryValues[i][k];
		} while(true);
		throw new IllegalArgumentException();
	}

	/**
	 * The public name tables are read by position, so reordering entries changes which name each
	 * index refers to.
	 */
	public static final String fieldNames[] = {
		"user_id", "user_track_add_reply", "pin", "cap", "fav_info", "server_list", "server_auth_bob", "average_speed_nbr", "routing_vehicle", "total_time", 
		"status_code", "description", "boundingbox", "location_name", "info_field", "auth_token", "search_item", "name", "add_favorite_list", 
		"delete_favorite_id_list", "search_area", "lat", "lon", "position_item", "top_region_id", "name_node", "ext_services_crc_ok", "top_region_crc_ok", "header", 
		"body", "compact_search_reply", "search_hit_list", "crc_ok", "image_name", "status_uri", "category", "category_name", "category_list_reply", "cat", 
		"ad_results_text", "all_results_text"
	};
	public static final String fieldKeys[] = {
		"PIN", "field", "te", "key", "value", "crc", "uin", "id", "name", "ptui", 
		"route_id", "north_lat", "south_lat", "east_lon", "west_lon", "search_area_type", "search_item_type", "transaction_id", "numberfields", "info_type", 
		"description", "numberitems", "total_numberitems", "type", "top_region_crc", "switch_group_threshold", "status_line", "heading", "round", "length", 
		"crc_match", "image", "href", "count", "top_hits", "cat_id", "advert", "sec_o", "sec_l"
	};
	private static final String categoryValues[][] = {
		{
			"municipal", "city", "citypart", "other"
		}, {
			"street", "pointofinterest", "person", "misc", "other"
		}, {
			"phone_number", "mobile_phone", "image_url"
		}, {
			"string", "number", "choice"
		}, {
			"server", "backup", "config", "map"
		}
	};
	public static final String locationSources[] = {
		"gps", "locator", "route", "fleet", "traffic"
	};
	public static final String vehicleTypes[] = {
		"passengercar", "pedestrian"
	};
	/**
	 * Codes by position for each categoryValues row; lookupIndex uses the last code of a row as
	 * the fallback for unmatched text.
	 */
	private static final int categoryIndexes[][] = {
		{
			0, 1, 2, 3
		}, {
			0, 1, 2, 3, 4
		}, {
			0, 1, 2, 3
		}, {
			0, 1, 2, 3
		}, {
			0, 1, 2, 3, -2
		}
	};

}
