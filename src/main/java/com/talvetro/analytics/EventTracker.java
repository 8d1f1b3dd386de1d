/*
 * Collects Android app analytics as text events shaped like name:attr=value,... and sends them in
 * batches. The public static methods go through one lazily created instance. startSession loads
 * SharedPreferences, mirrored to FileStore when external storage is writable, updates per-appKey
 * launch counters and emits install, daily, session, active and return events. trackEvent calls
 * add named events, and endSession reports how long the session lasted. Each postEvent call queues
 * its string and restarts one delayed timer task, so uploadEvents sends everything queued in a
 * single form POST once posting pauses for delayTime.
 */
package com.talvetro.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.talvetro.gc.DGCInternal;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The static API works on one shared instance. Apart from the events list, its fields are read and
 * written without locking.
 */
public final class EventTracker {
    /**
     * Separator that join falls back to when it is passed a null separator.
     */
    private static final String SEPARATOR         = ";";

    /**
     * On a new day, a gap from the last open of at least 14 emits the _return event. The gap
     * counts both ends, so a last open in day bucket 100 and a launch in bucket 113 gives exactly
     * 14.
     */
    private static final Integer RETURN_VALID_DAY = 14;
    /**
     * The _active event fires on the launch whose same-day count becomes exactly 3, which is the
     * third open of the day.
     */
    private static final Integer ACTIVE_TODAY_NUM = 3;
    /**
     * Cap on path length. postEvent drops the oldest names before adding one, so e_path lists at
     * most the 10 latest names.
     */
    private static final Integer MAX_PATH_SIZE    = 10;

    // 单例
    private static EventTracker INSTANCE = null;
    /**
     * Pending event strings. The timer thread drains this list in uploadEvents while callers add
     * to it, so both sides synchronize on the list itself.
     */
    private List<String>        events   = new ArrayList<String>();
    /**
     * Recent event names used for e_path. recordSessionStart resets it, and the upload thread
     * never reads it.
     */
    private List<String>        path     = new ArrayList<String>();
    /**
     * Number of names appended to path this session, reported as total_event by endSession. A name
     * equal to the previous one is not counted.
     */
    private Integer             eventNum = Integer.valueOf(0);
    /**
     * Milliseconds the upload waits after the latest post; the constructor sets it to 1000.
     */
    private long                delayTime;
    /**
     * Each instance creates its own Timer, and that Timer's background thread runs UploadTask.
     */
    private Timer               timer;
    /**
     * The upload currently scheduled. postEvent cancels it and schedules a fresh one on every
     * post.
     */
    private TimerTask           eventsTask;               // 事件报告任务

    // 内部存储器
    private SharedPreferences prefs;

    // 配置参数
    private boolean externalStorageEnabled; // 是否使用辅助存储器(才支持SD卡存储)
    /**
     * When true, the public start, end and track methods return without recording anything.
     */
    private boolean disabled;              // 是禁用埋点统计功能
    /**
     * applyEventPrefix forces this to false for a null or empty prefix, so concat is never called
     * on a null prefix.
     */
    private boolean hasEventPrefix;        // 是否给事件名加前缀
    private String  eventPrefix;           // 自定义前缀

    /**
     * Stays 1 until startSession handles a returning launch. It then becomes (current day bucket −
     * first-open day bucket + 1), so the install day counts as day 1.
     */
    private Integer dayIndex;               // 自首次启动起的天数
    /**
     * Eight-character random id stored under short_uuid. Events recorded before any startSession
     * carry the constructor's placeholder instead.
     */
    private String  uuid;
// 单例
    private static EventTracker getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new EventTracker();
        }
        return INSTANCE;
    }

    private static void setDisabled(boolean isDisabled) {
        getInstance().updateDisabled(isDisabled);
    }

    /**
     * Takes effect for events tracked after the call. A null or empty prefix turns prefixing off
     * regardless of isPrefix.
     */
    public static void setEventPrefix(boolean isPrefix, String prefix) {
        getInstance().applyEventPrefix(isPrefix, prefix);
    }
    ///////////////////////////////////////////////////////////////////////////////
    // 初始化
    ///////////////////////////////////////////////////////////////////////////////
    public EventTracker() {
        eventNum            = 0;
        delayTime           = 1000;
        // The Timer's thread starts here, so every instance, including one built outside
        // getInstance, owns a thread.
        timer               = new Timer();
        eventsTask          = null;
        dayIndex            = 1;
        uuid                = "UNDEFINE";

        eventPrefix         = "";
        prefs               = null;
        disabled            = false;
        hasEventPrefix      = false;
        externalStorageEnabled = false;
    }
    ///////////////////////////////////////////////////////////////////////////////
    // 用户相关
    ///////////////////////////////////////////////////////////////////////////////
    /**
     * 开始一次会话
     *
     * @param context : 上下文(Activity/Service/Application)
     * @param appKey  : 应用唯一标识
     * @param channel : 渠道标识
     */
    public static void startSession(Context context, String appKey, String channel) {
        // disabled is checked before recording, so a disabled tracker neither loads preferences
        // nor touches the stored counters.
        if (!getInstance().disabled) {
            getInstance().recordSessionStart(context, appKey, channel);
        }
    }

    /**
     * 结束一次会话
     */
    public static void endSession(Context context, String appKey, String channel) {
        // The end event is built from appKey alone and carries no channel attribute.
        if (!getInstance().disabled) {
            getInstance().recordSessionEnd(context, appKey);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // 事件统计记录
    ///////////////////////////////////////////////////////////////////////////////
    /**
     * 追踪一个事件
     *
     * @param event : 事件名称
     */
    public static void trackEvent(String event) {
        if (!getInstance().disabled) {
            // The prefix is joined to the name before recording, so it also becomes the path
            // entry. For example, prefix x_ with event buy is recorded and pathed as x_buy.
            if (getInstance().hasEventPrefix) {
                getInstance().recordEvent(getInstance().eventPrefix.concat(event));
            } else {
                getInstance().recordEvent(event);
            }
        }
    }

    /**
     * 给事件设置参数并统计
     *
     * @param event     : 事件名称
     * @param attrPairs : 哈希表格式的参数对
     */
    public static void trackEventWithParams(String event, HashMap<String, String> attrPairs) {
        // Null or empty attrPairs fall back to a plain recordEvent, so the event still gets
        // e_path, day_index and uuid.
        if (!getInstance().disabled) {
            if (getInstance().hasEventPrefix) {
                getInstance().recordEventWithParams(getInstance().eventPrefix.concat(event), attrPairs);
            } else {
                getInstance().recordEventWithParams(event, attrPairs);
            }
        }
    }

    /**
     * 追踪一次现金交易
     *
     * @param event  : 交易标识
     * @param amount : 交易现金数
     */
    private static void trackCashTransaction(String event, String amount) {
        if (!getInstance().disabled) {
            getInstance().recordPayment(event, amount);
        }
    }

    /**
     * 设置事件上传的延迟时间
     *
     * @param delayMillis : 延迟毫秒数
     */
    private static void setUploadInterval(long delayMillis) {
        getInstance().updateUploadDelay(delayMillis);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // 私有成员函数
    ///////////////////////////////////////////////////////////////////////////////
    private void updateDisabled(boolean isDisabled) {
        disabled = isDisabled;
    }

    private boolean isDisabled() {
        return disabled;
    }

    private boolean hasEventPrefix() {
        return hasEventPrefix;
    }

    private String getEventPrefix() {
        return eventPrefix;
    }

    private void applyEventPrefix(boolean isPrefix, String prefix) {
        hasEventPrefix = isPrefix;
        eventPrefix    = prefix;

        // A null or empty prefix disables prefixing even when isPrefix is true.
        if (eventPrefix == null || eventPrefix.length() == 0) {
            hasEventPrefix = false;
        }
    }

    /**
     *
     * @param key   : key
     * @param value : value
     */
    private void putPref(String key, String value) {
        // Writes to SharedPreferences with a synchronous commit and mirrors the value to FileStore
        // when mirroring is on. Any failure, such as prefs not yet set by a session call, is
        // printed and otherwise ignored.
        try {
            // 存入内部存储器,可用时同时存入SD卡
            prefs.edit().putString(key, value).commit();
            if (externalStorageEnabled) {
                FileStore.getInstance().putString(key, value);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when neither store holds the key, and callers read that as never written.
     * Returns an empty string if reading throws.
     */
    private String getPref(String key) {
        String value = "";
        try {
            // 优先在内部存储器取,没有则从SD卡取一次
            value = prefs.getString(key, null);
            // FileStore is consulted only when SharedPreferences lacks the key, so a value kept on
            // external storage can stand in for a missing internal one.
            if (value == null && externalStorageEnabled) {
                value = FileStore.getInstance().getString(key);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    private void commitPrefs() {
        try {
            // 提交一次文件存储操作
            prefs.edit().commit();
            if (externalStorageEnabled) {
                FileStore.getInstance().commit();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void recordSessionStart(Context context, String appKey, String channel) {
        try {
            // Path and count are reset before the null checks, so even a call rejected for a null
            // context or appKey starts a fresh e_path and total_event.
            path.clear();
            eventNum             = 0;
            if (context == null || appKey == null) {
                return;
            }

            // 有SD卡写权限时同时使用辅助存储器
            if (prefs == null) {
                // Preferences come from the first Context given and are kept for the life of the
                // instance.
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
            }
            // Re-checked on every session start, so a change in permission or storage state alters
            // mirroring from the next session on.
            externalStorageEnabled = hasStoragePermission(context);

            // Every counter key is prefixed with appKey, so separate app keys keep separate launch
            // histories. The same key text is the event name placed before the colon.
            String chl                = "channel=" + urlEncode(channel);
            String newKey             = appKey + "_new";
            String currentKey         = appKey + "_current";
            String returnKey          = appKey + "_return";
            String activeKey          = appKey + "_active";
            String sessionKey         = appKey + "_session";
            String firstOpenKey       = appKey + "_first_open";
            String lastOpenKey        = appKey + "_last_open";
            String openIndexKey       = appKey + "_open_index";
            String todayIndexKey      = appKey + "_today_index";
            String deviceModel        = getDeviceBrand() + "/" + getDeviceModel();
            String osVersion          = getOsVersion();
            String deviceDisplay      = getDisplayResolution(context);
            String deviceNetworkType  = getNetworkType(context);

            // short_uuid carries no appKey prefix, so every app key on the device shares it. It is
            // generated once, and a stored value is reused.
            uuid = getPref("short_uuid");
            if (uuid == null) {
                uuid = generateShortUuid(8);
                putPref("short_uuid", uuid);
            }

            String event;
            String firstOpenStr       = getPref(firstOpenKey); // 首次启动时间
            // A missing first-open time means this appKey's first launch. It emits _new, _current
            // and _session with day_index 1 and seeds all four counters.
            if (firstOpenStr == null) {
                // 新增设备统计
                event = newKey + ":" + chl + ",uuid=" + uuid + ",device_model=" + urlEncode(deviceModel) + ",os_ver="    + urlEncode(osVersion) + ",display="     + urlEncode(deviceDisplay);
                postEvent(event, false);

                // 记录设备首次启动
                putPref(firstOpenKey,  String.format("%d", System.currentTimeMillis()));
                putPref(lastOpenKey,   String.format("%d", System.currentTimeMillis()));
                putPref(openIndexKey,  "1");
                putPref(todayIndexKey, "1");


                // 当日启动与会话统计
                event = currentKey + ":" + chl + ",day_index=" + String.valueOf(1);
                // Optional attributes: city is added only when a last_city value is stored, and
                // ver only when getAppVersion returns non-null.
                String lastCity = getPref("last_city");
                event = lastCity == null ? event : event + ",city=" + urlEncode(lastCity);
                String appVersion = getAppVersion(context);
                event = appVersion == null ? event : event + ",ver=" + urlEncode(appVersion);

                // Encoding the combined value turns its colon into %3A. That leaves the colon
                // after the event name as the only one, which postEvent relies on when it splits
                // out the name.
                event +=",long_uuid=" + urlEncode(getLongUuid(context) + ":" + uuid) + ",uuid=" + uuid;
                postEvent(event, false);

                event = sessionKey + ":" + chl + ",open_index=" + String.valueOf(1) + ",today_index=1" + ",day_index=" + String.valueOf(1) + ",uuid=" + uuid + ",network=" + urlEncode(deviceNetworkType);
                postEvent(event, false);
            }
            else { // 已经启动过
                String lastOpenStr    = getPref(lastOpenKey);
                String openIndexStr   = getPref(openIndexKey);
                String todayIndexStr  = getPref(todayIndexKey);
                String strCityConfig  = getPref("last_city");

                // Integer.valueOf throws on a missing or malformed counter. The outer catch then
                // ends the call before any event is posted, and the stored counters are left
                // unchanged.
                Integer openIndex     = Integer.valueOf(openIndexStr);
                Integer todayIndex    = Integer.valueOf(todayIndexStr);
                Integer openIndexAdd1 = openIndex + 1;

                Long firstOpenTime    = Long.valueOf(firstOpenStr);
                Long lastOpenTime     = Long.valueOf(lastOpenStr);
                Long thisOpenTime     = System.currentTimeMillis();

                Integer dayIndex;
                // A clock set earlier than the first open is treated as day 1 instead of producing
                // a zero or negative index.
                if (thisOpenTime < firstOpenTime) {
                    dayIndex = 1;
                }
                else {
                    // Counts buckets of the 0x5265c00-millisecond constant, inclusive of both
                    // ends. A first open in bucket 100 and a launch in bucket 102 gives dayIndex
                    // 3.
                    dayIndex = (int)(thisOpenTime / 0x5265c00L - firstOpenTime / 0x5265c00L + 1L);
                }

                this.dayIndex         = dayIndex;
                Integer todayIndexAdd1;

                // Same bucket as the last open counts as another launch today, so the stored daily
                // count is incremented.
                if (thisOpenTime / 0x5265c00L == lastOpenTime / 0x5265c00L) { //当天多次开启
                    todayIndexAdd1 = todayIndex + 1;

                    // Uses equality, not >=, so the fourth and later opens that day do not repeat
                    // the _active event.
                    if (todayIndexAdd1 == ACTIVE_TODAY_NUM) {
                        event = activeKey + ":" + chl + ",day_index=" + String.valueOf(dayIndex) + ",uuid=" + uuid;
                        postEvent(event, false);
                    }
                }
                else{ //不同天
                    // A new bucket restarts the daily count at 1 and emits the daily _current
                    // event.
                    todayIndexAdd1 = 1;

                    int returnDayGap;
                    // A clock moved behind the last open gives gap 1, so no _return event is sent.
                    if (thisOpenTime < lastOpenTime) {
                        returnDayGap = 1;
                    }
                    else {
                        // Inclusive gap: a last open in bucket 100 and a launch in bucket 101
                        // gives 2, not 1.
                        returnDayGap = (int)(thisOpenTime / 0x5265c00L - lastOpenTime / 0x5265c00L + 1L);
                    }

                    // 记录每天打开：事件
                    event = currentKey + ":" + chl + ",day_index=" + String.valueOf(dayIndex);
                    event = strCityConfig == null ? event : event + ",city=" + urlEncode(strCityConfig);
                    String appVersion = getAppVersion(context);
                    event = appVersion == null ? event : event + ",ver=" + urlEncode(appVersion);

                    event +=",long_uuid=" + urlEncode(getLongUuid(context) + ":" + uuid) + ",uuid=" + uuid;
                    postEvent(event, false);

                    if (returnDayGap >= RETURN_VALID_DAY) { //回流用户
                        event = returnKey + ":" + chl + ",uuid=" + uuid;
                        postEvent(event, false);
                    }
                }

                // Every returning launch sends a session event with the incremented totals that
                // are about to be stored.
                event = sessionKey + ":" + chl + ",open_index=" + String.valueOf(openIndexAdd1) + ",today_index=" + String.valueOf(todayIndexAdd1) + ",day_index=" + String.valueOf(dayIndex) + ",uuid=" + uuid ;
                event += ",network=" + urlEncode(deviceNetworkType);
                event = strCityConfig == null ? event : event + ",city=" + urlEncode(strCityConfig);
                postEvent(event, false);

                // putPref writes to both stores, so re-saving the unchanged first-open time copies
                // a value found only in FileStore into SharedPreferences.
                putPref(firstOpenKey,  firstOpenStr);
                putPref(lastOpenKey,   String.valueOf(thisOpenTime));
                putPref(openIndexKey,  String.valueOf(openIndexAdd1));
                putPref(todayIndexKey, String.valueOf(todayIndexAdd1));

                // last_city is re-saved the same way, so it ends up in both stores.
                strCityConfig = getPref("last_city");
                if (strCityConfig != null) {
                    putPref("last_city", strCityConfig);
                }
            }

            prefs.edit().commit();
            if (externalStorageEnabled) FileStore.getInstance().commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recordSessionEnd(Context context, String appKey) {
        if (context == null || appKey == null) {
            return;
        }

        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // Like recordSessionStart, this sets prefs when it is still null and re-checks storage, so
        // endSession also works without an earlier start.
        externalStorageEnabled = hasStoragePermission(context);

        String endKey      = appKey + "_end";
        String lastOpenKey = appKey + "_last_open";

        // interval stays 0 if last_open is missing or unparsable, because the empty catch skips
        // the computation.
        long interval = 0L;
        try {
            long lastOpenTime = Long.valueOf(getPref(lastOpenKey)).longValue();
            long now = System.currentTimeMillis();
            // Seconds since the last open, rounded up to a multiple of 15, and an exact multiple
            // is still raised. So 40 s gives (2+1)*15 = 45, 30 s also gives 45, and 0 s gives 15.
            interval      = ((now - lastOpenTime) / 1000L / 15L + 1L) * 15L;
        }
        catch(Exception e) {}

        try {
            // dayIndex and uuid are whatever the last startSession left on this instance. The
            // event is posted with addPath false, so it does not add itself to the path it
            // reports.
            String eventString = endKey + ":" + "interval=" + String.valueOf(interval) + ",total_event=" + String.valueOf(eventNum) + ",e_path=" + getEventPath() + ",day_index=" + String.valueOf(dayIndex) + ",uuid=" + uuid;
            postEvent(eventString, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recordPayment(String event, String amount) {
        String eventString = event.concat("_pay:amount=") + urlEncode(amount) + ",e_path=" + getEventPath() + ",day_index=" + String.valueOf(dayIndex) + ",uuid=" +uuid;
        postEvent(eventString, true);
    }

    private void recordEventWithParams(String event, HashMap<String, String> params) {
        try {
            // Keys and values are URL-encoded so that '=', ',' or ':' inside them cannot break the
            // name:attr=value format. A null key or value becomes an empty string. Attribute order
            // follows HashMap iteration.
            if (params != null && !params.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                List<String> list = new ArrayList<String>();

                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String encodedKey = urlEncode(entry.getKey());
                    String value  = urlEncode(entry.getValue());

                    list.add(encodedKey + "=" + value);
                }

                // Context attributes always come after the caller's pairs.
                list.add("e_path=" + getEventPath());
                list.add("day_index=" + String.valueOf(dayIndex));
                list.add("uuid=" + uuid);

                // Posted with addPath true, so the event name becomes the next path step.
                postEvent(event.concat(":") + join(list, ","), true);
            }
            else {
                recordEvent(event);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recordEvent(String event) {
        // The name is not encoded, so a name containing ':' contributes only its text before the
        // first colon to the path.
        String eventString = event.concat(":e_path=") + getEventPath() + ",day_index=" + String.valueOf(dayIndex) + ",uuid=" + uuid;
        postEvent(eventString, true);
    }

    private void postEvent(String eventStr, Boolean addPath) {
        try {
            Log.i("System.track", eventStr);
            // Adding happens under the same lock that uploadEvents holds while it drains and
            // clears the list.
            synchronized (events) {
                events.add(eventStr);
            }
            // Only user events, which pass true, extend the path. Session bookkeeping events pass
            // false.
            if (addPath && eventStr != null && eventStr.length() != 0){

                while (path.size() >= MAX_PATH_SIZE) {
                    path.remove(0);
                }
                // An empty path, as after a session reset, gets the start marker first.
                if (path.size() == 0) path.add("start");

                String[] parts = eventStr.split(":");
                // Consecutive duplicates collapse. Tracking buy, buy, view from an empty path
                // yields start/buy/view and eventNum 2.
                if (parts.length > 0 && !path.get(path.size() - 1).equals(parts[0])) {
                    path.add(parts[0]);
                    eventNum++;
                }
            }
            // Cancelling the pending task and scheduling a new UploadTask pushes the upload back
            // after each post, because a TimerTask cannot be scheduled twice. A burst of events is
            // sent in one request delayTime after its last post.
            if (eventsTask != null) {
                eventsTask.cancel();
            }
            eventsTask = new UploadTask();
            timer.schedule(eventsTask, delayTime);
        }
        catch (Exception e) {
            // Failures while queueing are logged only; the caller is never told.
            Log.w("System.track", "Error in post data.");
        }
    }

    private void appendToPath(String eventStr) {
        if (eventStr == null || eventStr.length() == 0) {
            return;
        }

        while (path.size() >= MAX_PATH_SIZE) {
            path.remove(0);
        }
        if (path.size() == 0) {
            path.add("start");
        }

        String[] parts = eventStr.split(":");
        if (parts != null && parts.length > 0 && !path.get(path.size() - 1).equals(parts[0])) {
            path.add(parts[0]);
            eventNum = eventNum + 1;
        }
    }

    private String getEventPath() {
        // Adds the start marker when the path is empty, so e_path is never blank.
        if (path.size() == 0) {
            path.add("start");
        }
        // The slash-joined path is URL-encoded, so start/buy is sent as start%2Fbuy.
        return urlEncode(join(path, "/"));
    }

    private void updateUploadDelay(long millis) {
        delayTime = Math.max(millis, 0L);
    }

    private void uploadEvents() {
        // The endpoint comes from DGCInternal's stats_url setting each time an upload runs.
        String url = DGCInternal.getInstance().getConfig("stats_url");
        HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        DefaultHttpClient client = new DefaultHttpClient();
        // The queue is joined into one form field and cleared under the lock, so events posted
        // during the HTTP call go out in the next batch. If the request fails, the cleared batch
        // is not re-queued.
        synchronized (events) {
            list.add(new BasicNameValuePair("e", join(events, ";")));

            events.clear();
        }

        try {
            // UrlEncodedFormEntity encodes the whole batch once more as the value of form field e.
            httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

            HttpResponse response = client.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                String responseBody = EntityUtils.toString(response.getEntity());
                System.out.println(responseBody);
            }
            else{
                // A non-200 body is still consumed before the status code is printed.
                EntityUtils.consume(response.getEntity());
                System.out.println("error code: " + response.getStatusLine().getStatusCode());
            }
        }
        catch(Exception e) {
            System.out.println(e.getMessage());
        }
        finally {
            // A new client is created for each upload and its connections are shut down here
            // whatever the outcome.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * A non-static inner class, so run can call this tracker's uploadEvents. It runs on the Timer
     * thread and swallows every exception, because an exception escaping a TimerTask would stop
     * the Timer's thread.
     */
    final class UploadTask extends TimerTask {
        @Override
        public final void run() {
            try {
                uploadEvents();
            }
            catch(Exception e) {}
        }
    }



///////////////////////////////////////////////////////////////////////////////
// 私有辅助函数
///////////////////////////////////////////////////////////////////////////////

    private boolean hasStoragePermission(Context context) {
        // Mirroring needs both the write permission and external storage in the mounted state.
        if (hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if ("mounted".equals(Environment.getExternalStorageState())) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasPermission(Context context, String permission) {
        // Checks the permission against this app's own package name.
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    private static String getDeviceModel() {
        // Keeps Unknown if reading the Build field throws.
        String str = "Unknown";
        try {
            str = Build.MODEL;
        }
        catch (Exception exception) { }
        return str;
    }

    private static String getDeviceBrand() {
        String str = "Unknown";
        try {
            str = Build.BRAND;
        }
        catch (Exception exception) {}
        return str;
    }

    private static String getOsVersion() {
        String str = "Unknown";
        try {
            str = Build.VERSION.RELEASE;
        }
        catch (Exception exception) {}
        return str;
    }

    private static String getDisplayResolution(Context context) {
        String str = "Unknown";
        try {
            // Reports the default display as widthxheight in pixels, for example 1080x1920, or
            // Unknown on failure.
            WindowManager windowManager    = (WindowManager) context.getSystemService("window");
            DisplayMetrics displayMetrics  = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            str = (new StringBuilder(String.valueOf(displayMetrics.widthPixels))).append("x").append(displayMetrics.heightPixels).toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private static String getNetworkType(Context context) {
        String network = "Unknown";
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkinfo  = conn.getActiveNetworkInfo();
            // An empty string when no network is active. A mobile connection reports its subtype
            // name, such as LTE, instead of the type name.
            network = "";
            if (networkinfo != null) {
                network = networkinfo.getTypeName();
                if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    network = networkinfo.getSubtypeName();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            network = "Unknown";
        }
        return network;
    }

    private static String getAppVersion(Context context) {
        String versionName;
        PackageManager pm = context.getPackageManager();
        PackageInfo     packageinfo = null;
        try {
            packageinfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = packageinfo.versionName;
        // A null versionName is mapped to an empty string.
        if (versionName == null) {
            versionName = "";
        }
        return versionName;
    }

    /**
     * Draws uuidLength characters uniformly from 62 alphanumerics using java.util.Random, so 8
     * characters give 62^8 possible ids.
     */
    private static String generateShortUuid(Integer uuidLength) {
        String apkDeviceChars   = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random random = new Random();
        StringBuilder stringbuilder = new StringBuilder();

        for (int i = 0; i < uuidLength; i++) {
            stringbuilder.append(apkDeviceChars.charAt(random.nextInt(apkDeviceChars.length())));
        }
        return stringbuilder.toString();
    }

    private String getLongUuid(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            String deviceId  = "";
            String simSerial = "";

            // Device id and SIM serial are read only when READ_PHONE_STATE is granted. Otherwise
            // the empty strings are hashed in their place.
            if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                // Appending to a string turns a null result into the text null, so hashCode is
                // never called on null.
                deviceId  = deviceId  + telephonyManager.getDeviceId();
                simSerial = simSerial + telephonyManager.getSimSerialNumber();
            }

            String androidId    = "" + Settings.Secure.getString(context.getContentResolver(), "android_id");
            // The high 64 bits are the Android ID's 32-bit hash, sign-extended. The low 64 bits
            // hold the device-id hash in the upper half and the SIM-serial hash in the lower half,
            // and the mask stops a negative SIM hash from overwriting the upper half.
            UUID deviceUuid = new UUID(androidId.hashCode(), (long)deviceId.hashCode() << 32 | (simSerial.hashCode() & 0xffffffffL));
            return deviceUuid.toString();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Any failure while building the id yields an empty string.
        return "";
    }

    /**
     * Form-style UTF-8 encoding, so spaces become +. A null input makes encode throw, and the
     * catch turns it into an empty string.
     */
    private static String urlEncode(String value) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
        }
        catch(Exception e) {
            e.printStackTrace();

            if (value == null){
                value = "";
            }
        }
        return value;
    }

    private static String join(List<String> list, String separator) {
        // A null or empty list yields an empty string.
        if(list == null || list.size() == 0) {
            return "";
        }
        if(separator == null) {
            separator = SEPARATOR;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for(int i = 0; i < list.size(); ++i) {
            stringBuilder.append(list.get(i));
            // The separator goes only between items, so a, b, c joined with / gives a/b/c.
            if(i != list.size() - 1) {
                stringBuilder.append(separator);
            }
        }
        return stringBuilder.toString();
    }
}
