/*
 * Opens the weather page inside a bare BaseActivity against the stub PlatformServer and checks
 * what it shows and what it caches in preferences. Tests seed preferences such as the cached
 * forecast, its fetch time or the selected city before the page opens, since the page reads them
 * when it loads. ContentTestSupport.waitFor and settle let the page's requests and their answers
 * finish before anything is asserted.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private Application app;

	@Before
	public void setUp() {
		// The stub is started and reset before every test, so request logs and data from earlier
		// tests do not carry over.
		PlatformServer.start();
		PlatformServer.reset();
		app = RuntimeEnvironment.getApplication();
		ContentTestSupport.started(app);
	}

	/**
	 * As MyHomePageFragment.toWeatherFragment opens it, into the fragment_container of the BaseActivity that hosts the
	 * home page (a bare BaseActivity here: MainActivity's own tabs are MainActivityTest's).
	 */
	private WeatherFragment open() {
		FragmentActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
		WeatherFragment f = WeatherFragment.getOrCreateInstance();
		main.getSupportFragmentManager().beginTransaction().addToBackStack("Weather")
				.replace(ResourceHelper.getInstance(main).getId("fragment_container"), f).commitAllowingStateLoss();
		ContentTestSupport.settle();
		return f;
	}

	private static TextView text(WeatherFragment f, String id) {
		// Resolves the view id by name through ResourceHelper; the fragment's view must already
		// exist.
		return (TextView) f.getView().findViewById(ResourceHelper.getInstance(f.getActivity()).getId(id));
	}

	@Test
	public void showsForecastThenCurrentWeatherAndTrafficLimit() {
		final WeatherFragment f = open();
		ContentTestSupport.waitFor(() -> "05/05  今天".contentEquals(text(f, "tv_today").getText()));
		assertEquals("23°", text(f, "tv_temperature").getText().toString());
		// The text is passed as the failure message, so a mismatch shows what tv_info3 held.
		assertTrue(text(f, "tv_info3").getText().toString(), text(f, "tv_info3").getText().toString().contains("75 良"));
		assertTrue(PrefsUtil.getString(app, "five_day_weather_data").contains("nextFewDays"));

		// The refresh button asks for the current weather (CW0002): today's plates, the ones the home tab shows (CW0701).
		int day = java.time.LocalDate.now().getDayOfWeek().getValue();
		String plates = day <= 5 ? new String[] { "1和6", "2和7", "3和8", "4和9", "5和0" }[day - 1] : "";
		// A positive height shows the refresh button is laid out before it is clicked.
		assertTrue(f.titleView.getRightButton().getHeight() > 0);
		f.titleView.getRightButton().performClick();
		ContentTestSupport.waitFor(() -> PlatformServer.getRequestLog().contains("weatherservice/CW0002"));
		ContentTestSupport.settle();
		assertEquals(plates, text(f, "traffic_restrict2").getText().toString());
		// The label follows the same split: the plate prefix for days 1 to 5, the no-limit text
		// otherwise.
		assertEquals(day <= 5 ? "限行尾号:" : "今日不限行", text(f, "traffic_restrict").getText().toString());
		assertEquals(plates, PrefsUtil.getString(app, "CURRENT_VEHICLE_LIMIT"));
	}

	/** A forecast cached on an earlier day is fetched again instead of being shown as today's. */
	@Test
	public void forecastCachedOnEarlierDayIsFetchedAgain() {
		// One day's forecast, used for today and repeated five times for the following days, makes
		// a cache that looks complete but belongs to an earlier day.
		String day = "{\"weatherDate\":\"2024-05-04\",\"weather\":\"晴\",\"weatherIcon\":\"qing\",\"temperatureActual\":\"20\","
				+ "\"temperatureHigh\":\"25\",\"temperatureLow\":\"15\",\"airIndex\":\"50\"}";
		PrefsUtil.put(app, "five_day_weather_data", "{\"today\":" + day + ",\"nextFewDays\":["
				+ String.join(",", java.util.Collections.nCopies(5, day)) + "]}");
		// The stored fetch time is older than the day the stub answers for, so the page must fetch
		// again rather than show the cache.
		PrefsUtil.put(app, "five_day_weather_datetime", "2024-05-04 08:00:00");
		final WeatherFragment f = open();
		ContentTestSupport.waitFor(() -> "05/05  今天".contentEquals(text(f, "tv_today").getText()));
		assertEquals("05/05  今天", text(f, "tv_today").getText().toString());
	}

	/** The user leaves the weather page before its forecast request fails (a city the platform has no weather for): the app keeps running. */
	@Test
	public void leavingBeforeTheForecastFailsKeepsTheAppRunning() {
		PrefsUtil.put(app, "selected_city_code", "520200");
		PrefsUtil.put(app, "five_day_weather_datetime", "2024-05-04 08:00:00");
		FragmentActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
		main.getSupportFragmentManager().beginTransaction().addToBackStack("Weather")
				.replace(ResourceHelper.getInstance(main).getId("fragment_container"), new WeatherFragment()).commitAllowingStateLoss();
		// Runs the add at once and pops it straight away, so the fragment is gone before its
		// forecast request is answered.
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().popBackStackImmediate();
		ContentTestSupport.waitFor(() -> PlatformServer.getRequestLog().contains("weatherservice/CW0001"));
		ContentTestSupport.settle();
		// After the failed answer is handled, the manager holds no fragment and the app has not
		// crashed.
		assertTrue(main.getSupportFragmentManager().getFragments().isEmpty());
	}
}
