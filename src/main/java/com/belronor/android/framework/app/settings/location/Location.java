/*
 * Holds one place the app can show, with its id, optional alias, city, state, country, county,
 * postal code, coordinates and a default flag. The same fields travel three ways: through an
 * eleven-slot JSON array (toJsonArray and the JSONArray constructor), through an Android Parcel
 * (writeToParcel and the Parcel constructor, via CREATOR), and through the plain constructors. Id
 * and alias live in the nested LocationId, which has its own JSON array form and equality. Display
 * text comes from getShortDescription and getLongDescription, while equals and hashCode compare
 * every field, the alias included.
 */
package com.belronor.android.framework.app.settings.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.location.model.WSIMapLocation;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Represents user selected location (city).
 *
 */
public class Location  implements WSIMapLocation {

	/**
	 * Represents Location identifier with an optional alias - user desired short name
	 *
	 */
	public static class LocationId {
		
		private String mId;
		private String mAlias;
		
		public LocationId(String locationID, String locationAlias) {
			mId = locationID;
			mAlias = locationAlias;
		}
		
		/**
		 * Reads the id from slot 0; isNull(1) is also true when the array has a single slot, as
		 * toJsonArray writes it without an alias, so mAlias stays null.
		 */
		public LocationId(JSONArray jsonArray) throws JSONException {
			mId = jsonArray.getString(0);
			if(!jsonArray.isNull(1)){
				mAlias = jsonArray.getString(1);
			}
		}
		
		/**
		 * Get Location Id
		 */
		public String getId() {
			return mId;
		}
		
		/**
		 * Get Location Alias
		 */
		public String getAlias() {
			return mAlias;
		}

		/**
		 * Create Json Array representation of this Object
		 * 
		 * @throws JSONException
		 */
		public JSONArray toJsonArray() throws JSONException {
			JSONArray array = new JSONArray();
			array.put(mId);
			// A null or empty alias is left out, giving a one-slot array.
			if(!TextUtils.isEmpty(mAlias)){
				array.put(mAlias);
			}
			return array;
		}	
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Uses the same fields as equals, so equal ids hash alike; two ids that differ only by
			// alias are unequal.
			result = prime * result + ((mAlias == null) ? 0 : mAlias.hashCode());
			result = prime * result + ((mId != null) ? mId.hashCode() : 0);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}			
			
			final LocationId other = (LocationId) obj;
			
			if (mAlias == null) {
				if (other.mAlias != null) {
					return false;
				}
			} else if (!mAlias.equals(other.mAlias)) {
				return false;
			}
			
			if (mId == null) {
				if (other.mId != null) {
					return false;
				}
			} else if (!mId.equals(other.mId)) {
				return false;
			}
			
			return true;
		}
		
	}
	
	/**
	 * Read without null checks by toJsonArray, writeToParcel and getGeoCoordinates; every
	 * constructor here sets it.
	 */
	protected LatLng mGeoPoint;

	/**
	 * Its alias is changed in place by setAlias.
	 */
	private LocationId mLocationId;

	private String mCity;

	private String mStateName;

	private String mStateAbbreviation;

	private String mCountryName;

	private String mCountyName;

	/**
	 * The nine-argument constructor leaves this false; the other constructors and
	 * setDefaultLocation set it.
	 */
	private boolean mDefaultLocation;

	private String mZipCode;

	public Location(String locationID, String city, double lat, double lon,
	                String stateName, String stateAbbre, String country, String countyName, String zipCode) {
		mCity = city;
		mGeoPoint = new LatLng(lat, lon);
		mStateName = stateName;
		mStateAbbreviation = stateAbbre;
		mCountryName = country;
		mCountyName = countyName;
		mZipCode = zipCode;
		
		// The alias is null here; the eleven-argument constructor then replaces this id with one
		// carrying the alias.
		mLocationId = new LocationId(locationID, null);
	}
	
	public Location(String locationID, String city, double lat, double lon,
            String stateName, String stateAbbre, String country, String countyName, String zipCode,
            String locationAlias, boolean defaultLocation) {
		this(locationID, city, lat, lon, stateName, stateAbbre, country, countyName, zipCode);
		mDefaultLocation = defaultLocation;
		
		mLocationId = new LocationId(locationID, locationAlias);
	}
	
	/**
	 * Slot layout matches toJsonArray: 0 id, 1 city, 2 and 3 latitude and longitude, 4 state, 5
	 * state abbreviation, 6 country, 7 postal code, 8 alias, 9 default flag, 10 county.
	 */
	public Location(JSONArray jsonArray) throws JSONException {
		String locationID = jsonArray.getString(0);
		mCity = jsonArray.getString(1);
		double lat = jsonArray.getDouble(2);
		double lon = jsonArray.getDouble(3);
		mGeoPoint = new LatLng(lat, lon);
		mStateName = jsonArray.getString(4);
		mStateAbbreviation = jsonArray.getString(5);
		mCountryName = jsonArray.getString(6);
		mZipCode = jsonArray.getString(7);
		// optBoolean gives false when slot 9 is missing or cannot be read as a boolean.
		mDefaultLocation = jsonArray.optBoolean(9);
		
		String locationAlias = null;
		// A null in slot 8, as toJsonArray writes for a missing alias, keeps the alias null.
		if(!jsonArray.isNull(8)){
			locationAlias = jsonArray.optString(8, null);
		}
		
		// county name is optional
		if(!jsonArray.isNull(10)){
			// An array with no slot 10 counts as null here, so the county stays null.
			mCountyName = jsonArray.optString(10);
		}
		
		mLocationId = new LocationId(locationID, locationAlias);
	}

	/**
	 * Get Location Id
	 */
	public LocationId getLocationId() {
		return mLocationId;
	}

	/**
	 * Get Location name
	 * 
	 */
	public String getCity() {
		return mCity;
	}

	/**
	 * Get geo point of the location
	 * 
	 */
	public LatLng getGeoPoint() {
		return mGeoPoint;
	}
	
	public String getStateName() {
		return mStateName;
	}

	public String getStateAbbreviation() {
		return mStateAbbreviation;
	}

	public String getCountryName() {
		return mCountryName;
	}
	
	public String getCountyName() {
		return mCountyName;
	}
	
	public String getZipCode() {
		return mZipCode;
	}

	/**
	 * Set Location alias
	 */
	public void setAlias(String alias) {
		// Changes the shared id in place, so this object's equals and hashCode results change with
		// it.
		mLocationId.mAlias = alias;
	}

	public boolean isDefaultLocation() {
		return mDefaultLocation;
	}

	public void setDefaultLocation(boolean defaultLocation) {
		mDefaultLocation = defaultLocation;
	}

	public String getLongDescription(boolean appendAlias) {
		// Starts from the city and adds one suffix: the country when the state name is empty, or
		// the state abbreviation when a state name exists. For example, Springfield, Illinois, IL
		// with alias Home and appendAlias true gives "Springfield, IL (Home)". A state name with
		// an empty abbreviation adds nothing.
		StringBuffer res = new StringBuffer(mCity);
		
		if(TextUtils.isEmpty(mStateName)){
			if(!TextUtils.isEmpty(mCountryName)){
				res.append(", ").append(mCountryName);
			}
		} else if(!TextUtils.isEmpty(mStateAbbreviation)){
			res.append(", ").append(mStateAbbreviation);
		}
		if(appendAlias && !TextUtils.isEmpty(mLocationId.mAlias)){
			res.append(" (").append(mLocationId.mAlias).append(")");
		}
		
		return res.toString();
	}

	public String getShortDescription() {
		String res = null;
		// A non-empty alias replaces the whole text; otherwise the result equals
		// getLongDescription(false), e.g. Paris with no state and country France gives "Paris,
		// France".
		if(mLocationId.mAlias != null && !"".equals(mLocationId.mAlias)) {
			res = mLocationId.mAlias;
		} else {
			StringBuffer buff = new StringBuffer(mCity);
			if(mStateName != null && !"".equals(mStateName)) {
				if(mStateAbbreviation != null && !"".equals(mStateAbbreviation)) {
					buff.append(", ").append(mStateAbbreviation);
				}
			} else {
				if(mCountryName != null && !"".equals(mCountryName)) {
					buff.append(", ").append(mCountryName);
				}
			}
			res = buff.toString();
		}
		return res;
	}

	/**
	 * Get Location measurement precision
	 * 
	 */
	public boolean isPreciseLocation() {
		return false;
	}
	
	/**
	 * Throws for any plain Location.
	 */
	public GPSLocation asGPSLocation() {
		throw new UnsupportedOperationException();
	}
	
	public PreciseLocation asPreciseLocation() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Create Json Array representation of this Object
	 * 
	 * @throws JSONException
	 */
	public JSONArray toJsonArray() throws JSONException {
		// Writes all eleven slots, null fields included, so indexes line up with the JSONArray
		// constructor; the alias may land as null in slot 8.
		JSONArray array = new JSONArray();
		// 0 index
		array.put(mLocationId.mId);
		// 1 index
		array.put(mCity);
		// 2 index
		array.put(mGeoPoint.latitude);
		// 3 index
		array.put(mGeoPoint.longitude);
		// 4 index
		array.put(mStateName);
		// 5 index
		array.put(mStateAbbreviation);
		// 6 index
		array.put(mCountryName);
		// 7 index
		array.put(mZipCode);
		// 8 index
		array.put(mLocationId.mAlias);
		// 9 index
		array.put(mDefaultLocation);
		// 10 index
		array.put(mCountyName);
		return array;
	}

	@Override
	public String toString() {
		// Because this is the short description, an alias shows instead of the city.
		return getShortDescription();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mCity == null) ? 0 : mCity.hashCode());
		result = prime * result + ((mCountryName == null) ? 0 : mCountryName.hashCode());
		result = prime * result + ((mCountyName == null) ? 0 : mCountyName.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (mDefaultLocation ? 1231 : 1237);
		result = prime * result + ((mGeoPoint == null) ? 0 : mGeoPoint.hashCode());
		result = prime * result + ((mLocationId == null) ? 0 : mLocationId.hashCode());
		result = prime * result + ((mStateAbbreviation == null) ? 0 : mStateAbbreviation.hashCode());
		result = prime * result + ((mStateName == null) ? 0 : mStateName.hashCode());
		result = prime * result + ((mZipCode != null) ? mZipCode.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
				
		final Location other = (Location) obj;
		
		if (mCity == null) {
			if (other.mCity != null) {
				return false;
			}
		} else if (!mCity.equals(other.mCity)) {
			return false;
		}
		
		if (mCountryName == null) {
			if (other.mCountryName != null) {
				return false;
			}
		} else if (!mCountryName.equals(other.mCountryName)) {
			return false;
		}

		if (mCountyName == null) {
			if (other.mCountyName != null) {
				return false;
			}
		} else if (!mCountyName.equals(other.mCountyName)) {
			return false;
		}

		if (mDefaultLocation != other.mDefaultLocation) {
			return false;
		}

		if (mGeoPoint == null) {
			if (other.mGeoPoint != null) {
				return false;
			}
		} else if (!mGeoPoint.equals(other.mGeoPoint)) {
			return false;
		}

		// Compares id and alias together through LocationId.equals.
		if (mLocationId == null) {
			if (other.mLocationId != null) {
				return false;
			}
		} else if (!mLocationId.equals(other.mLocationId)) {
			return false;
		}

		if (mStateAbbreviation == null) {
			if (other.mStateAbbreviation != null) {
				return false;
			}
		} else if (!mStateAbbreviation.equals(other.mStateAbbreviation)) {
			return false;
		}

		if (mStateName == null) {
			if (other.mStateName != null) {
				return false;
			}
		} else if (!mStateName.equals(other.mStateName)) {
			return false;
		}

		if (mZipCode == null) {
			if (other.mZipCode != null) {
				return false;
			}
		} else if (!mZipCode.equals(other.mZipCode)) {
			return false;
		}
				
		return true;
	}

	// WSIMapLocation interface implementation
	@Override
	public boolean isGPSLocation() {
		return false;
	}
	
	@Override
	public final LatLng getGeoCoordinates() {
		// Final, so every subclass reports getGeoPoint here.
		return getGeoPoint();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the reads in Location(Parcel); reordering either side shifts
		// every later field. The default flag is written as 1 or 0.
		dest.writeDouble(mGeoPoint.latitude);
		dest.writeDouble(mGeoPoint.longitude);
		dest.writeString(mLocationId.mId);
		dest.writeString(mCity);
		dest.writeString(mStateName);
		dest.writeString(mStateAbbreviation);
		dest.writeString(mCountryName);
		dest.writeString(mCountyName);
		dest.writeString(mZipCode);
		dest.writeString(mLocationId.mAlias);
		dest.writeInt(mDefaultLocation ? 1 : 0);
	}
	
	protected Location(Parcel in) {
		// Java evaluates arguments left to right, so latitude is read before longitude, matching
		// the write order.
		mGeoPoint = new LatLng(in.readDouble(), in.readDouble());
		String locationId = in.readString();
		mCity = in.readString();
		mStateName = in.readString();
		mStateAbbreviation = in.readString();
		mCountryName = in.readString();
		mCountyName = in.readString();
		mZipCode = in.readString();
		String alias = in.readString();
		// Any value other than 1 reads as false.
		mDefaultLocation = (1 == in.readInt());
		mLocationId = new LocationId(locationId, alias);
	}

	/**
	 * Required by Parcelable; createFromParcel goes through the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<Location> CREATOR
			= new Parcelable.Creator<Location>() {
		@Override
		public Location createFromParcel(Parcel in) {
			return new Location(in);
		}

		@Override
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};
}
