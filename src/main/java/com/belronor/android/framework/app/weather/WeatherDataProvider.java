package com.belronor.android.framework.app.weather;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppWeatherDataSettings;
import com.belronor.android.framework.app.settings.location.Location;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the weather data of a location, by its id, from the weather data URL of the settings,
 * on a worker thread; results reach the listeners on the main thread. Data younger than the
 * polling interval is answered from the cache, and a location whose data is being fetched is not
 * fetched again: that fetch tells every listener.
 */
public class WeatherDataProvider {

    private static final String TAG = WeatherDataProvider.class.getSimpleName();

    public interface WeatherDataListener {
        /**
         * The location's weather data arrived; null when it could not be had.
         */
        void onWeatherDataUpdated(Location location, WeatherInfo weatherInfo);
    }

    private final WSIApp mWsiApp;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WeatherInfo> mCache = new HashMap<String, WeatherInfo>();
    private final Set<String> mFetchedLocationIds = new HashSet<String>();
    private final List<WeatherDataListener> mListeners = new ArrayList<WeatherDataListener>();

    public WeatherDataProvider(WSIApp app) {
        mWsiApp = app;
    }

    /**
     * Adds the listener and asks for the current location's data.
     */
    public void registerListener(WeatherDataListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        final Location current = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class).getCurrentLocation();
        if (current != null) {
            requestWeatherData(current);
        }
    }

    public void unregisterListener(WeatherDataListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The location's last data, however old, or null.
     */
    public WeatherInfo getWeatherInfo(Location location) {
        return mCache.get(location.getLocationId().getId());
    }

    public void requestWeatherData(final Location location) {
        final WSIAppWeatherDataSettings settings = mWsiApp.getSettingsManager().getSettings(WSIAppWeatherDataSettings.class);
        final String locationId = location.getLocationId().getId();
        final WeatherInfo cached = mCache.get(locationId);
        if (cached != null && cached.isActual(settings.getWeatherDataPolling().getPollingIntervalInMilliseconds())) {
            notifyListeners(location, cached);
            return;
        }
        if (!mFetchedLocationIds.add(locationId)) {
            return;
        }
        final String url = settings.getWeatherDataURL() + "/" + encode(locationId);
        mExecutor.execute(() -> {
            final WeatherInfo.Parser parser = new WeatherInfo.Parser();
            WeatherInfo weatherInfo = null;
            try {
                ServerConnectivityUtils.executeHTTPGetAndParseXML(url, parser);
                weatherInfo = parser.mWeatherInfo;
            } catch (ConnectionException | XmlParseException e) {
                Log.w(TAG, "No weather data for " + locationId, e);
            }
            final WeatherInfo result = weatherInfo;
            mUiThreadHandler.post(() -> {
                mFetchedLocationIds.remove(locationId);
                if (result != null) {
                    mCache.put(locationId, result);
                }
                notifyListeners(location, result);
            });
        });
    }

    private void notifyListeners(Location location, WeatherInfo weatherInfo) {
        for (WeatherDataListener listener : new ArrayList<WeatherDataListener>(mListeners)) {
            listener.onWeatherDataUpdated(location, weatherInfo);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
