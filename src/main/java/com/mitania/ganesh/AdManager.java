/*
 * Entry point of the ad SDK: static methods build short-lived instances whose constructors set
 * shared static state (context, test mode, handler) and, for default runs, post AdStartTask. A
 * default dispatch schedules two alarms: a one-shot broadcast to MessagesReceiver1373234514 under
 * request code 0 and a repeating broadcast to MessageReceiver1373234514 under request code 1 at
 * the configured check interval. The show methods instead broadcast a channel request to
 * MessageReceiver1373234514 right away. reStartSDK and startIfNotScheduled work on the same
 * request-code-1 alarm, and conversion tracking runs on a background thread until the current app
 * version is recorded as installed.
 */
package com.mitania.ganesh;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import java.util.Random;

public class AdManager {

    /**
     * Shared by every instance and copied into each alarm or broadcast intent; each constructor
     * call overwrites it, so a later call with testing false turns test mode off.
     */
    private static boolean testMode;
    private static boolean initialized = false;
    /**
     * Last context given to any constructor or entry method; ConversionTrackingTask reads it from
     * its own thread.
     */
    static Context context;
    /**
     * One listener for the whole process; each start or show call that takes one replaces it, and
     * calls without one leave the old value.
     */
    static CheckAdStatusListener listener;
    static Handler handler;
    /**
     * True while a ConversionTrackingTask is running so startConverionTracking does not start a
     * second one; the task sets it back to false.
     */
    static boolean conversionInProgress;
    /**
     * One-shot values: sendEvent copies them into the outgoing intent and then sets them to null,
     * so a reused instance sends each only once.
     */
    private String event;
    private String action;

    private AdManager() {
    }

    /**
     * Constructor function.
     * 
     * @param context
     *            The context from which to relay the ad request
     * @param event
     *            The event type for request
     * @param isDefault
     *            Flag which determines if the default messages should be run.
     * @param testing
     *            Flag which determines if the ads should be run in a demo mode
     */
    private AdManager(Context context, String event, boolean isDefault, boolean testing) {
        this(context, event, null, isDefault, testing);
    }

    private AdManager(Context context, String event, String action, boolean isDefault, boolean testing) {
        // AdConstants.init runs before any other AdConstants value is read in this constructor.
        AdConstants.init();
        try {

            this.action = action;
            this.event = event;
            AdManager.context = context;
            testMode = testing;
            // The cast needs an application context that is an Application; a failure is
            // swallowed, and the fields assigned above keep their new values.
            Foreground.init((android.app.Application) context.getApplicationContext());
        } catch (Exception e) {
        }

        // new Handler() binds to the calling thread's Looper, so constructors must run on a thread
        // that has one, normally the main thread.
        handler = new Handler();

        new AdUtils().init(AdManager.context);

        if (isDefault) {
            try {
                // Posting defers dispatchDefault until the constructor has returned and the
                // thread's queue reaches it, so callers such as start get the instance first.
                new Handler().post(new AdStartTask(this));
            } catch (Exception ex) {
            }
        }
        if (!initialized) {
            initialized = true;
        }
    }

    /**
     * Starts the SDK if its repeating alarm is not scheduled yet.
     */
    static void startIfNotScheduled(Context context) {
        // The probe intent matches the repeating alarm's by component and action; extras are
        // ignored when PendingIntent looks for an existing one, so testMode does not affect the
        // check.
        Intent intent = new Intent(context, MessageReceiver1373234514.class);
        intent.setAction(AdConstants.receiverAction);
        intent.putExtra(AdConstants.keyTestMode, testMode);

        // FLAG_NO_CREATE returns null when no matching request-code-1 PendingIntent exists, and
        // only then is a full default start done.
        PendingIntent testpIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_NO_CREATE);
        if (testpIntent == null) {

            new AdManager(context, null, true, false);
        }
    }

    /**
     * Restarts the SDK
     */
    static void restartWithAction(Context context, boolean keyState, String action) {
        AdManager.context = context;
        try {
            // The AdUtils state is set to false before the default start, which carries action
            // into the next default dispatch.
            AdUtils.setState(AdManager.context, false);
            new AdManager(AdManager.context, null, action, true, testMode);
        } catch (Exception ex) {
        }
    }

    /**
     * Dispatches the default messages, without a channel or type.
     */
    final void dispatchDefault() {
        dispatchEvent(null, null);
    }

    /**
     * Run a demo for the PushBox
     * 
     * @param context
     *            The context from which to run the request
     */
    public void startPushBoxDemo(Context context, String adChannel, String adType) {
        try {
            new Handler().post(new PushBoxDemoTask(this, adChannel, adType));
        } catch (Exception ex) {
        }
    }

    /**
     * send the appropriate messages for the specified channel and type
     */
    final void dispatchEvent(String channel, String type) {
        sendEvent(channel, type, true);
    }

    /**
     * schedule the messages with the alarm manager, or broadcast them right away when not a default event
     */
    private void sendEvent(String channel, String type, boolean defaultEvent) {
        // A missing permission is only logged; scheduling and broadcasting still go ahead.
        boolean hasPermission = context.checkCallingOrSelfPermission(AdConstants.requiredPermission) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            Log.e("info", AdConstants.missingPermissionMessage);
        }

        // Default events schedule their work through alarms; non-default ones are broadcast at
        // once further down.
        if (defaultEvent) {
            Intent intent = new Intent(context, MessagesReceiver1373234514.class);
            intent.setAction(AdConstants.receiverAction);
            intent.putExtra(AdConstants.keyTestMode, testMode);
            if (channel != null) {
                intent.putExtra(AdConstants.keyChannel, channel);
            }
            if (type != null) {
                intent.putExtra(AdConstants.keyType, type);
            }
            if (event != null) {
                intent.putExtra(AdConstants.keyEvent, event);
            }
            if (action != null) {
                intent.putExtra(AdConstants.keyAction, action);
                action = null;
            }

            // FLAG_UPDATE_CURRENT replaces the extras of an earlier request-code-0 pending intent,
            // and setting an alarm with a matching PendingIntent replaces its earlier alarm, so
            // only the latest one-shot dispatch stays scheduled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long timeMillis = System.currentTimeMillis();
            // After boot, delay the first dispatch by a pseudo-random 60 to 119 seconds
            if (AdConstants.eventBoot.equals(event)) {
                long miliseconds = System.currentTimeMillis();
                try {
                    // The stored seed is added to the clock before seeding Random; if it is not a
                    // number the clock alone seeds it. nextInt(60) gives 0 to 59, e.g. 17 yields
                    // (60 + 17) * 1000 = 77000 ms after now.
                    miliseconds = miliseconds + Long.parseLong(AdConstants.getSeedValue(context));
                } catch (Throwable t) {
                }
                timeMillis = timeMillis + (60 + new Random(miliseconds).nextInt(60)) * 1000;
            }
            // Cleared even for non-boot events, so a second dispatch from this instance carries no
            // event.
            event = null;
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);

            Intent intent2 = new Intent(context, MessageReceiver1373234514.class);
            intent2.setAction(AdConstants.receiverAction);
            intent2.putExtra(AdConstants.keyTestMode, testMode);
            if (channel != null) {
                intent2.putExtra(AdConstants.keyChannel, channel);
            }
            if (type != null) {
                intent2.putExtra(AdConstants.keyType, type);
            }

            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The first repeat fires one full interval after now and then every interval, e.g.
            // 3600000 ms first fires an hour from now.
            long delay = AdUtils.getCheckInterval(context);
            long firstDelay = System.currentTimeMillis() + delay;

            alarmManager2.setRepeating(AlarmManager.RTC_WAKEUP, firstDelay, delay, pendingIntent2);

            return;
        }

        // Immediate path used by the show methods: the channel request is broadcast straight to
        // MessageReceiver1373234514 without any alarm.
        Intent intent = new Intent(context, MessageReceiver1373234514.class);
        intent.setAction(AdConstants.receiverAction);
        intent.putExtra(AdConstants.keyTestMode, testMode);
        if (channel != null) {
            intent.putExtra(AdConstants.keyChannel, channel);
        }
        if (type != null) {
            intent.putExtra(AdConstants.keyType, type);
        }
        if (event != null) {
            intent.putExtra(AdConstants.keyEvent, event);
            event = null;
        }
        if (action != null) {
            intent.putExtra(AdConstants.keyAction, action);
            action = null;
        }
        context.sendBroadcast(intent);
    }

    /**
     * record a flag indicating that the current version of the app has been installed
     */
    static void recordInstall(Context context) {
        // The flag is keyed per version code, so an update counts as a new install, e.g. version
        // 12 writes the prefix plus "12"; if the package lookup fails the bare prefix is used.
        SharedPreferences sharedPreferences = context.getSharedPreferences(AdConstants.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        PackageManager packageManager = context.getPackageManager();
        String key = AdConstants.installedKeyPrefix;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            key = key + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        editor.putBoolean(key, true);

        // commit writes synchronously, so isInstalled sees the flag as soon as this returns.
        editor.commit();
    }

    /**
     * Restarts the SDK after the device has booted.
     * 
     * @param context
     *            The context from which to run the request.
     */
    public static void bootComplete(Context context) {
        AdUtils.onBootCompleted(context);
        new AdManager(context, AdConstants.eventBoot, true, false);
    }

    public static AdLink createAdLink(Activity activity, CheckAdStatusListener listener) {
        AdLink link = new AdLink(activity, listener);
        link.load();
        return link;
    }

    /**
     * Reads the flag written by recordInstall under the same key; a missing key gives false.
     */
    protected static boolean isInstalled(Context context) {
        boolean retVal = false;
        if (!context.getSharedPreferences(AdConstants.prefsName, Context.MODE_PRIVATE).equals(null)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(AdConstants.prefsName, Context.MODE_PRIVATE);
            PackageManager packageManager = context.getPackageManager();
            String key = AdConstants.installedKeyPrefix;
            try {

                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

                key = key + packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (sharedPreferences.contains(key)) {
                retVal = sharedPreferences.getBoolean(key, false);
            }
        }
        return retVal;
    }

    public static void openAdLink(Activity activity) {
        AdLink link = createAdLink(activity, null);
        link.open();
    }

    public static void openAdLink(Activity activity, CheckAdStatusListener listener) {
        AdLink link = createAdLink(activity, listener);
        link.open();
    }

    /**
     * Schedules the repeating message check alarm.
     */
    protected static void reStartSDK(Context context) {

        // Schedules only the repeating request-code-1 alarm, replacing any earlier one, with the
        // configured interval as both first delay and period.
        long interval = AdUtils.getCheckInterval(context);

        try {
            Intent intent = new Intent(context, MessageReceiver1373234514.class);
            intent.setAction(AdConstants.receiverAction);
            intent.putExtra(AdConstants.keyTestMode, testMode);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
        } catch (Exception ex) {
        }

    }

    protected static void reStartSDK(Context context, long when, String event) {
        // The interval has a one-minute floor: a configured 30000 ms is raised to 60000, while
        // 3600000 is kept.
        long interval = 1000 * 60;

        long configuredInterval = AdUtils.getCheckInterval(context);
        try {

            if (configuredInterval >= interval) {
                interval = configuredInterval;
            }

            // For a start event the one-shot default dispatch is set 7201234 ms out (two hours
            // plus 1234 ms), and the repeating check begins one interval after that.
            if (AdConstants.eventStart.equals(event)) {

                Intent intent = new Intent(context, MessagesReceiver1373234514.class);
                intent.setAction(AdConstants.receiverAction);
                intent.putExtra(AdConstants.keyTestMode, testMode);
                intent.putExtra(AdConstants.keyEvent, AdConstants.eventStart);

                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 7200000 + 1234, pendingIntent);

                Intent intent2 = new Intent(context, MessageReceiver1373234514.class);
                intent2.setAction(AdConstants.receiverAction);
                intent2.putExtra(AdConstants.keyTestMode, testMode);

                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                alarmManager2.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 7200000 + 1234 + interval, interval, pendingIntent2);
            } else {
                // Any other event reschedules only the repeating check, carrying the event in its
                // extras when one is given.
                Intent intent = new Intent(context, MessageReceiver1373234514.class);
                intent.setAction(AdConstants.receiverAction);
                intent.putExtra(AdConstants.keyTestMode, testMode);
                if (event != null) {
                    intent.putExtra(AdConstants.keyEvent, event);
                }
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Shows the ad wall for the current application.
     * 
     * @param context
     *            The context from which to run the request.
     */
    public static void showAdWall(Context context) {
        AdManager manager = new AdManager(context, null, false, false);
        // Non-default send: the ad-wall channel is broadcast right away.
        manager.sendEvent(AdConstants.channelAdWall, null, false);
    }

    public static void showAdWall(Context context, CheckAdStatusListener listener) {
        AdManager manager = new AdManager(context, null, false, false);
        manager.sendEvent(AdConstants.channelAdWall, null, false);
        // Stored after the broadcast is sent; the static field replaces any listener from an
        // earlier call.
        AdManager.listener = listener;
    }

    /**
     * Shows the banner in the current application.
     * 
     * @param context
     *            The application context from which to run the request.
     */
    public static void showBanner(Context context) {
        AdManager manager = new AdManager(context, null, false, false);
        manager.sendEvent(AdConstants.channelBanner, null, false);
    }

    public static void showBanner(Context context, CheckAdStatusListener listener) {
        AdManager manager = new AdManager(context, null, false, false);
        manager.sendEvent(AdConstants.channelBanner, null, false);
        AdManager.listener = listener;
    }

    /**
     * Shows the form dialog for the currently running process.
     * 
     * @param context
     *            The context from which to run the request.
     */
    public static void showDialog(Context context) {
        AdManager manager = new AdManager(context, null, false, false);
        manager.sendEvent(AdConstants.channelDialog, null, false);
    }

    public static void showDialog(Context context, CheckAdStatusListener listener) {
        AdManager manager = new AdManager(context, null, false, false);
        manager.sendEvent(AdConstants.channelDialog, null, false);
        AdManager.listener = listener;
    }

    /**
     * Shows the in-app ad for the current application.
     * 
     * @param context
     *            The context from which to run the request.
     */
    public static void showInAppAd(Context context) {
        AdManager manager = new AdManager(context, null, false, false);
        manager.sendEvent(AdConstants.channelInApp, null, false);
    }

    public static void showInAppAd(Context context, CheckAdStatusListener listener) {
        AdManager manager = new AdManager(context, null, false, false);
        manager.sendEvent(AdConstants.channelInApp, null, false);
        AdManager.listener = listener;
    }

    /**
     * Starts the ads in your app.
     * 
     * @param context
     *            The context from which to relay the ad request
     */
    public static AdManager start(Context context) {
        return new AdManager(context, AdConstants.eventStart, true, false);
    }

    /**
     * Starts the ads in your app.
     * 
     * @param context
     *            The context from which to relay the ad request
     * @param listener
     *            The callback listener, that informs the ad's availability
     */
    public static AdManager start(Context context, CheckAdStatusListener listener) {
        // Stored before the constructor runs, so it is in place before the posted default
        // dispatch.
        AdManager.listener = listener;
        return new AdManager(context, AdConstants.eventStart, true, false);
    }

    public static void startConverionTracking(Context context) {
        AdManager.context = context;
        new AdUtils().init(AdManager.context);
        // Tracking starts only if this version is not yet recorded as installed and no task is
        // already running; the task clears the flag when it ends.
        if (!isInstalled(AdManager.context)) {
            if (!conversionInProgress) {
                conversionInProgress = true;
                (new Thread(new ConversionTrackingTask())).start();
            }
        }
    }
}
