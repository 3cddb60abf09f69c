/*
 * Posts reminder notifications when an alarm broadcast arrives, with the "item" extra choosing
 * between homework ("hw") and upcoming entries ("uc"). For each kind it loads the entries not yet
 * marked from that kind's database and keeps those whose due date, moved back by a day count from
 * the default preferences, has already been reached. It then builds one notification: a detailed
 * one when a single entry qualifies, or an inbox-style summary listing every entry when several
 * do. Each notification carries a "done" action aimed at NotificationService and a "delete" action
 * aimed at NotificationServiceDelete, both sent as broadcasts whose extras hold the entry fields.
 * Homework uses request code and notification id 0 and upcoming uses 9, so each kind replaces only
 * its own earlier notification.
 */
package com.Garlevio.ischool;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class Recieve extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The "item" extra must be present, because getStringExtra returns null for a missing
        // extra and calling equals on null throws. The "hw" and "uc" checks are two separate ifs,
        // not else-if, but one string can only match one of them.
        if (intent.getStringExtra("item").equals("hw")) {
            HWDatabase db = new HWDatabase(context);
            List<Homework> homeworks = db.getUnselected();
            // Number of days before the due date at which reminders start, defaulting to 1 when
            // unset; the homework picker dialog reads its starting value from this same key and
            // offers 0 to 60.
            int day = PreferenceManager.getDefaultSharedPreferences(context).getInt("hw_day", 1);
            List<Homework> selected = new LinkedList<>();

            for (Homework hw : homeworks) {
                // The calendar starts at the current moment, so only the date fields are replaced
                // and the clock time stays that of now.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(hw.getDay()));
                // Stored months are 1-based while Calendar months are 0-based, hence the minus
                // one. Any stored day, month or year that is not a plain integer makes parseInt
                // throw and ends the whole broadcast.
                c.set(Calendar.MONTH, Integer.parseInt(hw.getMonth()) - 1);
                c.set(Calendar.YEAR, Integer.parseInt(hw.getYear()));
                // Moves the due date back by the preference days; for example a due day of 15 with
                // day = 2 gives day 13 of the same month, and with day = 0 the due day itself.
                c.add(Calendar.DATE, -day);

                // Taken after c, so on the reminder day c holds the same clock time a moment
                // earlier and compares as not later than now.
                Calendar compare = Calendar.getInstance();

                // True on the reminder day and on every day after it, so entries whose due date
                // has already passed keep qualifying until they are marked.
                if (c.compareTo(compare) <= 0) {
                    selected.add(hw);
                }
            }

            // With no qualifying entries nothing is posted, and any earlier homework notification
            // with id 0 is left as it is.
            if (selected.size() > 0) {
                // Stays null unless one of the two branches below assigns it, which is why posting
                // is guarded by a null check further down.
                NotificationCompat.Builder nBuilder = null;
                if (selected.size() == 1) {
                    // Tapping the notification opens MainActivity with "selected_dr_item" set to
                    // "hw"; FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                    Intent openIntent = new Intent(context, MainActivity.class);
                    openIntent.putExtra("selected_dr_item", "hw");
                    PendingIntent notificationIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_ONE_SHOT);
                    // Runs exactly once here because this branch requires a list of size 1.
                    for (int in = 0; in < selected.size(); in++) {
                        Homework select = selected.get(in);
                        nBuilder = new NotificationCompat.Builder(context);
                        nBuilder.setTicker(select.getAssignment());
                        nBuilder.setContentTitle(select.getAssignment() + " - " + select.getSubject());
                        nBuilder.setAutoCancel(true);
                        nBuilder.setColor(context.getResources().getColor(R.color.cyanic));
                        nBuilder.setLights(context.getResources().getColor(R.color.cyanic), 2000, 1000);
                        nBuilder.setSmallIcon(R.mipmap.ic_hw);

                        // Broadcast for the done action, carrying the single entry's fields under
                        // fixed keys, with the assignment text stored under "sected_hw".
                        Intent inten = new Intent(context, NotificationService.class);
                        inten.putExtra("item", "hw");
                        inten.putExtra("selected_dr_item", "hw");
                        inten.putExtra("sected_hw", select.getAssignment());
                        inten.putExtra("day", select.getDay());
                        inten.putExtra("month", select.getMonth());
                        inten.putExtra("year", select.getYear());
                        inten.putExtra("subject", select.getSubject());
                        String done = context.getString(R.string.check);
                        String delete = context.getString(R.string.Delete);
                        // Broadcast for the delete action with the same fields, plus the open
                        // intent under "order" so the receiver has the intent that opens the
                        // homework screen.
                        Intent intene = new Intent(context, NotificationServiceDelete.class);
                        intene.putExtra("item", "hw");
                        intene.putExtra("selected_dr_item", "hw");
                        intene.putExtra("sected_hw", select.getAssignment());
                        intene.putExtra("day", select.getDay());
                        intene.putExtra("month", select.getMonth());
                        intene.putExtra("year", select.getYear());
                        intene.putExtra("subject", select.getSubject());
                        intene.putExtra("order", openIntent);

                        // Both actions share request code 0 but target different components, so
                        // they are separate PendingIntents; FLAG_CANCEL_CURRENT drops any earlier
                        // one for the same component and code, so the new extras replace old ones.
                        PendingIntent doneIntent = PendingIntent.getBroadcast(context, 0, inten, PendingIntent.FLAG_CANCEL_CURRENT);
                        nBuilder.addAction(R.mipmap.ic_action_done_white, done, doneIntent);
                        PendingIntent dele = PendingIntent.getBroadcast(context, 0, intene, PendingIntent.FLAG_CANCEL_CURRENT);
                        nBuilder.addAction(android.R.drawable.ic_menu_delete, delete, dele);
                        nBuilder.setContentIntent(notificationIntent);
                    }
                } else if (selected.size() > 1) {
                    // Several entries qualify, so one summary notification lists them all instead
                    // of one notification per entry.
                    Intent openIntent = new Intent(context, MainActivity.class);
                    openIntent.putExtra("selected_dr_item", "hw");
                    PendingIntent notificationIntent = PendingIntent.getActivity(context, 0,
                            openIntent, PendingIntent.FLAG_ONE_SHOT);

                    nBuilder = new NotificationCompat.Builder(context);
                    // The collapsed text shows only the first entry's assignment; the inbox lines
                    // added in the loop show every entry.
                    nBuilder.setContentText(selected.get(0).getAssignment());
                    nBuilder.setColor(context.getResources().getColor(R.color.cyanic));
                    nBuilder.setTicker(selected.get(0).getAssignment());
                    nBuilder.setAutoCancel(true);
                    nBuilder.setContentTitle(context.getString(R.string.u_hv_hws));
                    nBuilder.setLights(context.getResources().getColor(R.color.cyanic), 2000, 1000);
                    // Shows the count of qualifying entries on the notification.
                    nBuilder.setNumber(selected.size());

                    // One delete intent covers all entries; here "selected_dr_item" is the int 1,
                    // while the open intent carries the string "hw".
                    Intent inteni = new Intent(context, NotificationServiceDelete.class);
                    inteni.putExtra("item", "hw_multi");
                    inteni.putExtra("selected_dr_item", 1);

                    String delete = context.getString(R.string.Delete);

                    nBuilder.setContentIntent(notificationIntent);

                    //create the inbox style notification
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    // The style is attached before it is filled; lines added to it in the loop
                    // below still appear because the builder holds this same InboxStyle object.
                    nBuilder.setStyle(inboxStyle);

                    // One done intent likewise collects every entry's fields before it is wrapped
                    // in a PendingIntent.
                    Intent inten = new Intent(context, NotificationService.class);

                    nBuilder.setSmallIcon(R.mipmap.ic_hw);
                    for (Homework select : selected) {
                        // Each key gets the entry id as suffix so all entries fit in one intent;
                        // an entry with id 7 is stored under "sected_hw7", "day7", "month7" and so
                        // on. Two entries with the same id would overwrite each other.
                        inteni.putExtra("sected_hw" + select.getId(), select.getAssignment());
                        inteni.putExtra("day" + select.getId(), select.getDay());
                        inteni.putExtra("month" + select.getId(), select.getMonth());
                        inteni.putExtra("year" + select.getId(), select.getYear());
                        inteni.putExtra("subject" + select.getId(), select.getSubject());
                        inteni.putExtra("order" + select.getId(), openIntent);
                        // The list size is repeated under every id-suffixed key, so it is
                        // available under any entry's id.
                        inteni.putExtra("listSize" + select.getId(), selected.size());

                        inten.putExtra("sected_hw" + select.getId(), select.getAssignment());
                        inten.putExtra("day" + select.getId(), select.getDay());
                        inten.putExtra("month" + select.getId(), select.getMonth());
                        inten.putExtra("year" + select.getId(), select.getYear());
                        inten.putExtra("subject" + select.getId(), select.getSubject());
                        inten.putExtra("order" + select.getId(), openIntent);
                        inten.putExtra("listSize" + select.getId(), selected.size());

                        //add a line for this homework
                        inboxStyle.addLine(select.getAssignment() + " - " + select.getSubject());
                    }
                    // "hw_multi" separates this id-suffixed layout from the single-entry "hw"
                    // layout, which uses unsuffixed keys.
                    inten.putExtra("item", "hw_multi");
                    inten.putExtra("selected_dr_item", "hw");

                    // Wrapped only after the loop, so the PendingIntent holds the extras for every
                    // entry; FLAG_CANCEL_CURRENT again replaces any earlier one with code 0.
                    PendingIntent doneIntent = PendingIntent.getBroadcast(context, 0, inten, PendingIntent.FLAG_CANCEL_CURRENT);
                    String done = context.getString(R.string.check);
                    nBuilder.addAction(R.mipmap.ic_action_done_white, done, doneIntent);
                    PendingIntent deletItIntent = PendingIntent.getBroadcast(context, 0, inteni, PendingIntent.FLAG_CANCEL_CURRENT);
                    nBuilder.addAction(android.R.drawable.ic_menu_delete, delete, deletItIntent);
                }
                // Both branches meet here; the builder is null only if neither branch ran.
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nBuilder != null) {
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    nBuilder.setSound(alarmSound);
                    // Id 0 replaces any homework notification already shown instead of stacking a
                    // second one.
                    mNotificationManager.notify(0, nBuilder.build());
                }
            }
        }
        // Upcoming entries follow the same steps as homework, but use request code and
        // notification id 9, the ic_uc icon and getWhats() in place of the assignment text.
        if (intent.getStringExtra("item").equals("uc")) {
            Log.e("UPCOMING NOTIFICATIONS", "TRUE");
            UpcomingDatabase db = new UpcomingDatabase(context);
            List<Upcoming> unselected = db.getUnselected();
            // Days before an upcoming entry at which reminders start, defaulting to 1; the second
            // picker dialog reads its starting value from this same key.
            int day = PreferenceManager.getDefaultSharedPreferences(context).getInt("t_days_before", 1);
            List<Upcoming> selected = new LinkedList<>();

            for (Upcoming uc : unselected) {
                Calendar c = Calendar.getInstance();
                // Same date rebuild as for homework: the clock time stays that of now, the month
                // is shifted to 0-based, and non-numeric fields make parseInt throw.
                c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(uc.getDay()));
                c.set(Calendar.MONTH, Integer.parseInt(uc.getMonth()) - 1);
                c.set(Calendar.YEAR, Integer.parseInt(uc.getYear()));
                c.add(Calendar.DATE, -day);

                Calendar compare = Calendar.getInstance();

                // True from the reminder day onward, past due dates included.
                if (c.compareTo(compare) <= 0) {
                    selected.add(uc);
                }
            }

            if (selected.size() > 0) {
                NotificationCompat.Builder nBuilder = null;
                if (selected.size() == 1) {
                    Intent openIntent = new Intent(context, MainActivity.class);
                    openIntent.putExtra("selected_dr_item", "uc");

                    // Unlike the homework case, FLAG_UPDATE_CURRENT keeps any existing
                    // PendingIntent with code 9 for MainActivity and only refreshes its extras,
                    // and it can be sent more than once.
                    PendingIntent notificationIntent = PendingIntent.getActivity(context, 9, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    for (int in = 0; in < selected.size(); in++) {
                        Upcoming select = selected.get(in);
                        nBuilder = new NotificationCompat.Builder(context);
                        nBuilder.setTicker(select.getWhats());
                        nBuilder.setContentTitle(select.getWhats() + " - " + select.getSubject());
                        nBuilder.setAutoCancel(true);
                        nBuilder.setLights(context.getResources().getColor(R.color.cyanic), 2000, 1000);
                        nBuilder.setSmallIcon(R.mipmap.ic_uc);
                        nBuilder.setColor(context.getResources().getColor(R.color.cyanic));

                        Intent inten = new Intent(context, NotificationService.class);
                        inten.putExtra("item", "uc");
                        // For upcoming entries "selected_dr_item" is the int 2 on the action
                        // intents, while the open intent carries the string "uc".
                        inten.putExtra("selected_dr_item", 2);
                        inten.putExtra("sected_hw", select.getWhats());
                        inten.putExtra("day", select.getDay());
                        inten.putExtra("month", select.getMonth());
                        inten.putExtra("year", select.getYear());
                        inten.putExtra("subject", select.getSubject());
                        String done = context.getString(R.string.check);

                        String delete = context.getString(R.string.Delete);
                        Intent intene = new Intent(context, NotificationServiceDelete.class);
                        intene.putExtra("item", "uc");
                        intene.putExtra("selected_dr_item", 2);
                        intene.putExtra("sected_hw", select.getWhats());
                        intene.putExtra("day", select.getDay());
                        intene.putExtra("month", select.getMonth());
                        intene.putExtra("year", select.getYear());
                        intene.putExtra("subject", select.getSubject());
                        intene.putExtra("order", openIntent);

                        // Done and delete use code 9 with different target components, so they
                        // stay separate, and each new posting cancels and replaces its earlier
                        // counterpart.
                        PendingIntent doneIntent = PendingIntent.getBroadcast(context, 9, inten, PendingIntent.FLAG_CANCEL_CURRENT);
                        nBuilder.addAction(R.mipmap.ic_action_done_white, done, doneIntent);
                        PendingIntent dele = PendingIntent.getBroadcast(context, 9, intene, PendingIntent.FLAG_CANCEL_CURRENT);
                        nBuilder.addAction(android.R.drawable.ic_menu_delete, delete, dele);
                        nBuilder.setContentIntent(notificationIntent);
                    }
                } else if (selected.size() > 1) {
                    Intent openIntent = new Intent(context, MainActivity.class);
                    openIntent.putExtra("selected_dr_item", "uc");

                    // In the multi-entry case the content intent is one-shot, so tapping works
                    // once per posting.
                    PendingIntent notificationIntent = PendingIntent.getActivity(context, 9,
                            openIntent, PendingIntent.FLAG_ONE_SHOT);

                    nBuilder = new NotificationCompat.Builder(context);
                    nBuilder.setContentText(selected.get(0).getWhats());
                    nBuilder.setTicker(selected.get(0).getWhats());
                    nBuilder.setAutoCancel(true);
                    nBuilder.setColor(context.getResources().getColor(R.color.cyanic));

                    // The done intent is created before the loop so that every entry's id-suffixed
                    // fields land in this single intent.
                    Intent doneData = new Intent(context, NotificationService.class);
                    doneData.putExtra("item", "uc_multi");
                    doneData.putExtra("selected_dr_item", 2);
                    String done = context.getString(R.string.check);
                    nBuilder.setContentTitle(context.getString(R.string.u_hv_ucs));
                    nBuilder.setLights(context.getResources().getColor(R.color.cyanic), 2000, 1000);
                    nBuilder.setNumber(selected.size());

                    nBuilder.setContentIntent(notificationIntent);

                    String delete = context.getString(R.string.Delete);
                    Intent intent1 = new Intent(context, NotificationServiceDelete.class);
                    intent1.putExtra("item", "uc_multi");
                    intent1.putExtra("selected_dr_item", 2);
                    // The unsuffixed "order" key is set only on this delete intent, in addition to
                    // the per-id "order" keys added in the loop.
                    intent1.putExtra("order", openIntent);

                    //create the inbox style notification
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    nBuilder.setStyle(inboxStyle);

                    nBuilder.setSmallIcon(R.mipmap.ic_uc);
                    // Each entry adds its fields under id-suffixed keys to both intents and one
                    // line to the inbox list; the log call records each entry's id.
                    for (Upcoming select : selected) {
                        Log.e("SELECTED ID", "" + select.getId());
                        intent1.putExtra("selected_dr_item", 2);
                        intent1.putExtra("sected_hw" + select.getId(), select.getWhats());
                        intent1.putExtra("day" + select.getId(), select.getDay());
                        intent1.putExtra("month" + select.getId(), select.getMonth());
                        intent1.putExtra("year" + select.getId(), select.getYear());
                        intent1.putExtra("subject" + select.getId(), select.getSubject());
                        intent1.putExtra("order" + select.getId(), openIntent);
                        intent1.putExtra("listSize" + select.getId(), selected.size());

                        doneData.putExtra("selected_dr_item", 2);
                        doneData.putExtra("sected_hw" + select.getId(), select.getWhats());
                        doneData.putExtra("day" + select.getId(), select.getDay());
                        doneData.putExtra("month" + select.getId(), select.getMonth());
                        doneData.putExtra("year" + select.getId(), select.getYear());
                        doneData.putExtra("subject" + select.getId(), select.getSubject());
                        doneData.putExtra("order" + select.getId(), openIntent);
                        doneData.putExtra("listSize" + select.getId(), selected.size());
                        inboxStyle.addLine(select.getWhats() + " - " + select.getSubject());
                    }
                    // Wrapped after the loop so the PendingIntent holds every entry's extras.
                    PendingIntent done2Intent = PendingIntent.getBroadcast(context, 9, doneData, PendingIntent.FLAG_CANCEL_CURRENT);
                    nBuilder.addAction(R.mipmap.ic_action_done_white, done, done2Intent);
                    PendingIntent delet = PendingIntent.getBroadcast(context, 9, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
                    nBuilder.addAction(android.R.drawable.ic_menu_delete, delete, delet);
                }
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nBuilder != null) {
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    nBuilder.setSound(alarmSound);
                    // Id 9 keeps the upcoming notification apart from the homework one, which uses
                    // id 0, so each replaces only its own.
                    mNotificationManager.notify(9, nBuilder.build());
                }
            }
        }
    }
}
