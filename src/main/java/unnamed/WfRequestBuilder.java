/*
 * Writes client requests as XML through one XmlWriter that the constructor starts on the output
 * stream. A full document is a header from writeHeader (declaration, doctype, open root element
 * and an auth block), then transaction elements opened by startTransaction, then closeAll.
 * writeRouteRequest, writeFavoritesRequest, writePoiInfo, writeRegistration and the e-mail writers
 * build a whole document under the builder's transactionId; the methods taking a transId write
 * only their transaction element, so the caller writes the header first and closes afterwards.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

public final class WfRequestBuilder {
	private XmlWriter writer;
	private ByteStore store;
	private NavigationSettings settings;
	/**
	 * Language code and uin are copied once at construction; later changes in settings or store
	 * are not seen by this builder.
	 */
	private String language;
	private String uin;
	/**
	 * Used only by the methods that write a full document; the rest take their own id.
	 */
	private int transactionId;

	public WfRequestBuilder(OutputStream out, String encoding, int transId)
			throws IOException {
		this.store = ByteStore.getInstance();
		this.settings = NavigationSettings.getInstance();
		this.language = settings.language.code;
		this.uin = store.uin;
		this.writer = new XmlWriter();
		writer.start(out, encoding);
		this.transactionId = transId;
	}

	/**
	 * Writes paging, a fixed max_hits of 20 and a heading unless it is -1, then the query text, at
	 * most one category element and at most one area form.
	 */
	public final void writeCompactSearch(LocationRequest model, int transId,
			int startIndex, int endIndex, int round, int heading) throws IOException {
		startTransaction("compact_search_request", transId);
		writer.attributeInt("start_index", startIndex);
		writer.attributeInt("end_index", endIndex);
		writer.attributeInt("max_hits", 20); 
		writer.attribute("language", language);
		writer.attributeInt("round", round);
		if (heading != -1) {
			writer.attributeInt("heading", heading);
		}
		writer.attributeInt("version", 1);
		String qualifier = model.queryText;
		writer.startTag("search_item_query");
		// A null query is sent as empty text, so search_item_query is always present.
		writer.writeText((qualifier != null) ? qualifier : "");
		writer.endTagChecked("search_item_query");
		String category = model.categoryQuery;
		int categoryId = model.categoryId;
		// A category id of 0 or more wins over the category text; with neither, no category
		// element is written.
		if (categoryId >= 0) {
			writer.startTag("category_id");
			writer.writeInt(categoryId);
			writer.endTagChecked("category_id");
		} else if (category != null) {
			writer.startTag("category_query");
			writer.writeText(category);
			writer.endTagChecked("category_query");
		}

		String qual = model.areaQuery;
		// Area forms are tried in order: wg code, then text area with top region when neither
		// route area nor distance is used, then the cached routing position, then a distance
		// around an origin; a distance of 0 or more with no origin writes no area.
		if (model.wgType != -1) {
			// writeWgChen opens its own wgchen element inside this request, with the wg code as
			// its transaction id.
			writeWgChen(model.getWgCode());
		} else if (!model.useRouteArea && model.distance < 0L) {
			writer.startTag("search_area_query");
			writer.writeText(qual != null ? qual : "");
			writer.endTagChecked("search_area_query");
			writer.startTag("top_region_id");
			writer.writeInt(model.topRegion.id);
			writer.endTagChecked("top_region_id");
		} else if (model.useRouteArea) {
			// The cached fix: latitude first, then longitude.
			writePositionItem(settings.routing.latitude,
					settings.routing.longitude);
		} else if (model.distance >= 0L && model.distanceOrigin != null) {
			writePositionData(model.distanceOrigin);
			writer.startTag("distance");
			// The long distance is narrowed to int.
			writer.writeInt((int) model.distance);
			writer.endTagChecked("distance");
		}
		writer.endTagChecked("compact_search_request");
	}

	/**
	 * The five wg attributes come from the routing record in settings, not from the search model.
	 */
	public final void writeWgChen(int transId) throws IOException {
		RecordBase details = settings.routing;

		startTransaction("wgchen", transId);
		writer.attribute("wg_o", details.wgOrigin);
		writer.attribute("wg_l", details.wgLine);
		writer.attribute("wg_a", details.wgArea);
		writer.attribute("wg_w", details.wgWeight);
		writer.attribute("wg_t", details.wgTime);
		writer.endTagChecked("wgchen");
	}

	/**
	 * Header with uin and hardware keys, the route body under the builder's transactionId, then
	 * everything closed.
	 */
	public final void writeRouteRequest(PositionSource request)
			throws IOException {
		writeHeader(false);
		writeRouteRequestBody(request, transactionId);
		writer.closeAll();
	}

	public final void writeRouteRequestBody(PositionSource request,
			int transId) throws IOException {
		startTransaction("route_request", transId);
		writer.startTag("route_request_header");
		// Previous route id and reroute reason are sent only when the request reports a previous
		// route.
		if (request.hasPreviousRoute()) {
			writer.attributeInt("previous_route_id",
					request.previousRouteId);
			writer.attributeInt("reroute_reason", request.rerouteReason);
		}
		writer.startTag("route_preferences");
		writer.attribute("route_description_type", "normal");
		writer.attributeBoolean("route_items", false);
		writer.startTag("route_settings");
		writer.attribute("route_vehicle", ApiConstants
				.getVehicleType(settings.routeMode));
		writer.attributeBoolean("avoid_toll_road",
				ApiConstants.toBoolean(settings.tollMode));
		writer.attributeBoolean("avoid_highway",
				ApiConstants.toBoolean(settings.highwayMode));
		// An element named by settings.getRouteName(), always holding 1.
		writeIntElement(settings.getRouteName(), 1);
		writeTextElement("language", language);
		writer.endTagChecked("route_settings");
		writer.endTagChecked("route_preferences");
		writer.endTagChecked("route_request_header");

		// Origin is written before destination, each in its own routeable_item_list.
		PlaceData item = request.origin;
		writer.startTag("routeable_item_list");
		writeAnyLocation(item);
		writer.endTagChecked("routeable_item_list");
		item = request.destination;
		writer.startTag("routeable_item_list");
		writeAnyLocation(item);
		writer.endTagChecked("routeable_item_list");
		writer.endTagChecked("route_request");
	}

	/**
	 * Builds a complete e-mail request whose map box reaches 100000 units each way from (x, y),
	 * e.g. x 500000 gives north 600000 and south 400000, with one symbol at that point named by
	 * space.
	 */
	public final void writeLocalMap(int x, int y, String space,
			String addressee, String mapName) throws IOException {
		writeEmailRequest(addressee, "Map");
		writer.startTag("local_map_data");
		writeTextElement("language", language);
		writeTextElement("signature", mapName);
		writeBoundingBox(x + 100000, y - 100000, x - 100000, y + 100000);
		writeTextElement("local_map_string", space);
		// Mark the given position on the map
		writer.startTag("map_symbol_list");
		writer.startTag("map_symbol_item");
		writer.attribute("href", "");
		writePositionItem(x, y);
		writeTextElement("name", space);
		// The symbol item, symbol list, map data, request and root tags are still open here and
		// are left to closeAll.
		writer.closeAll();
	}

	/**
	 * Refers to the route by its id and names both ends by display name; the two location strings
	 * are single spaces.
	 */
	public final void writeRouteMessage(PositionSource route,
			String addressee, String signature) throws IOException {
		writeEmailRequest(addressee, "Route");
		writer.startTag("route_message_data");
		writer.attribute("route_id", route.routeId);
		writeTextElement("language", language);
		writeTextElement("signature", signature);

		writeTextElement("originString", route.originLocation
				.getDisplayName());
		writeTextElement("originLocationString", " ");
		writeTextElement("destinationString",
				route.destinationLocation.getDisplayName());
		writeTextElement("destinationLocationString", " ");
		writer.closeAll();
	}

	/**
	 * Returns what writeFavoritesBody returns; the document is closed even when the body wrote no
	 * transaction element.
	 */
	public final int writeFavoritesRequest(NavigatorScreen favorites)
			throws IOException {
		writeHeader(false);
		int res = writeFavoritesBody(favorites, transactionId);
		close();
		return res;
	}

	/**
	 * favorites.activate fills the three lists; if it returns false the method returns 131072
	 * without writing a transaction element, otherwise it writes the sync request and returns 0.
	 */
	public final int writeFavoritesBody(NavigatorScreen favorites,
			int transId) throws IOException {
		ArrayList removedIds = new ArrayList(10);
		ArrayList storedEntries = new ArrayList(10);
		ArrayList activeNames = new ArrayList(20);
		if (!favorites.activate(transId, removedIds, storedEntries,
				activeNames))
			return 131072;
		startTransaction("user_favorites_request", transId);

		writer.attributeBoolean("sync_favorites", true);
		// we want mc2 coordinates.
		writer.attribute("position_system", "MC2");
		writer.attributeBoolean("fav_info_in_desc", false);

		// Each section is written only when its list is non-empty: active ids, ids to delete, then
		// new favorites.
		if (activeNames.size > 0) {
			writer.startTag("favorite_id_list");
			int count = activeNames.size;
			for (int i = 0; i < count; i++) {
				String serverUuid = (String) activeNames.get(i);
				writeTextElement("favorite_id", serverUuid);
			}
			writer.endTag();
		}

		if (removedIds.size > 0) {
			writer.startTag("delete_favorite_id_list");
			int count = removedIds.size;
			for (int i = 0; i < count; i++) {
				String serverUuid = (String) removedIds.get(i);
				writeTextElement("favorite_id", serverUuid);
			}
			writer.endTagChecked("delete_favorite_id_list");
		}

		if (storedEntries.size > 0) {
			writer.startTag("add_favorite_list");
			int count = storedEntries.size;
			for (int i = 0; i < count; i++) {
				ContactEntry entry = (ContactEntry) storedEntries.get(i);
				writer.startTag("favorite");

				// New favorites are sent with id 0 and empty short name, category and map icon;
				// their position comes from the entry itself.
				writer
						.attributeInt("id", 0);
				
				writer.attribute("name", entry.name);
				writer.attribute("short_name", "");
				writer.attribute("description",
						entry.description);
				writer.attribute("category", "");
				writer.attribute("map_icon_name", "");
                writePositionData(entry);
                String[][] extras = entry.extras;
                if(extras != null){
	                // Each extras row is read as value, key and type at indices 0, 1 and 2.
	                for (int j = 0; j < extras.length; j++) {
	                	writer.startTag("fav_info");
	                	writer.attribute("type", extras[j][2]);
	                	writer.attribute("key", extras[j][1]);
	                	writer.attribute("value", extras[j][0]);
	                	writer.endTagChecked("fav_info");
					}
                }
                writer.endTagChecked("favorite");
			}
			writer.endTagChecked("add_favorite_list");
		}
		writer.endTagChecked("user_favorites_request");
		return 0;
	}

	public final void writeFavoritesCrc(String newCRC, int transId)
			throws IOException {
        startTransaction("user_favorites_crc_request", transId);
        writer.attribute("crc", newCRC);
        writer.endTagChecked("user_favorites_crc_request");
	}

	/**
	 * Writes a full activation document whose header holds an empty auth_activate_request instead
	 * of uin and keys, then an activate_request carrying only the fields supplied.
	 */
	public final void writeRegistration(String activationCode,
			boolean mayUse, String phoneNo, String userName, String userEmail,
			boolean followup) throws IOException {
		startActivation();
		if (activationCode != null) {
			writer.attribute("activation_code", activationCode);
		}
		// The uin attribute is left out when the uin is empty.
		if (uin.length() != 0) {
			writer.attribute("uin", uin);
		}
		// may_use is written only when false; true is never sent.
		if (mayUse == false) {
			writer.attributeBoolean("may_use", mayUse);
		}
		if (phoneNo != null) {
			writeTextElement("phone_number", phoneNo);
		}
		if (userName != null) {
			writeTextElement("name", userName);
		}
		if (userEmail != null) {
			writeTextElement("email", userEmail);
		}
		if (followup) {
			writer.startTag("opt_in");
			writer.attribute("name", "prod-info");
			writer.endTag();
		}
		// Hardware keys go inside the activate_request here, because the activation header leaves
		// them out.
		writeHardwareKeys();
		writer.closeAll();
	}

	/**
	 * searchType serves as the transaction id, the activation code is sent empty, and xml becomes
	 * the text of server_auth_bob with its crc.
	 */
	public final void writeActivate(String crc, String xml, int searchType)
			throws IOException {
		startTransaction("activate_request", searchType);
		writer.attribute("activation_code", "");
		writer.startTag("server_auth_bob");
		writer.attribute("crc", crc);
		writer.writeText(xml);
		writer.endTagChecked("server_auth_bob");
		writer.endTagChecked("activate_request");
	}

	/**
	 * A complete document asking for one place's details, identified by its item id.
	 */
	public final void writePoiInfo(NamedEntry entry) throws IOException {
		startRequest("poi_info_request");
		writeSearchItem(entry);
		writeTextElement("language", language);
		writer.closeAll();
	}

	public final void writeTrackAdd(SavedPlace[] places, int transId)
			throws IOException {
        startTransaction("user_track_add_request", transId);
        writeTextElement("uin", uin);

        for (int i = 0; i < places.length; i++) {
            writer.startTag("user_track_item");
            // Time in whole seconds: createdAt in milliseconds divided by 1000 and cast to int, so
            // 1500 gives 1.
            writer.attributeInt("time", (int)(places[i].createdAt/1000L));
            writer.attribute("source", "");
            writePositionData(places[i]);
            writer.endTagChecked("user_track_item");
        }
        writer.endTagChecked("user_track_add_request");
	}

	public final void writeUserRequest(UserRights model, int transId)
			throws IOException {
		startTransaction("user_request", transId);
		writer.startTag("user");
		writer.attribute("uin", uin);
		// the account logged in with: its name, and its password as the server knows it
		if (model.userName != null)
			writer.attribute("name", model.userName);
		if (model.password != null)
			writeTextElement("password", model.password);
		String password = model.newPassword;
		if (password != null)
			writeTextElement("new_password", password);
		String pin = model.pin;
		int i = model.pinId;
		// A pin element is written only for a non-null pin, under pinId: an empty pin gives a
		// delete child, any other pin the pin and a fixed comment as attributes.
		if (pin != null) {
			writer.startTag("pin");
			writer.attributeInt("id", i);
			if (pin.length() == 0) {
				writer.startTag("delete");
				writer.endTag();
			} else {
				writer.attribute("PIN", pin);
				writer.attribute("comment",
						"set by RouteGuide");
			}
			writer.endTag();
		}
		writer.endTagChecked("user");
		writer.endTagChecked("user_request");
	}

	public final void writeUserCap(int transId) throws IOException {
		startTransaction("user_cap_request", transId);
		writer.endTagChecked("user_cap_request");
	}

	/**
	 * Sends the known top region crc with MC2 positions and the builder's language.
	 */
	public final void writeTopRegion(String crc, int transId)
			throws IOException {
		startTransaction("top_region_request", transId);
		writer.attribute("top_region_crc", crc);
		writer.startTag("top_region_request_header");
		writer.attribute("position_system", "MC2");
		writeTextElement("language", language);
		writer.endTagChecked("top_region_request_header");
		writer.endTagChecked("top_region_request");
	}

	/**
	 * Writes a non-activation header and opens a transaction under the builder's transactionId;
	 * the caller adds the content and closes.
	 */
	private void startRequest(String requestType) throws IOException {
		writeHeader(false);
		startTransaction(requestType, transactionId);
	}

	/**
	 * Like startRequest but with the activation header, always as an activate_request.
	 */
	private void startActivation() throws IOException {
		writeHeader(true);
		startTransaction("activate_request", transactionId);
	}

	/**
	 * Arguments come in north, west, south, east order, written as MC2 values.
	 */
	private void writeBoundingBox(int north, int west, int south, int east)
			throws IOException {
		writer.startTag("boundingbox");
		writer.attributeInt("north_lat", north);
		writer.attributeInt("west_lon", west);
		writer.attributeInt("south_lat", south);
		writer.attributeInt("east_lon", east);
		writer.attribute("position_system", "MC2");
		writer.endTagChecked("boundingbox");
	}

	/**
	 * Opens a full email_request and its header; the subject is type followed by " from
	 * RouteGuide", e.g. "Route from RouteGuide".
	 */
	private void writeEmailRequest(String addressee, String type)
			throws IOException {
		startRequest("email_request");
		writer.startTag("email_request_header");
		writer.attribute("image_format", "gif");
		writer.attribute("message_type", "html");
		writeTextElement("email_address", addressee);
		writeTextElement("subject", new StringBuffer().append(type).append(
				" from RouteGuide").toString());
		writeTextElement("return_email_address", "noreply@routeguide.example");
		writer.endTagChecked("email_request_header");
	}

	// Search items are sent by id, anything else by position.
	private void writeAnyLocation(PlaceData location) throws IOException {
		if (location instanceof Location2) {
			writeSearchItem((Location2) location);
		} else {
			writePositionData(location);
		}
	}

	private void writeSearchArea(SearchArea area) throws IOException {
		writer.startTag("search_area");
		writer.attribute("search_area_type", ApiConstants.lookupValue(0,
				area.type));
		writeTextElement("name", area.name);
		writeTextElement("areaid", area.areaId);
		writer.endTagChecked("search_area");
	}

	private void writeSearchItem(Location2 item) throws IOException {
		writer.startTag("search_item");
		// Always typed street with an empty name, so only itemId identifies the place.
		writer.attribute("search_item_type", "street");
		writeTextElement("name", "");
		writeTextElement("itemid", item.itemId);
		writer.endTagChecked("search_item");
	}

	/**
	 * Writes raw coordinates, while writePositionData takes them from a PlaceData and may add an
	 * angle.
	 */
	private void writePositionItem(int latitude, int longitude)
			throws IOException {
		writer.startTag("position_item");
		writer.attribute("position_system", "MC2");
		writeIntElement("lat", latitude);
		writeIntElement("lon", longitude);
		writer.endTagChecked("position_item");
	}

	private void writePositionData(PlaceData data) throws IOException {
		writer.startTag("position_item");
		writer.attribute("position_system", "MC2");
		writeIntElement("lat", data.getLatitude());
		writeIntElement("lon", data.getLongitude());
		short angle;
		// An angle element is added only for a SavedPlace whose flags are not -1.
		if ((data instanceof SavedPlace)
				&& (angle = ((SavedPlace) data).flags) != -1)
			writeIntElement("angle", angle);
		writer.endTagChecked("position_item");
	}

	/**
	 * Each helper writes a complete element: open tag, content, end tag.
	 */
	private void writeTextElement(String tag, String text) throws IOException {
		writer.startTag(tag);
		writer.writeText(text);
		writer.endTag();
	}

	private void writeIntElement(String tag, int i) throws IOException {
		writer.startTag(tag);
		writer.writeInt(i);
		writer.endTag();
	}

	public final void writeTunnel(String url, byte[] data, int transactionId)
			throws IOException {
		// Post data is sent base64 encoded
		writeTunnelBody(url, data, transactionId, true);
	}

	/**
	 * Post data is left out when data is null or empty; with encode false the bytes are decoded as
	 * UTF-8 text and marked identity.
	 */
	private void writeTunnelBody(String url, byte[] data, int transId,
			boolean encode) throws IOException {
		startTransaction("tunnel_request", transId);
		writer.attribute("url", url);
		if ((data != null) && (data.length > 0)) {
			writer.startTag("post_data");
			String te;
			String body;
			if (encode) {
				te = "base64";
				body = Base64.encode(data);
			} else {
				te = "identity";
				body = new String(data, "UTF-8");
			}
			writer.attribute("te", te);
			writer.writeText(body);
			writer.endTagChecked("post_data");
		}
		writer.endTagChecked("tunnel_request");
	}

	public final void writeSearchDesc(SearchDescriptor descriptor, int transId)
			throws IOException {
		startTransaction("search_desc_request", transId);
		// A missing descriptor or crc is sent as an empty crc attribute.
		if ((descriptor != null) && (descriptor.crc != null)) {
			writer.attribute("crc", descriptor.crc);
		} else {
			writer.attribute("crc", "");
		}
		writer.attribute("language", language);
		writer.attributeInt("desc_version", 1);
		writer.endTagChecked("search_desc_request");
	}

	public final void writeCategoryList(String crc, int transId)
			throws IOException {
		startTransaction("category_list_request", transId);
		// A null crc is sent as an empty attribute.
		writer.attribute("crc", (crc != null) ? crc
				: "");
		writer.attribute("language", language);
		writer.endTagChecked("category_list_request");
	}
	
	/**
	 * Writes nothing without activation data, otherwise one hardware_key per entry with its type
	 * as attribute and its value as text.
	 */
	private void writeHardwareKeys() throws IOException{
		 ActivationData data = settings.activation;
			if (data != null) {
				Enumeration keys = data.keyEntries();
				while (keys.hasMoreElements()) {
					HardwareKey key = (HardwareKey) keys.nextElement();
					writer.startTag("hardware_key");
					writer.attribute("type", key.type);
					writer.writeText(key.value);
					writer.endTag();
				}
			}
	}

	/**
	 * Leaves the root element open for the transactions that follow; the auth block holds either
	 * an empty auth_activate_request or the uin, when non-empty, and the hardware keys.
	 */
	public final void writeHeader(boolean activation) throws IOException {
		writer.writeXmlDecl(null, null);
		writer.writeDoctype("isab-mc2");
		writer.startTag("isab-mc2");
		writer.startTag("auth");
		writer.attributeBoolean("indentingandlinebreaks", false);
		writer.attribute("client_type", Platform.getClientType());
		writer.attribute("client_lang", language);
		writer.attribute("server_list_crc", settings.store.serverListCrc);
		writer.attribute("server_auth_bob_crc", settings.store.serverAuthCrc);
		if (activation) {
			writer.startTag("auth_activate_request");
			writer.endTagChecked("auth_activate_request");
		} else {
			if (uin != null && uin.length() > 0) {
				writeTextElement("uin", uin);
			}
			writeHardwareKeys();
		}
		writer.endTagChecked("auth");
	}

	public final void close() throws IOException {
		writer.closeAll();
	}

	private void startTransaction(String requestType, int transId)
			throws IOException {
		// The id is prefixed with "ID", so 42 becomes "ID42"; attributes written next land on this
		// same element.
		writer.startTag(requestType);
		writer.attribute("transaction_id", new StringBuffer().append("ID")
				.append(transId).toString());
	}
}
