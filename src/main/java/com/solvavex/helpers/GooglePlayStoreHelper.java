/*
 * Looks up this app's published version on its Play Store page in the background and hands it to
 * native code through Platform. checkOutdatedAppInBackground builds an OutdatedRequest for the
 * current package and runs it in a GenericTask. The callback then forwards the scraped text to
 * Platform.setStoreVersionString. A failed lookup gives a null response, so nothing is forwarded.
 */
package com.solvavex.helpers;

import android.content.Context;
import android.util.Log;

import org.jsoup.Jsoup;

public class GooglePlayStoreHelper {
    public static final String URL_BASE_PLAY_STORE = "https://play.google.com/store/apps/details?id=";
    public static final String SUFFIX_EN = "&hl=en";
    /**
     * CSS selector, and the own text of its first match is taken as the store version.
     */
    public static final String HTML_VERSION_TAG = "div[itemprop=softwareVersion]";
    public static final int TIMEOUT_MS = 16 * 1000;

    /**
     * The playstore.url system property can replace the base, so package "com.x" with english true
     * gives the base, then "com.x", then "&hl=en".
     */
    private static String getAppUrl(final String packageName, boolean english) {
        return new StringBuffer().append(System.getProperty("playstore.url", URL_BASE_PLAY_STORE)).append(packageName).append(english ? SUFFIX_EN : "")
                .toString();
    }

    public static void checkOutdatedAppInBackground(Context context) {
        final String packageName = context.getPackageName();

        // setup the AsyncTask
        GenericTask<OutdatedResponse> generic = new GenericTask<OutdatedResponse>(new AsyncCallback<OutdatedResponse>() {
            @Override
            public void onFinish(OutdatedResponse response) {
                if (response != null) {
                    final String storeVersionString = response.getAppVersion();
                    Log.d("GooglePlayStoreHelper", "checkOutdatedApp " + storeVersionString);
                    Platform.setStoreVersionString(storeVersionString);

                }
            }
        });

        // execute the task
        generic.execute(new OutdatedRequest(packageName));
    }

    /**
     * Holds the version text scraped from the store page.
     */
    static class OutdatedResponse extends AsyncResponse {
        private String mAppVersion;

        public OutdatedResponse(String appVersion) {
            mAppVersion = appVersion;
        }

        public String getAppVersion() {
            return mAppVersion;
        }

        public void setAppVersion(String mAppVersion) {
            this.mAppVersion = mAppVersion;
        }
    }

    /**
     * The request class to get the correct application version from app store.
     * The method execute is called in the background.
     * 
     */
    static class OutdatedRequest implements AsyncRequest<OutdatedResponse> {
        String packageName;

        public OutdatedRequest(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public OutdatedResponse execute() {
            // english is false, so the page is requested without the language suffix.
            String url = getAppUrl(packageName, false);
            OutdatedResponse resp = null;
            // Any failure, such as a timeout after 16 seconds or a page with no matching element,
            // ends up in the catch and returns null.
            try {
                String storeVersion = Jsoup
                        .connect(url)
                        .timeout(TIMEOUT_MS)
                        .userAgent(
                                "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .get().select(HTML_VERSION_TAG).first().ownText();
                resp = new OutdatedResponse(storeVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resp;
        }
    }

}
