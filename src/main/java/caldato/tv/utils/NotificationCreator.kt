/*
 * Schedules, cancels and posts program reminders. The string from alarmKey links every step: it is
 * the prefs key that hasAlarmSet checks, the action that tells one alarm's PendingIntent from
 * another, and, through its hash, the notification's id and tap request code. turnAlarm stores the
 * theme under that key and sets an alarm TEN_MINUTES before the start, whose broadcast reaches
 * ReminderReceiver. deleteAlarm removes the key and cancels the alarm by matching the same action.
 * When the alarm fires, notify builds the notification and its tap intent from the title and
 * channel extras that the alarm intent carried.
 */
package caldato.tv.utils

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import caldato.tv.MainActivity
import caldato.tv.R
import caldato.tv.adapters.holders.TEN_MINUTES
import caldato.tv.extensions.convertToTimeStamp
import caldato.tv.extensions.prefs
import caldato.tv.pojo.Schedule

/**
 * The intent extra that carries the channel (theme index) a reminder opens.
 */
const val CHANNEL_ID = "CHANNEL_ID"

private const val EXTRA_TITLE = "title"
private const val NOTIFICATION_CHANNEL = "reminders"

/**
 * Program reminders: an AlarmManager alarm 10 minutes before the program starts, remembered in
 * prefs() under the program's key, so hasAlarmSet survives a restart.
 */
object NotificationCreator {

    fun hasAlarmSet(context: Context, schedule: Schedule): Boolean {
        return context.prefs().contains(schedule.alarmKey())
    }

    fun turnAlarm(context: Context, schedule: Schedule, theme: Int) {
        // If the start time can't be converted, the function returns before anything is stored, so
        // hasAlarmSet stays false for that program.
        val from = schedule.from.convertToTimeStamp() ?: return
        // The stored value is the theme index, but hasAlarmSet only checks that the key exists.
        context.prefs().edit().putInt(schedule.alarmKey(), theme).apply()
        val intent = alarmIntent(context, schedule).putExtra(EXTRA_TITLE, schedule.title).putExtra(CHANNEL_ID, theme)
        // For a program starting at timestamp T, the alarm fires at T - TEN_MINUTES. Every alarm
        // uses request code 0, so programs are told apart only by the action.
        context.alarmManager().set(AlarmManager.RTC_WAKEUP, from - TEN_MINUTES, pendingBroadcast(context, intent))
    }

    fun deleteAlarm(context: Context, schedule: Schedule) {
        // The key is removed before the cancel, so hasAlarmSet turns false even when no alarm was
        // pending.
        context.prefs().edit().remove(schedule.alarmKey()).apply()
        context.alarmManager().cancel(pendingBroadcast(context, alarmIntent(context, schedule)))
    }

    /**
     * Posts the reminder; its tap opens MainActivity on that channel.
     */
    internal fun notify(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O. The platform allows this channel to be
        // created again on every notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(NOTIFICATION_CHANNEL, context.getString(R.string.program), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // -1 is passed on when the alarm intent carried no channel. CLEAR_TOP with SINGLE_TOP
        // brings a running MainActivity forward and hands it this intent instead of stacking a new
        // one.
        val open = Intent(context, MainActivity::class.java)
            .putExtra(CHANNEL_ID, intent.getIntExtra(CHANNEL_ID, -1))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val notification = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, intent.action.hashCode(), open, FLAGS))
            .build()
        // The id is the action's hash, so a second reminder for the same program replaces the
        // first instead of adding another.
        manager.notify(intent.action.hashCode(), notification)
    }

    /**
     * The PendingIntents here are made immutable, which Android 12 and later require to be stated.
     */
    private const val FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    /**
     * Two programs with the same start and title share one key, so they share one alarm and one
     * notification.
     */
    private fun Schedule.alarmKey() = "alarm $from $title"

    // The action tells one program's alarm from another's; extras don't count for PendingIntents.
    private fun alarmIntent(context: Context, schedule: Schedule) =
        Intent(context, ReminderReceiver::class.java).setAction(schedule.alarmKey())

    private fun pendingBroadcast(context: Context, intent: Intent) =
        PendingIntent.getBroadcast(context, 0, intent, FLAGS)

    private fun Context.alarmManager() = getSystemService(Context.ALARM_SERVICE) as AlarmManager
}

/**
 * Receives a reminder's alarm; registered in the manifest.
 */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        NotificationCreator.notify(context, intent)
    }
}
