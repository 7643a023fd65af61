/*
 * Builds a query string for one of three searches, appends it after "?" to the search URL held by
 * the locations settings, and fetches and parses the answer in one call. Each Location element
 * adds one location at its start tag, so the results keep the answer's order and an answer with no
 * Location elements gives an empty list.
 */
package com.belronor.android.framework.app.settings.location;

import android.net.Uri;
import android.sax.RootElement;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the location search service named by the locations settings. The service answers
 * {@code <Locations><Location id=".." city=".." state=".." stateAbbr=".." country=".." county=".."
 * zip=".." lat=".." lon=".."/>...</Locations>}, the form the settings' DefaultLocation has too.
 */
public class LocationSearchProvider {

    public List<Location> searchLocationByZipCode(String zipCode, WSIAppSettingsManager settingsManager)
            throws ConnectionException, XmlParseException {
        return search("zip=" + Uri.encode(zipCode), settingsManager);
    }

    public List<Location> searchLocationByCityState(String city, String state, WSIAppSettingsManager settingsManager)
            throws ConnectionException, XmlParseException {
        // Uri.encode percent-encodes each value, so a space or "&" in a city cannot split the
        // query; "St. Louis" becomes "St.%20Louis".
        return search("city=" + Uri.encode(city) + "&state=" + Uri.encode(state), settingsManager);
    }

    /**
     * The location nearest to the coordinates.
     */
    public List<Location> searchLocationByCoordinates(double lat, double lon, WSIAppSettingsManager settingsManager)
            throws ConnectionException, XmlParseException {
        // The coordinates go in through Double's string form without encoding: 40.7 gives
        // "lat=40.7", and a tiny value comes out in exponent form such as "1.0E-4".
        return search("lat=" + lat + "&lon=" + lon, settingsManager);
    }

    private List<Location> search(String query, WSIAppSettingsManager settingsManager)
            throws ConnectionException, XmlParseException {
        final String url = settingsManager.getSettings(WSIAppLocationsSettings.class).getLocationSearchURL() + "?" + query;
        final List<Location> found = new ArrayList<Location>();
        final RootElement root = new RootElement("Locations");
        root.getChild("Location").setStartElementListener(attributes -> found.add(readLocation(attributes)));
        // Double.parseDouble throws NumberFormatException for text that is not a number and
        // NullPointerException for a missing attribute; when either reaches here it is rethrown as
        // XmlParseException naming the URL.
        try {
            ServerConnectivityUtils.executeHTTPGetAndParseXML(url, root.getContentHandler());
        } catch (NumberFormatException | NullPointerException e) {
            // a non-numeric or missing coordinate
            throw new XmlParseException("Unreadable location in the answer to " + url, e);
        }
        return found;
    }

    /**
     * The location that a Location (or DefaultLocation) element's attributes describe.
     */
    static Location readLocation(Attributes attributes) {
        // A missing text attribute gives a null field; lat and lon must both be present and
        // numeric.
        return new Location(attributes.getValue("", "id"), attributes.getValue("", "city"),
                Double.parseDouble(attributes.getValue("", "lat")), Double.parseDouble(attributes.getValue("", "lon")),
                attributes.getValue("", "state"), attributes.getValue("", "stateAbbr"),
                attributes.getValue("", "country"), attributes.getValue("", "county"), attributes.getValue("", "zip"));
    }
}
