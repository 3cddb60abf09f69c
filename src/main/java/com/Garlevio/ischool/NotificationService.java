/*
 * Handles a broadcast tied to a posted notification: it marks the matching item as done and
 * dismisses that notification. The "item" extra picks the kind: "hw" and "hw_multi" use HWDatabase
 * homework, while "uc" and "uc_multi" use UpcomingDatabase items. Each branch loads the unselected
 * records and matches them on text, subject, day, month and year against the intent's extras. In
 * the multi forms every key carries the record's id as a suffix, so one intent can describe
 * several items. Matches are set selected and saved, then notification 0 for homework or 9 for
 * upcoming items is cancelled.
 */
package com.Garlevio.ischool;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class NotificationService extends BroadcastReceiver{


    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.e("BOOOOOOOOOOOOOOOUND","TRUE");

        // The intent must carry an "item" extra. If it is missing, getStringExtra returns null and
        // the equals call throws. The four checks are separate ifs, but any one value matches at
        // most one of them.
        if(intent.getStringExtra("item").equals("hw")){
            Homework sectedHw = null;
            HWDatabase db = new HWDatabase(context);
            List<Homework> list = db.getUnselected();

            for(Homework hw : list){

                // All five fields must equal their extras. A missing extra is null, and a record's
                // string never equals null.
                if(hw.getAssignment().equals(intent.getStringExtra("sected_hw")) && hw.getDay().equals(intent.getStringExtra("day")) && hw.getSubject().equals(intent.getStringExtra("subject"))&& hw.getMonth().equals(intent.getStringExtra("month"))&& hw.getYear().equals(intent.getStringExtra("year"))){

                    sectedHw = hw;
                }
                // Once a match is found, sectedHw keeps it, so this update runs on the matching
                // pass and on every pass after it.
                if(sectedHw != null) {
                    sectedHw.setSelected(true);
                    db.UpdateState(sectedHw, true);
                }
            }

            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 0 is the homework notification id here; the upcoming branches cancel 9.
            mNotifyMgr.cancel(0);
        }if(intent.getStringExtra("item").equals("uc")){
            Upcoming sectedHw = null;
            UpcomingDatabase db = new UpcomingDatabase(context);
            List<Upcoming> list = db.getUnselected();

            for(Upcoming hw : list){

                // The same five-field match is used, but an upcoming item's text comes from
                // getWhats instead of getAssignment.
                if(hw.getWhats().equals(intent.getStringExtra("sected_hw")) && hw.getDay().equals(intent.getStringExtra("day")) && hw.getSubject().equals(intent.getStringExtra("subject"))&& hw.getMonth().equals(intent.getStringExtra("month"))&& hw.getYear().equals(intent.getStringExtra("year"))){
                    Log.e("FOUND HOMEWORK","TRUE");
                    sectedHw = hw;
                }
                if(sectedHw != null) {
                    sectedHw.setSelected(true);
                    db.updateState(sectedHw, true);
                }
            }

            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 9 is the upcoming items' notification id.
            mNotifyMgr.cancel(9);
        }if(intent.getStringExtra("item").equals("uc_multi")){
            Log.e("ITEM = MULTI COMINGS","");
            Upcoming sectedHw = null;
            UpcomingDatabase db = new UpcomingDatabase(context);
            List<Upcoming> list = db.getUnselected();

            for(Upcoming hw : list){

                // Keys end with the record's id. For id 7, the name is read from "sected_hw7" and
                // the day from "day7", so only extras written for that record can match it.
                if(hw.getWhats().equals(intent.getStringExtra("sected_hw" + hw.getId())) && hw.getDay().equals(intent.getStringExtra("day" + hw.getId())) && hw.getSubject().equals(intent.getStringExtra("subject" + hw.getId()))&& hw.getMonth().equals(intent.getStringExtra("month" + hw.getId()))&& hw.getYear().equals(intent.getStringExtra("year" + hw.getId()))){
                    Log.e("ID",hw.getId() + "");
                    sectedHw = hw;
                }
                // sectedHw is replaced at each new match, so each matching record is saved on its
                // own pass.
                if(sectedHw != null) {
                    sectedHw.setSelected(true);
                    db.updateState(sectedHw, true);
                }
            }

            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(9);
        }if(intent.getStringExtra("item").equals("hw_multi")){
            Homework sectedHw = null;
            HWDatabase db = new HWDatabase(context);
            List<Homework> list = db.getUnselected();

            for(Homework hw : list){

                // Homework uses the same id-suffixed keys, with the text taken from getAssignment.
                if(hw.getAssignment().equals(intent.getStringExtra("sected_hw" + hw.getId())) && hw.getDay().equals(intent.getStringExtra("day" + hw.getId())) && hw.getSubject().equals(intent.getStringExtra("subject" + hw.getId()))&& hw.getMonth().equals(intent.getStringExtra("month" + hw.getId()))&& hw.getYear().equals(intent.getStringExtra("year" + hw.getId()))){
                    Log.e("FOUND HOMEWORK","TRUE");
                    sectedHw = hw;
                }
                if(sectedHw != null) {
                    sectedHw.setSelected(true);
                    db.UpdateState(sectedHw, true);
                }
            }

            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // As in the single "hw" branch, the homework notification is cancelled with id 0.
            mNotifyMgr.cancel(0);
        }

    }
}
