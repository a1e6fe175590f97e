/*
 * Schedules exact wake-up alarms for prayer times and calendar dates at a stored location, and
 * posts notifications for them. Each scheduling method builds a fresh ComplexZmanimCalendar from
 * the saved latitude, longitude and time zone, cancels its earlier alarm, and then reschedules
 * only if its preference is on. A preference that was never written counts as on. Daily times move
 * back by the user's reminder minutes and roll forward one day once passed, while monthly and
 * yearly dates are found through a JewishCalendar. The instance side keeps a Context and an
 * optional tap Intent that showNotification uses.
 */
package com.renvebex.simpleluach.helpers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.receivers.ArvitAlertReceiver;
import com.renvebex.simpleluach.receivers.CandleLightingAlertReceiver;
import com.renvebex.simpleluach.receivers.KidushLevanaEarliestAlertReceiver;
import com.renvebex.simpleluach.receivers.KidushLevanaLatestAlertReceiver;
import com.renvebex.simpleluach.receivers.MinchaGdolaAlertReceiver;
import com.renvebex.simpleluach.receivers.MinchaKtanaAlertReceiver;
import com.renvebex.simpleluach.receivers.OmerAlertReceiver;
import com.renvebex.simpleluach.receivers.RoshChodeshAlertReceiver;
import com.renvebex.simpleluach.receivers.ShacharitAlertReceiver;
import com.renvebex.simpleluach.receivers.ShemaAlertReceiver;
import com.renvebex.simpleluach.receivers.TehilimAlertReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

/**
 * Static methods do the scheduling from any Context; an instance wraps a Context so one alarm can
 * be rescheduled, or a notification shown, without passing it again.
 */
public class AlarmsHelper {
    /**
     * One minute in milliseconds; multiplying the reminder minutes by it gives the offset, so a
     * reminder of 15 becomes 900000 ms.
     */
    private static int MILLISECONDS = 60000;
    private Context context;
    /**
     * Tap target for notifications; while it is null, getIntent falls back to the package's launch
     * intent.
     */
    private Intent intent;

    public AlarmsHelper(Context context) {
        this.context = context;
    }

    /**
     * Reschedules every alarm kind. Each call builds its own calendar and touches only its own
     * PendingIntent, so the order of calls does not change the results.
     */
    public static void setAlarms(Context context) {
        setShacharitAlarm(context);
        setShemaAlarm(context);
        setMinchaGdolaAlarm(context);
        setMinchaKtanaAlarm(context);
        setArvitAlarm(context);
        setCandleLightingAlarm(context);
        setOmerAlarm(context);
        setRoshChodeshAlarm(context);
        setKidushLevanaEarliestAlarm(context);
        setKidushLevanaLatestAlarm(context);
        setTehilimAlarm(context);
    }

    /**
     * Pattern shared by the daily alarms: it fires the reminder-minute offset before today's
     * latest Shacharit time (GRA), or before tomorrow's if today's trigger has already passed.
     */
    private static void setShacharitAlarm(Context context) {
        // The string resource id is used only as a distinct request code, so each alarm kind keeps
        // exactly one PendingIntent. FLAG_UPDATE_CURRENT reuses it across calls.
        PendingIntent pendingIntentShacharit = PendingIntent.getBroadcast(context, R.string.Sofzmantefila, new Intent(context, ShacharitAlertReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        //Get the AlarmManager Service
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first means that turning the preference off removes any alarm already set,
        // and that turning it on leaves a single alarm.
        alarmManager.cancel(pendingIntentShacharit);
        if (isEnabled(context, "pref_shacharit")) {
            ComplexZmanimCalendar zc = getZmanimCalendar(context);
            Date zomanTfila = zc.getSofZmanTfilaGRA();
            // No alarm where the sun does not rise or set that day, as in a polar day or night.
            if (zomanTfila == null) return;
            // Example: the latest time is 10:30 and the reminder is 15 minutes, so the trigger is
            // 10:15.
            long triggerTime = zomanTfila.getTime() - getTimeRemain(context) * MILLISECONDS;
            Calendar curCalendar = Calendar.getInstance(zc.getGeoLocation().getTimeZone());
            long curTime = curCalendar.getTimeInMillis();
            // If it is already 11:00, the 10:15 trigger has passed. The calendar moves 24 hours
            // ahead and the time is recomputed for tomorrow, so the alarm is never set in the
            // past.
            if (curTime > triggerTime) {
                curCalendar.add(Calendar.HOUR, 24);
                zc.setCalendar(curCalendar);
                zomanTfila = zc.getSofZmanTfilaGRA();
                if (zomanTfila == null) return;
                triggerTime = zomanTfila.getTime() - getTimeRemain(context) * MILLISECONDS;
            }
            // RTC_WAKEUP with setExact wakes the device at that wall-clock instant. Only one alarm
            // is set, so something must call this again after it fires to get the next day's
            // alarm.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntentShacharit);
        }
    }

    /**
     * Instance wrapper that uses the stored context; the other no-argument set*Alarm methods
     * follow the same pattern.
     */
    public void setShacharitAlarm(){
        setShacharitAlarm(this.context);
    }

    private static void setShemaAlarm(Context context) {
        PendingIntent pendingIntentShema = PendingIntent.getBroadcast(context, R.string.Shema, new Intent(context, ShemaAlertReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        //Get the AlarmManager Service
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntentShema);
        if (isEnabled(context, "pref_shema")) {
            ComplexZmanimCalendar zc = getZmanimCalendar(context);
            Date zoman = zc.getSofZmanShmaGRA();
            if (zoman == null) return;
            long triggerTime = zoman.getTime() - getTimeRemain(context) * MILLISECONDS;
            Calendar curCalendar = Calendar.getInstance(zc.getGeoLocation().getTimeZone());
            long curTime = curCalendar.getTimeInMillis();
            if (curTime > triggerTime) {
                curCalendar.add(Calendar.HOUR, 24);
                zc.setCalendar(curCalendar);
                zoman = zc.getSofZmanShmaGRA();
                if (zoman == null) return;
                triggerTime = zoman.getTime() - getTimeRemain(context) * MILLISECONDS;
            }
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntentShema);
        }
    }

    public void setShemaAlarm(){
        setShemaAlarm(this.context);
    }

    private static void setMinchaGdolaAlarm(Context context) {
        PendingIntent pendingIntentMinchaGdola = PendingIntent.getBroadcast(context, R.string.MinchaGdola, new Intent(context, MinchaGdolaAlertReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        //Get the AlarmManager Service
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntentMinchaGdola);
        if (isEnabled(context, "pref_mincha_gdola")) {
            ComplexZmanimCalendar zc = getZmanimCalendar(context);
            Date zomanMG = zc.getMinchaGedola();
            if (zomanMG == null) return;
            long triggerTime = zomanMG.getTime() - getTimeRemain(context) * MILLISECONDS;
            Calendar curCalendar = Calendar.getInstance(zc.getGeoLocation().getTimeZone());
            long curTime = curCalendar.getTimeInMillis();
            if (curTime > triggerTime) {
                curCalendar.add(Calendar.HOUR, 24);
                zc.setCalendar(curCalendar);
                zomanMG = zc.getMinchaGedola();
                if (zomanMG == null) return;
                triggerTime = zomanMG.getTime() - getTimeRemain(context) * MILLISECONDS;
            }
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntentMinchaGdola);
        }
    }

    public void setMinchaGdolaAlarm(){
        setMinchaGdolaAlarm(this.context);
    }

    private static void setMinchaKtanaAlarm(Context context) {
        PendingIntent pendingIntentMinchaKtana = PendingIntent.getBroadcast(context, R.string.MinchaKtana, new Intent(context, MinchaKtanaAlertReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        //Get the AlarmManager Service
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntentMinchaKtana);
        if (isEnabled(context, "pref_mincha_ktana")) {
            ComplexZmanimCalendar zc = getZmanimCalendar(context);
            Date zomanMK = zc.getMinchaKetana();
            if (zomanMK == null) return;
            long triggerTime = zomanMK.getTime() - getTimeRemain(context) * MILLISECONDS;
            Calendar curCalendar = Calendar.getInstance(zc.getGeoLocation().getTimeZone());
            long curTime = curCalendar.getTimeInMillis();
            if (curTime > triggerTime) {
                curCalendar.add(Calendar.HOUR, 24);
                zc.setCalendar(curCalendar);
                zomanMK = zc.getMinchaKetana();
                if (zomanMK == null) return;
                triggerTime = zomanMK.getTime() - getTimeRemain(context) * MILLISECONDS;
            }
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntentMinchaKtana);
        }
    }

    public void setMinchaKtanaAlarm(){
        setMinchaKtanaAlarm(this.context);
    }

    /**
     * Fires one minute before chatzos, using the fixed MILLISECONDS and not the user's reminder
     * offset. Otherwise it rolls forward a day like the other daily alarms.
     */
    private static void setTehilimAlarm(Context context) {
        PendingIntent pendingIntentTehilim = PendingIntent.getBroadcast(context, R.string.Chatzot, new Intent(context, TehilimAlertReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        //Get the AlarmManager Service
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntentTehilim);
        if (isEnabled(context, "pref_tehilim")) {
            ComplexZmanimCalendar zc = getZmanimCalendar(context);
            Date zomanT = zc.getChatzos();
            long triggerTime = zomanT.getTime() - MILLISECONDS;
            Calendar curCalendar = Calendar.getInstance(zc.getGeoLocation().getTimeZone());
            long curTime = curCalendar.getTimeInMillis();
            if (curTime > triggerTime) {
                curCalendar.add(Calendar.HOUR, 24);
                zc.setCalendar(curCalendar);
                zomanT = zc.getChatzos();
                triggerTime = zomanT.getTime() - MILLISECONDS;
            }
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntentTehilim);
        }
    }

    public void setTehilimAlarm(){
        setTehilimAlarm(this.context);
    }


    private static void setArvitAlarm(Context context) {
        PendingIntent pendingIntentArvit = PendingIntent.getBroadcast(context, R.string.Arvit, new Intent(context, ArvitAlertReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        //Get the AlarmManager Service
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntentArvit);
        if (isEnabled(context, "pref_arvit")) {
            ComplexZmanimCalendar zc = getZmanimCalendar(context);
            Date zomanArvit = zc.getTzais();
            // Where tzais cannot be computed, solar midnight takes its place so that the alarm
            // still gets a time.
            if (zomanArvit == null) zomanArvit = zc.getSolarMidnight();
            long triggerTime = zomanArvit.getTime() - getTimeRemain(context) * MILLISECONDS;
            Calendar curCalendar = Calendar.getInstance(zc.getGeoLocation().getTimeZone());
            long curTime = curCalendar.getTimeInMillis();
            if (curTime > triggerTime) {
                curCalendar.add(Calendar.HOUR, 24);
                zc.setCalendar(curCalendar);
                zomanArvit = zc.getTzais();
                if (zomanArvit == null) zomanArvit = zc.getSolarMidnight();
                triggerTime = zomanArvit.getTime() - getTimeRemain(context) * MILLISECONDS;
            }
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntentArvit);
        }
    }

    public void setArvitAlarm(){
        setArvitAlarm(this.context);
    }

    private static void setCandleLightingAlarm(Context context) {
        PendingIntent pendingIntentCandleLighting = PendingIntent.getBroadcast(context, R.string.LightingCandles, new Intent(context, CandleLightingAlertReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        //Get the AlarmManager Service
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntentCandleLighting);
        if (isEnabled(context, "pref_candle_lighting")) {
            ComplexZmanimCalendar zc = getZmanimCalendar(context);
            // Moves the calendar to this week's Friday. DAY_OF_WEEK runs from Sunday = 1 to
            // Saturday = 7, so on Tuesday (3) it adds 3 days, and on Saturday (7) it adds -1 and
            // gives yesterday.
            GregorianCalendar curCalendar = (GregorianCalendar) zc.getCalendar();
            int day = zc.getCalendar().get(Calendar.DAY_OF_WEEK);
            curCalendar.add(Calendar.DAY_OF_WEEK, Calendar.FRIDAY - day);
            zc.setCalendar(curCalendar);
            Date zomanCandleLighting = zc.getCandleLighting();
            if (zomanCandleLighting == null) return;
            long triggerTime = zomanCandleLighting.getTime() - getTimeRemain(context) * MILLISECONDS;
            // Now is taken in the location's time zone. If this Friday's trigger has passed, the
            // next Friday comes from moving 48 hours ahead first.
            curCalendar = (GregorianCalendar) Calendar.getInstance(zc.getGeoLocation().getTimeZone());
            long curTime = curCalendar.getTimeInMillis();
            if (curTime > triggerTime) {
                // The 48-hour jump means the offset that follows is never negative. On Saturday,
                // +48h lands on Monday (2) and +4 reaches Friday. On Friday after candle lighting,
                // +48h lands on Sunday (1) and +5 reaches the next Friday.
                curCalendar.add(Calendar.HOUR, 48);
                curCalendar.add(Calendar.DAY_OF_WEEK, Calendar.FRIDAY - curCalendar.get(Calendar.DAY_OF_WEEK));
                zc.setCalendar(curCalendar);
                zomanCandleLighting = zc.getCandleLighting();
                if (zomanCandleLighting == null) return;
                triggerTime = zomanCandleLighting.getTime() - getTimeRemain(context) * MILLISECONDS;
            }
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntentCandleLighting);
        }
    }

    public void setCandleLightingAlarm(){
        setCandleLightingAlarm(this.context);
    }

    private static void setOmerAlarm(Context context) {
        PendingIntent pendingIntentOmer = PendingIntent.getBroadcast(context, R.string.SfiratAOmer, new Intent(context, OmerAlertReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        //Get the AlarmManager Service
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntentOmer);
        if (isEnabled(context, "pref_omer")) {
            ComplexZmanimCalendar zc = getZmanimCalendar(context);
            // Reads the Hebrew day, month and Omer day for today's date; the result decides
            // whether the alarm goes tonight, on the coming 15 Nisan, or on next year's.
            JewishCalendar jc = getJewishCalendar(zc.getCalendar());
            int day = jc.getJewishDayOfMonth();
            int month = jc.getJewishMonth();
            int omer = jc.getDayOfOmer();
            // Stays as the current time only if none of the branches below replaces it.
            Date tomorrow = new Date();
            // getDayOfOmer returns -1 outside the count; on 15 Nisan the count begins tonight. Inside
            // it, the alarm fires at tzais itself, with no reminder offset: tonight's tzais, or
            // tomorrow's once tonight's has passed.
            if (omer > -1 && omer <= 50 || month == JewishCalendar.NISSAN && day == 15) {
                Date zomanArvit = zc.getTzais();
                if (zomanArvit == null) zomanArvit = zc.getSolarMidnight();
                long triggerTime = zomanArvit.getTime();
                Calendar curCalendar = Calendar.getInstance(zc.getGeoLocation().getTimeZone());
                long curTime = curCalendar.getTimeInMillis();
                if (curTime > triggerTime) {
                    curCalendar.add(Calendar.HOUR_OF_DAY, 24);
                    zc.setCalendar(curCalendar);
                    tomorrow = zc.getTzais();
                    if (tomorrow == null) tomorrow = zc.getSolarMidnight();
                } else {
                    tomorrow = zomanArvit;
                }
            }
            // Before 15 Nisan, the first alarm is at tzais on the Gregorian day matching 15 Nisan,
            // the evening of the first count.
            if (month == JewishCalendar.NISSAN && day < 15) {
                // Sets this year's 15 Nisan and copies its Gregorian year, month and day into a
                // Calendar. The time of day is left as it is, since the zmanim depend only on the
                // date.
                jc.setJewishDayOfMonth(15);
                Calendar omerDay = Calendar.getInstance();
                omerDay.set(Calendar.YEAR, jc.getGregorianYear());
                omerDay.set(Calendar.MONTH, jc.getGregorianMonth());
                omerDay.set(Calendar.DAY_OF_MONTH, jc.getGregorianDayOfMonth());
                zc.setCalendar(omerDay);
                tomorrow = zc.getTzais();
                if (tomorrow == null) tomorrow = zc.getSolarMidnight();
            } else if ((month == JewishCalendar.SIVAN && day >= 6) || month > JewishCalendar.SIVAN) {
                jc.setJewishMonth(JewishCalendar.NISSAN);
                jc.setJewishDayOfMonth(15);
                // The Jewish year number changes at Tishrei. From Sivan to Elul the next 15 Nisan
                // therefore falls in year + 1, while from Tishrei to Adar it falls in the current
                // year.
                if (month < JewishCalendar.TISHREI) jc.setJewishYear(jc.getJewishYear() + 1);
                Calendar omerDay = Calendar.getInstance();
                omerDay.set(Calendar.YEAR, jc.getGregorianYear());
                omerDay.set(Calendar.MONTH, jc.getGregorianMonth());
                omerDay.set(Calendar.DAY_OF_MONTH, jc.getGregorianDayOfMonth());
                zc.setCalendar(omerDay);
                tomorrow = zc.getTzais();
                if (tomorrow == null) tomorrow = zc.getSolarMidnight();
            }
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, tomorrow.getTime(), pendingIntentOmer);
        }
    }

    public void setOmerAlarm(){
        setOmerAlarm(this.context);
    }

    private static void setRoshChodeshAlarm(Context context) {
        PendingIntent pendingIntentRoshChodesh = PendingIntent.getBroadcast(context, R.string.RoshChodesh, new Intent(context, RoshChodeshAlertReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        //Get the AlarmManager Service
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntentRoshChodesh);
        if (isEnabled(context, "pref_rosh_chodesh")) {
            ComplexZmanimCalendar zc = getZmanimCalendar(context);
            JewishCalendar jc = getJewishCalendar(zc.getCalendar());
            int day = jc.getJewishDayOfMonth();
            // Picks the Hebrew date of the day alarm. In a 30-day month, day 29 moves to day 30.
            // Any day before 29 moves to day 29 of the current month.
            if (jc.getDaysInJewishMonth() == 30 && day == 29) {
                jc.setJewishDayOfMonth(30);
            } else if (day < 29) {
                jc.setJewishDayOfMonth(29);
            } else {
                Calendar rosh = Calendar.getInstance();
                rosh.add(Calendar.HOUR, 56);
                jc = getJewishCalendar(rosh);
                jc.setJewishDayOfMonth(29);
            }
            Calendar rosh = Calendar.getInstance();
            rosh.set(Calendar.YEAR, jc.getGregorianYear());
            rosh.set(Calendar.MONTH, jc.getGregorianMonth());
            rosh.set(Calendar.DAY_OF_MONTH, jc.getGregorianDayOfMonth());
            zc.setCalendar(rosh);
            Date date = zc.getMinchaGedola();
            if (date == null) return;
            // The alarm goes one minute after mincha gedola on the chosen day. No rollover check
            // follows, because the chosen day is today at the earliest.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, date.getTime() + MILLISECONDS, pendingIntentRoshChodesh);
        }
    }

    public void setRoshChodeshAlarm(){
        setRoshChodeshAlarm(this.context);
    }

    private static void setKidushLevanaEarliestAlarm(Context context) {
        PendingIntent pendingIntentKidushLevanaEarliestAlert = PendingIntent.getBroadcast(context, R.string.KidushLevanaEarliest, new Intent(context, KidushLevanaEarliestAlertReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        //Get the AlarmManager Service
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntentKidushLevanaEarliestAlert);
        if (isEnabled(context, "pref_kidush_levana_earliest")) {
            ComplexZmanimCalendar zc = getZmanimCalendar(context);
            JewishCalendar jc = getJewishCalendar(zc.getCalendar());
            int day = jc.getJewishDayOfMonth();
            // Before day 7 the alarm is set for tzais on day 7 of this month. From day 7 onward,
            // adding 25 days always reaches the next month: day 7 gives about day 2, and day 30
            // gives about day 25. Day 7 of that month is then used.
            if (day < 7) {
                jc.setJewishDayOfMonth(7);
            } else {
                Calendar rosh = Calendar.getInstance();
                rosh.add(Calendar.DAY_OF_MONTH, 25);
                jc = getJewishCalendar(rosh);
                jc.setJewishDayOfMonth(7);
            }
            Calendar rosh = Calendar.getInstance();
            rosh.set(Calendar.YEAR, jc.getGregorianYear());
            rosh.set(Calendar.MONTH, jc.getGregorianMonth());
            rosh.set(Calendar.DAY_OF_MONTH, jc.getGregorianDayOfMonth());
            zc.setCalendar(rosh);
            Date date = zc.getTzais();
            if (date == null) date = zc.getSolarMidnight();
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntentKidushLevanaEarliestAlert);
        }
    }

    public void setKidushLevanaEarliestAlarm(){
        setKidushLevanaEarliestAlarm(this.context);
    }

    private static void setKidushLevanaLatestAlarm(Context context) {
        PendingIntent pendingIntentKidushLevanaLatestAlert = PendingIntent.getBroadcast(context, R.string.KidushLevanaLatest, new Intent(context, KidushLevanaLatestAlertReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        //Get the AlarmManager Service
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntentKidushLevanaLatestAlert);
        if (isEnabled(context, "pref_kidush_levana_latest")) {
            ComplexZmanimCalendar zc = getZmanimCalendar(context);
            JewishCalendar jc = getJewishCalendar(zc.getCalendar());
            int day = jc.getJewishDayOfMonth();
            // Before day 14 the target is day 14 of this month. Otherwise, adding 18 days moves
            // into the next month: day 14 gives about day 2, and day 30 gives about day 18. Day 14
            // of that month is then used.
            if (day < 14) {
                jc.setJewishDayOfMonth(14);
            } else {
                Calendar rosh = Calendar.getInstance();
                rosh.add(Calendar.DAY_OF_MONTH, 18);
                jc = getJewishCalendar(rosh);
                jc.setJewishDayOfMonth(14);
            }
            Calendar rosh = Calendar.getInstance();
            rosh.set(Calendar.YEAR, jc.getGregorianYear());
            rosh.set(Calendar.MONTH, jc.getGregorianMonth());
            rosh.set(Calendar.DAY_OF_MONTH, jc.getGregorianDayOfMonth());
            zc.setCalendar(rosh);
            // The alarm fires exactly at tzais, or at solar midnight when tzais cannot be
            // computed, with no reminder offset.
            Date date = zc.getTzais();
            if (date == null) date = zc.getSolarMidnight();
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntentKidushLevanaLatestAlert);
        }
    }

    public void setKidushLevanaLatestAlarm(){
        setKidushLevanaLatestAlarm(this.context);
    }

    /**
     * Reads the reminder as minutes stored in a string preference, defaulting to "0", which means
     * no offset. Text that is not a number makes Integer.parseInt throw NumberFormatException, and
     * that stops the scheduling of the alarm being set.
     */
    private static Integer getTimeRemain(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("time_remind","0"));
    }

    public Integer getTimeRemain(){
        return getTimeRemain(this.context);
    }

    /**
     * The id passed to notify replaces an earlier notification with the same id. Each distinct
     * title gets its own channel id, so channels are keyed by title.
     */
    public void showNotification(int id, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = null;
        String NOTIFICATION_CHANNEL_ID = title+"_channel_id_01";
        // Channels exist only from API 26. Creating one again with an existing id does not make a
        // duplicate, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", importance);
            mChannel.setDescription("Channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            manager.createNotificationChannel(mChannel);
        }
        // Both flags together open the target as a fresh task and clear any existing one.
        Intent mNotificationIntent = getIntent();
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one content
        // PendingIntent. The latest intent's extras replace earlier ones.
        PendingIntent mContentIntent = PendingIntent.getActivity(context, 0,
                mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        mBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_stat_luah_notification)
                .setTicker("Hearty365").setContentTitle(title).setContentText(message)
                .setContentIntent(mContentIntent).setContentInfo("Info");
        manager.notify(id, mBuilder.build());
    }

    /**
     * A key that was never set reads as true, so every alarm is on until the user turns it off.
     */
    private static boolean isEnabled(Context context, String pref){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(pref, true);
    }

    /**
     * Location data comes from the "simpleluach" preferences, while alarm switches and reminder
     * minutes come from the default preferences. The stored coordinates are strings parsed as
     * doubles, so unparsable text throws NumberFormatException.
     */
    private static ComplexZmanimCalendar getZmanimCalendar(Context context){
        SimpleDateFormat formatTime = new SimpleDateFormat("k:mm");
        SharedPreferences sharedPref = context.getSharedPreferences("simpleluach", Context.MODE_PRIVATE);
        String lat, lng, location, timezoneId;
        lat = sharedPref.getString("lat", "59.43695");
        lng = sharedPref.getString("lng", "24.75352");
        location = sharedPref.getString("location", "Tallinn, Estonia");
        double latitude = Double.parseDouble(lat);
        double longitude = Double.parseDouble(lng);
        // A stored id that TimeZone does not recognise resolves to GMT. Without a stored id, the
        // device zone is used.
        timezoneId = sharedPref.getString("timezoneId", TimeZone.getDefault().getID());
        TimeZone timeZone = TimeZone.getTimeZone(timezoneId);
        // Elevation is fixed at 0.0, so the zmanim are computed at sea level.
        GeoLocation myLocation = new GeoLocation(location, latitude, longitude, 0.0, timeZone);
        formatTime.setTimeZone(timeZone);
        // The calendar starts at the current instant in the location's zone. Callers move it with
        // setCalendar to compute other days.
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTimeZone(timeZone);
        ComplexZmanimCalendar zc = new ComplexZmanimCalendar(myLocation);
        zc.setCalendar(curCalendar);
        return zc;
    }

    /**
     * Converts a Gregorian Calendar to its Hebrew date. Callers then change the day, month or year
     * and read back the Gregorian fields.
     */
    public static JewishCalendar getJewishCalendar(Calendar rosh) {
        return new JewishCalendar(rosh);
    }

    /**
     * An intent given through setIntent takes priority. Otherwise the package's launch intent is
     * looked up on each call.
     */
    private Intent getIntent(){
        return intent == null ? context.getPackageManager().getLaunchIntentForPackage("com.renvebex.simpleluach") : intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
