/*
 * Queues analytics events in a local store and sends them in batches over HTTP GET from a timer
 * thread. Callers get the single instance, set a config (which starts the timer) and a user
 * config, then record events, which are stored only while the config is enabled. Each timer tick
 * runs SendDataThread's loop. That loop serializes all stored events with device and user fields,
 * sends them as one query parameter, then clears or resets the batch depending on the outcome.
 * lastRequestSent is kept across attempts so a batch whose URL already reached the server is not
 * sent twice.
 */
package com.solvavex.networking.MHAnalytics;

import android.content.Context;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.solvavex.networking.MHAnalytics.db.EventsDataSource;
import com.solvavex.networking.MHAnalytics.models.EventModel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MHAnalytics {

	private static final String TAG = "MHAnalytics";

	private static MHAnalytics					_instance		= null;

	private MHAnalyticsConfig					config;
	private MHAnalyticsUserConfig				userConfig;

	private Timer								timer;
	private EventsDataSource					eventsDataSource;
	private SendDataThread						dataSender;

	private String								appVersion		= "";
	private String								deviceSize		= "";
	private String								lastRequestSent	= "";

	/**
	 * Each call to run is one send pass; the three flags carry the outcome of runProcess to done,
	 * and beforeStart resets them before each batch.
	 */
	class SendDataThread extends Thread {

		private boolean	hostNotFound		= false;
		private boolean	wasSuccessfull		= false;
		private boolean	duplicateRequest	= false;

		// Synchronized, so a loop still running on a cancelled timer's thread ends before the next
		// timer's loop starts.
		@Override
		public synchronized void run() {
			super.run();

			// Cleared on entry so a stop from the previous pass does not block this one.
			hostNotFound = false;
			// Repeats until the store is empty, the host cannot be resolved or a batch never reaches
			// the server.
			while (eventsDataSource.getAllEvents().size() > 0 && hostNotFound == false) {
				log("run: sent batch...");
				beforeStart();
				runProcess();
				done();
			}
		}

		public void beforeStart() {
			wasSuccessfull = false;
			duplicateRequest = false;
		}

		public void runProcess() {
			HttpURLConnection urlConnection = null;
			String urlString = null;

			try {
				String eventsSerialized = getDataToSend();
				if (eventsSerialized == null) {
					return;
				}

				// The payload is Base64 text, whose '+', '/' and '=' characters URLEncoder turns
				// into %2B, %2F and %3D so the query value stays intact.
				urlString = config.getAnalyticsURL() + "?data=" + URLEncoder.encode(eventsSerialized, "UTF-8");

				// The URL matches the last one that reached the server only when the stored events
				// are unchanged, so the batch is treated as already delivered.
				if (urlString.equals(lastRequestSent)) {
					log("run: duplicate request found");
					duplicateRequest = true;
					return;
				}

				URL url = new URL(urlString);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setUseCaches(false);
				urlConnection.setConnectTimeout(3000);
				urlConnection.setReadTimeout(3000);
				urlConnection.connect();

				// Recorded after connect and before the status check, so a batch that got any
				// response counts as sent; if a 500 reply leaves the same events stored, the next
				// pass builds the same URL and clears them as a duplicate.
				lastRequestSent = urlString;

				int responseCode = urlConnection.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					log("run: events sending failed, code: " + String.valueOf(responseCode));
					throw new IOException("Status code:" + String.valueOf(responseCode));
				}

				wasSuccessfull = true;
				log("run: events sent ok");

			} catch (UnknownHostException e) {
				// Stops the run loop; other failures keep looping while events remain, unless the
				// batch never reached the server.
				hostNotFound = true;
			} catch (Exception e) {
				log("run: Exception: " + e.getMessage());
				wasSuccessfull = false;
				hostNotFound = !lastRequestSent.equals(urlString);
			} finally {
				if (urlConnection != null) {
					log("run: closed connection");
					urlConnection.disconnect();
				}
			}
		}

		public void done() {
			// Only a duplicate or a 200 response clears the batch; every other outcome calls
			// resetLastSentEvent instead.
			if (duplicateRequest) {
				eventsDataSource.clearLastSentEvents();
				log("run: cleared duplicated events");
			} else if (wasSuccessfull) {
				eventsDataSource.clearLastSentEvents();
				log("run: cleared last events");
			} else {
				eventsDataSource.resetLastSentEvent();
				log("run: reseted last events");
			}
		}
	}

	/**
	 * The first context passed to getInstance sets up the store, app version and screen size;
	 * later contexts are ignored.
	 */
	private MHAnalytics(Context context) {
		dataSender = new SendDataThread();
		eventsDataSource = new EventsDataSource(context);
		eventsDataSource.open();

		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// ignore
		}

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Height comes first, e.g. a portrait screen 1080 wide and 1920 high gives "1920x1080".
		deviceSize = metrics.heightPixels + "x" + metrics.widthPixels;
	}

	/**
	 * No lock guards creation; all callers share the instance made on the first call.
	 */
	static public MHAnalytics getInstance(Context context) {
		if (_instance == null) {
			_instance = new MHAnalytics(context);
		}

		return _instance;
	}

	/**
	 * Must be called before any send, forceSendNow or log call, since they all read config;
	 * calling it again restarts the timer.
	 */
	public void setConfig(MHAnalyticsConfig config) {
		this.config = config;
		setTimerInterval();
	}

	public void setUserConfig(MHAnalyticsUserConfig config) {
		userConfig = config;
	}

	public void sendEvent(String event, Integer value) {
		if (config.isEnabled) {
			eventsDataSource.insertEvent(new EventModel(event, String.valueOf(value)));
		}
	}

	public void sendEvent(String event, String value) {
		if (config.isEnabled) {
			eventsDataSource.insertEvent(new EventModel(event, value));
		}
	}

	public void sendPage(String name) {
		if (config.isEnabled) {
			eventsDataSource.insertEvent(new EventModel("screen_view", name));
		}
	}

	public void sendEvent(EventModel event) {
		if (config.isEnabled) {
			eventsDataSource.insertEvent(event);
		}
	}

	public void onResume(Context context) {

	}

	public void onPause(Context context) {

	}

	/**
	 * Restarting the timer moves the next send to about one second from now instead of waiting out
	 * the rest of the interval.
	 */
	public void forceSendNow() {
		if (config.isEnabled) {
			setTimerInterval();
		}
	}

	// UTILS ======================================================

	private void setTimerInterval() {
		log("setTimerInterval: " + config.isEnabled);

		// Cancelling first keeps one timer at most, so repeated calls do not stack senders.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (config.isEnabled) {
			timer = new Timer("MHAnalyticsSender");
			// First run after 1000 ms, then every getSendInterval seconds, e.g. an interval of 30
			// gives a period of 30000 ms.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {

					try {
						log("run: thread alive " + dataSender.isAlive());
						if (dataSender.isAlive() == false) {
							dataSender.run();
						}
					} catch (Exception e) {
					}

				}
			}, 1000, config.getSendInterval().intValue() * 1000);
		}
	}

	/**
	 * Returns null for an empty store, which runProcess treats as nothing to send; userConfig must
	 * already be set.
	 */
	private String getDataToSend() throws Exception {
		List<EventModel> events = eventsDataSource.getAllEvents();

		if (events.size() <= 0) {
			return null;
		}

		JSONObject result = new JSONObject();
		JSONArray eventsArray = new JSONArray();

		try {
			JSONObject obj = null;
			for (EventModel e : events) {
				obj = new JSONObject();
				obj.put("e", e.event);
				obj.put("v", e.value);
				obj.put("t", e.timestamp);
				eventsArray.put(obj);
			}
		} catch (Exception e) {
		}

		result.put("sID", userConfig.sessionID);
		result.put("fID", userConfig.facebookID);
		result.put("dID", userConfig.deviceID);
		result.put("p", "1");
		result.put("v", appVersion);
		result.put("ds", deviceSize);
		result.put("sdk", "1.0.1");
		result.put("e", eventsArray);

		// NO_WRAP keeps the encoded payload on one line, with no newlines inside the query value.
		return Base64.encodeToString(result.toString().getBytes(), Base64.NO_WRAP);
	}

	private void log(String message) {
		if (config.isDebug()) {
			Log.d(MHAnalytics.TAG, message);
		}
	}
}
