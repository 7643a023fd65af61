/*
 * Checks that a Location keeps every field through JSON text and through a Parcel, and how its
 * descriptions are built from state, abbreviation, country and alias. The boston helper changes
 * only those four fields, so each case differs from the others only where the text rules apply.
 */
package com.belronor.android.framework.app.settings.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private static Location boston(String state, String stateAbbr, String county, String alias) {
        return new Location("USMA0046", "Boston", 42.3601, -71.0589, state, stateAbbr, "United States", county,
                "02108", alias, true);
    }

    private static Location throughJson(Location location) throws Exception {
        // Going through the JSON text, not the array object, tests the stored form.
        return new Location(new JSONArray(location.toJsonArray().toString()));
    }

    @Test
    public void jsonAndParcelRoundTripsKeepEveryField() throws Exception {
        final Location aliased = boston("Massachusetts", "MA", "Suffolk", "Office");
        final Location plain = boston("Massachusetts", "MA", null, null);
        assertEquals(aliased, throughJson(aliased));
        assertEquals(plain, throughJson(plain));
        // A missing alias and county come back as null, not as empty text.
        assertNull(throughJson(plain).getLocationId().getAlias());
        assertNull(throughJson(plain).getCountyName());

        final Location.LocationId id = aliased.getLocationId();
        assertEquals(id, new Location.LocationId(new JSONArray(id.toJsonArray().toString())));
        final JSONArray emptyAlias = new Location.LocationId("USMA0046", "").toJsonArray();
        // An empty alias is also read back as null.
        assertNull(new Location.LocationId(new JSONArray(emptyAlias.toString())).getAlias());

        final Parcel parcel = Parcel.obtain();
        aliased.writeToParcel(parcel, 0);
        // The position is reset so that reading starts where writing began.
        parcel.setDataPosition(0);
        assertEquals(aliased, Location.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void descriptionsPreferAbbreviationThenCountryAndTheAlias() {
        final Location aliased = boston("Massachusetts", "MA", null, "Office");
        // With true, the alias is appended in parentheses after "City, ST".
        assertEquals("Boston, MA (Office)", aliased.getLongDescription(true));
        assertEquals("Boston, MA", aliased.getLongDescription(false));
        // The short description is the alias alone when there is one.
        assertEquals("Office", aliased.getShortDescription());

        final Location noAbbreviation = boston("Massachusetts", null, null, null);
        // Without an abbreviation, the full state name is not used; only the city remains.
        assertEquals("Boston", noAbbreviation.getLongDescription(true));
        assertEquals("Boston", noAbbreviation.getShortDescription());

        final Location noState = boston("", "MA", null, "");
        // An empty state gives the country even though "MA" is set, so the abbreviation is used
        // only alongside a state. The empty alias makes the short description fall back to the
        // long one.
        assertEquals("Boston, United States", noState.getLongDescription(true));
        assertEquals("Boston, United States", noState.getShortDescription());
    }
}
