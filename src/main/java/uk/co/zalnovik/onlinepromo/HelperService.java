/*
 * Service, bound in-process through LocalBinder, that fetches the AIFNET file on its own thread
 * and parses it into one AIFNETData. That data is published for the getters, which fall back to
 * fixed defaults before any data exists. setActivityHandler must come before
 * startProcessAIFNETFile for the activity to hear the result, sent as message 777 or 778. A failed
 * fetch falls back to a copy kept in the files directory. Promo lists rotate per store and slot
 * through TestGetBanner and GetBanner, and promo and new version texts are shown by starting
 * HelperPopup.
 */
package uk.co.zalnovik.onlinepromo;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;

/**
 * Fetches and parses the AIFNET file for AIFBase, answers its questions about it, rotates the
 * promos and shows the promo and new version popups (HelperPopup).
 *
 * The AIFNET file: UTF-8, one entry a line, fields split by '|', '#' starts a comment.
 *   param|<index>|<int>            string|<index>|<text>
 *   adnetwork|<mode>               adstart|<seconds>          adrepeat|<seconds>
 *   ccpahidecmparea|<0 or 1>       special|<banner or inter>|<android version>|<mode>
 *   moregames|<package>|<code>     promo|<store>|<slot>|<package>|<text>
 *   newversion|<store>|<version code>|<lowest android version>|<text>
 * Malformed lines are skipped.
 */
public class HelperService extends Service {

    /**
     * Extra read from the start intent in onStartCommand; it gives the URL used when the
     * aifnet.url property is unset.
     */
    protected static final String EXTRA_DEFAULT_URL = "uk.co.zalnovik.onlinepromo.DefaultURL";

    // When set, this system property replaces the start intent's URL (e.g. a file: URL)
    protected static final String PROPERTY_AIFNET_URL = "aifnet.url";

    // The kept copy of the last fetched AIFNET file, in getFilesDir()
    protected static final String AIFNET_FILE_NAME = "AIFNET.txt";

    /**
     * A preferences file of its own, apart from the default one the activity's settings use. It
     * holds only the run in which the new version popup last showed.
     */
    protected static final String PREFS_NAME = "HelperService";
    protected static final String PREF_NEW_VERSION_POPUP_RUN = "mNewVersionPopupRun";

    /**
     * Message ids sent, with no data, to the activity handler once a fetch-and-parse ends.
     */
    public static final int MSG_AIFNET_READY = 777;
    public static final int MSG_AIFNET_FAILED = 778;

    protected static final String LOG_TAG = "AIFACTORYLOG_AIFNET";

    /**
     * Works only for binding in the same process, where the caller casts the binder and calls
     * getService.
     */
    public class LocalBinder extends Binder {
        public HelperService getService() {
            return HelperService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Shared between the AIFNET thread and the caller's thread, hence volatile, so each read sees
     * the latest write.
     */
    protected volatile Handler mActivityHandler = null;
    protected volatile String mDefaultURL = null;
    /**
     * True only after a successful fetch in this process, even if nothing in the file parsed.
     */
    protected volatile boolean mAIFNETDownloadedThisSession = false;

    // Null until a parse gave at least one entry; then replaced as a whole by each such parse
    protected volatile AIFNETData mAIFNETData = null;

    protected static class Promo {
        final String mPackage;
        final String mText;

        Promo(String aPackage, String aText) {
            mPackage = aPackage;
            mText = aText;
        }
    }

    protected static class NewVersion {
        final long mVersionCode;
        final int mLowestAndroidVersion;
        final String mText;

        NewVersion(long aVersionCode, int aLowestAndroidVersion, String aText) {
            mVersionCode = aVersionCode;
            mLowestAndroidVersion = aLowestAndroidVersion;
            mText = aText;
        }
    }

    // Everything one AIFNET file says, built on the fetch thread before it is published
    protected static class AIFNETData {
        final Map<Integer, Integer> mParams = new HashMap<>();
        final Map<Integer, String> mStrings = new HashMap<>();
        /**
         * These defaults match the getters' fallbacks, so a file without these lines answers as if
         * no file had been read.
         */
        int mAdNetwork = 5;
        int mAdStart = -1;
        int mAdRepeat = -1;
        int mCCPAHideCMPArea = 0;
        final Map<String, Integer> mSpecial = new HashMap<>();            // "banner|28" -> mode
        final Map<String, Integer> mMoreGames = new HashMap<>();          // package -> code
        final Map<String, List<Promo>> mPromos = new HashMap<>();         // "store|slot" -> promos in file order
        /**
         * Rotation lives in the data, so each newly published parse starts every slot at its first
         * promo again.
         */
        final Map<String, Integer> mPromoIndex = new HashMap<>();         // "store|slot" -> current promo
        final Map<Integer, NewVersion> mNewVersions = new HashMap<>();    // store -> newversion line
        /**
         * Counts accepted lines. A repeated key overwrites the earlier value, but both lines
         * count.
         */
        int mEntries = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A start without an intent keeps the previous URL. START_NOT_STICKY means the system
            // does not restart the service after killing it.
            mDefaultURL = intent.getStringExtra(EXTRA_DEFAULT_URL);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setActivityHandler(Handler aHandler) {
        mActivityHandler = aHandler;
    }

    /**
     * Fetches and parses the AIFNET file on a new thread, then sends 777 (parameters) or 778
     * (none) to the activity handler.
     */
    public void startProcessAIFNETFile() {
        // Resolved on the caller's thread: the property wins over the intent's URL. If both are
        // null, only the kept copy can be parsed.
        final String lURL = System.getProperty(PROPERTY_AIFNET_URL, mDefaultURL);

        // Each call starts a fresh thread, so the network is never read on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                processAIFNETFile(lURL);
            }
        }, "AIFNET").start();
    }

    protected void processAIFNETFile(String aURL) {
        String lText = null;

        if (aURL != null) {
            try {
                lText = readURL(aURL);
                // Set only when readURL returned, before anything is parsed.
                mAIFNETDownloadedThisSession = true;
                Log.i(LOG_TAG, "AIFNET fetched from " + aURL);
            } catch (Exception e) {
                Log.w(LOG_TAG, "AIFNET fetch failed: " + e);
                lText = null;
            }
        } else {
            Log.w(LOG_TAG, "AIFNET: no URL");
        }

        // A fetched text overwrites the kept copy. With no fetched text, the last kept copy, if
        // any, is parsed instead; with neither, the parse gets null and yields no entries.
        File lKeptCopy = new File(getFilesDir(), AIFNET_FILE_NAME);
        if (lText != null) {
            try (OutputStream lOut = new FileOutputStream(lKeptCopy)) {
                lOut.write(lText.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.w(LOG_TAG, "AIFNET: could not keep a copy: " + e);
            }
        } else if (lKeptCopy.exists()) {
            try (InputStream lIn = new FileInputStream(lKeptCopy)) {
                lText = readAll(lIn);
                Log.i(LOG_TAG, "AIFNET read from the kept copy");
            } catch (IOException e) {
                Log.w(LOG_TAG, "AIFNET: could not read the kept copy: " + e);
            }
        }

        AIFNETData lData = parseAIFNET(lText);
        if (lData.mEntries > 0) {
            // An entry-less parse leaves any earlier data in place, yet the activity is still sent
            // 778 below.
            mAIFNETData = lData;
        }

        // Read once into a local so the handler that is checked is the one used.
        Handler lHandler = mActivityHandler;
        if (lHandler != null) {
            lHandler.sendEmptyMessage(lData.mEntries > 0 ? MSG_AIFNET_READY : MSG_AIFNET_FAILED);
        }
    }

    protected static String readURL(String aURL) throws IOException {
        URLConnection lConnection = new URL(aURL).openConnection();
        // Connect and read each give up after 15 s with an IOException, which processAIFNETFile
        // treats as a failed fetch. file: URLs go through the same path.
        lConnection.setConnectTimeout(15000);
        lConnection.setReadTimeout(15000);
        try (InputStream lIn = lConnection.getInputStream()) {
            return readAll(lIn);
        }
    }

    protected static String readAll(InputStream aIn) throws IOException {
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        byte[] lBuffer = new byte[4096];
        int n;
        // Bytes are gathered in 4096-byte chunks and decoded only at the end, so a UTF-8 character
        // split across two reads still decodes whole.
        while ((n = aIn.read(lBuffer)) != -1) {
            lOut.write(lBuffer, 0, n);
        }
        return new String(lOut.toByteArray(), StandardCharsets.UTF_8);
    }

    protected static AIFNETData parseAIFNET(String aText) {
        AIFNETData lData = new AIFNETData();
        // Null text (no fetch and no kept copy) gives empty data with mEntries 0.
        if (aText == null) {
            return lData;
        }

        // \r\n is tried first so a CRLF pair counts as one break; blank lines are skipped anyway.
        for (String lLine : aText.split("\r\n|\r|\n")) {
            // Everything after '#' is dropped, so no text can hold a '#'. E.g. "param|3| 12 #
            // note" becomes "param|3| 12" and stores 3 -> 12.
            int lHash = lLine.indexOf('#');
            if (lHash >= 0) {
                lLine = lLine.substring(0, lHash);
            }
            lLine = lLine.trim();
            if (lLine.length() == 0) {
                continue;
            }

            boolean lOK;
            try {
                lOK = parseLine(lData, lLine);
            } catch (NumberFormatException e) {
                lOK = false;
            }

            if (lOK) {
                lData.mEntries++;
            } else {
                Log.w(LOG_TAG, "AIFNET: line skipped: " + lLine);
            }
        }

        return lData;
    }

    // Splits into exactly aCount fields (the last keeps any further '|'), or null
    protected static String[] fields(String aLine, int aCount) {
        // With a positive limit, split keeps trailing empty fields, so "string|4|" gives three
        // fields with an empty text. "promo|1|2|pkg|Buy|now" split into 5 keeps "Buy|now" as the
        // last field.
        String[] f = aLine.split("\\|", aCount);
        if (f.length != aCount) {
            return null;
        }
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i].trim();
        }
        return f;
    }

    protected static boolean parseLine(AIFNETData aData, String aLine) {
        // The kind is matched case-insensitively; Locale.ROOT stops lowercasing from following the
        // device language.
        String lKind = aLine.split("\\|", 2)[0].trim().toLowerCase(Locale.ROOT);
        String[] f;

        switch (lKind) {
            case "param":
                if ((f = fields(aLine, 3)) == null) return false;
                // A later line with the same index replaces an earlier one.
                aData.mParams.put(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
                return true;

            case "string":
                if ((f = fields(aLine, 3)) == null) return false;
                aData.mStrings.put(Integer.parseInt(f[1]), f[2]);
                return true;

            case "adnetwork":
                if ((f = fields(aLine, 2)) == null) return false;
                aData.mAdNetwork = Integer.parseInt(f[1]);
                return true;

            case "adstart":
                if ((f = fields(aLine, 2)) == null) return false;
                aData.mAdStart = Integer.parseInt(f[1]);
                return true;

            case "adrepeat":
                if ((f = fields(aLine, 2)) == null) return false;
                aData.mAdRepeat = Integer.parseInt(f[1]);
                return true;

            case "ccpahidecmparea":
                if ((f = fields(aLine, 2)) == null) return false;
                aData.mCCPAHideCMPArea = Integer.parseInt(f[1]);
                return true;

            case "special": {
                if ((f = fields(aLine, 4)) == null) return false;
                String lType = f[1].toLowerCase(Locale.ROOT);
                if (!lType.equals("banner") && !lType.equals("inter")) return false;
                // Parsing and re-joining the version normalizes it, so "028" and "28" both give
                // the key banner|28, the form getSpecialAdMode builds.
                int lVersion = Integer.parseInt(f[2]);
                aData.mSpecial.put(lType + "|" + lVersion, Integer.parseInt(f[3]));
                return true;
            }

            case "moregames":
                // A blank package name is rejected, and the code must parse as an int.
                if ((f = fields(aLine, 3)) == null || f[1].length() == 0) return false;
                aData.mMoreGames.put(f[1], Integer.parseInt(f[2]));
                return true;

            case "promo": {
                if ((f = fields(aLine, 5)) == null || f[3].length() == 0) return false;
                // Store and slot are parsed to ints to form the same normalized key that
                // currentPromo builds. Lines for one key keep their file order.
                String lKey = Integer.parseInt(f[1]) + "|" + Integer.parseInt(f[2]);
                List<Promo> lList = aData.mPromos.get(lKey);
                if (lList == null) {
                    lList = new ArrayList<>();
                    aData.mPromos.put(lKey, lList);
                }
                lList.add(new Promo(f[3], f[4]));
                return true;
            }

            case "newversion":
                if ((f = fields(aLine, 5)) == null) return false;
                // One line per store: a later newversion line for the same store replaces an
                // earlier one. The version code is a long to match getLongVersionCode.
                aData.mNewVersions.put(Integer.parseInt(f[1]),
                        new NewVersion(Long.parseLong(f[2]), Integer.parseInt(f[3]), f[4]));
                return true;

            default:
                return false;
        }
    }

    public boolean GetAIFNETDownloadedThisSession() {
        return mAIFNETDownloadedThisSession;
    }

    public int GetAIFNETParameter(int aIndex) {
        // Each getter reads the volatile field once, so the whole answer comes from one parse.
        AIFNETData lData = mAIFNETData;
        if (lData == null) return -1;
        Integer lValue = lData.mParams.get(aIndex);
        // Both before any data and for an index with no param line the answer is -1, so a stored
        // -1 reads the same as a missing one.
        return lValue != null ? lValue : -1;
    }

    public String GetAIFNETStringParameter(int aIndex) {
        AIFNETData lData = mAIFNETData;
        if (lData == null) return null;
        return lData.mStrings.get(aIndex);
    }

    public int GetAIFNETParameter_AdStart() {
        AIFNETData lData = mAIFNETData;
        return lData != null ? lData.mAdStart : -1;
    }

    public int GetAIFNETParameter_AdRepeat() {
        AIFNETData lData = mAIFNETData;
        return lData != null ? lData.mAdRepeat : -1;
    }

    public int GetAdNetwork() {
        AIFNETData lData = mAIFNETData;
        return lData != null ? lData.mAdNetwork : 5;
    }

    public int GetCCPAHideCMPArea() {
        AIFNETData lData = mAIFNETData;
        return lData != null ? lData.mCCPAHideCMPArea : 0;
    }

    public int getSpecialAdMode(boolean aBanner, int aSdk) {
        AIFNETData lData = mAIFNETData;
        if (lData == null) return 0;
        // E.g. (true, 28) looks up banner|28; no matching line means mode 0.
        Integer lMode = lData.mSpecial.get((aBanner ? "banner" : "inter") + "|" + aSdk);
        return lMode != null ? lMode : 0;
    }

    public int getMoreGamesSpecialTreatment(String aPackage) {
        AIFNETData lData = mAIFNETData;
        if (lData == null || aPackage == null) return 0;
        Integer lCode = lData.mMoreGames.get(aPackage);
        return lCode != null ? lCode : 0;
    }

    // The current promo for store (1 Play, 2 Amazon) and slot (1 startup, 2 end of win), or null
    protected Promo currentPromo(AIFNETData aData, int aStore, int aSlot) {
        // No stored index means the first promo.
        String lKey = aStore + "|" + aSlot;
        List<Promo> lList = aData.mPromos.get(lKey);
        if (lList == null || lList.isEmpty()) return null;
        Integer lIndex = aData.mPromoIndex.get(lKey);
        return lList.get(lIndex != null ? lIndex : 0);
    }

    protected void moveOn(AIFNETData aData, int aStore, int aSlot) {
        String lKey = aStore + "|" + aSlot;
        List<Promo> lList = aData.mPromos.get(lKey);
        if (lList == null || lList.isEmpty()) return;
        Integer lIndex = aData.mPromoIndex.get(lKey);
        // Advances and wraps: with three promos, index 2 goes back to 0.
        aData.mPromoIndex.put(lKey, ((lIndex != null ? lIndex : 0) + 1) % lList.size());
    }

    /**
     * Only looks: the 1-based number of the current promo when its package is neither installed
     * nor the running app, 0 when it is or when there is none, -1 before any AIFNET data.
     */
    public synchronized int TestGetBanner(int aStore, int aSlot) {
        // synchronized keeps one call's index reads and updates from interleaving with another
        // call's.
        AIFNETData lData = mAIFNETData;
        if (lData == null) return -1;

        Promo lPromo = currentPromo(lData, aStore, aSlot);
        if (lPromo == null) return 0;
        // Hides the promo when it advertises this app or an installed one, using the static check
        // in AIFBase_Core; the index does not move.
        if (lPromo.mPackage.equals(getPackageName()) || AIFBase_Core.packageIsInstalled(lPromo.mPackage, this)) return 0;

        // Reported 1-based: index 1 gives 2.
        Integer lIndex = lData.mPromoIndex.get(aStore + "|" + aSlot);
        return (lIndex != null ? lIndex : 0) + 1;
    }

    /**
     * aSkip true passes over the current promo; false shows it in the popup and moves on.
     */
    public synchronized void GetBanner(int aStore, int aSlot, boolean aSkip) {
        AIFNETData lData = mAIFNETData;
        if (lData == null) return;

        Promo lPromo = currentPromo(lData, aStore, aSlot);
        if (lPromo == null) return;

        // The popup opens only when not skipping; store 2 gets the amzn form of the store link.
        if (!aSkip) {
            Log.i(LOG_TAG, "AIFNET promo: " + lPromo.mPackage);
            showPopup(lPromo.mText, storeURL(aStore == 2, lPromo.mPackage));
        }
        // Both paths advance the rotation, so the next call for this store and slot sees the
        // following promo.
        moveOn(lData, aStore, aSlot);
    }

    // The newversion line to show now, or null
    protected NewVersion newVersionToShow(int aRunCounter, boolean aIsAmazon, int aSdk) {
        AIFNETData lData = mAIFNETData;
        if (lData == null) return null;

        // Store 2 when aIsAmazon, otherwise 1.
        NewVersion lNewVersion = lData.mNewVersions.get(aIsAmazon ? 2 : 1);
        if (lNewVersion == null) return null;
        // Shown only when the device's API level reaches the line's minimum and the file's version
        // code is above the installed one, e.g. installed 40 and file 41 with minimum 21 on API
        // 28.
        if (aSdk < lNewVersion.mLowestAndroidVersion) return null;
        if (lNewVersion.mVersionCode <= getInstalledVersionCode()) return null;

        SharedPreferences lPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Blocked only in the run it was last shown in. showNewVersionPopup stores that run
        // counter, so the popup can show again on the next run. The contains check stops getInt's
        // default 0 from matching a counter of 0.
        if (lPrefs.contains(PREF_NEW_VERSION_POPUP_RUN)
                && lPrefs.getInt(PREF_NEW_VERSION_POPUP_RUN, 0) == aRunCounter) {
            return null;
        }
        return lNewVersion;
    }

    public boolean needToShowNewVersionPopup(int aRunCounter, boolean aIsAmazon, int aSdk) {
        // Runs the same checks without showing anything.
        return newVersionToShow(aRunCounter, aIsAmazon, aSdk) != null;
    }

    public void showNewVersionPopup(int aRunCounter, boolean aIsAmazon, int aSdk) {
        NewVersion lNewVersion = newVersionToShow(aRunCounter, aIsAmazon, aSdk);
        if (lNewVersion == null) return;

        Log.i(LOG_TAG, "AIFNET new version popup");
        showPopup(lNewVersion.mText, storeURL(aIsAmazon, getPackageName()));

        // Recorded after the popup is started; apply writes in the background.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                .putInt(PREF_NEW_VERSION_POPUP_RUN, aRunCounter).apply();
    }

    // Store pages as AIFBase.houseAdClick builds them
    protected static String storeURL(boolean aAmazon, String aPackage) {
        if (aAmazon) {
            return "amzn://apps/android?p=" + aPackage;
        }
        return "market://details?id=" + aPackage;
    }

    protected void showPopup(String aText, String aStoreURL) {
        Intent lIntent = new Intent(this, HelperPopup.class);
        lIntent.putExtra(HelperPopup.EXTRA_TEXT, aText);
        lIntent.putExtra(HelperPopup.EXTRA_STORE_URL, aStoreURL);
        // A service is not an activity, so the popup needs NEW_TASK to start from here; any
        // failure is only logged.
        lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(lIntent);
        } catch (Exception e) {
            Log.w(LOG_TAG, "AIFNET: could not show the popup: " + e);
        }
    }

    @SuppressWarnings("deprecation")
    protected long getInstalledVersionCode() {
        try {
            PackageInfo lInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // getLongVersionCode needs API 28; older releases have only the int versionCode.
            if (Build.VERSION.SDK_INT >= 28) {
                return lInfo.getLongVersionCode();
            }
            return lInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return Long.MAX_VALUE; // unknown: never claim a newer version
        }
    }
}
