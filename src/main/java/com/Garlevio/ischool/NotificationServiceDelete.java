/*
 * Deletes the item a notification refers to, then cancels that notification. It reads the same
 * "item" kinds and extras as NotificationService. It matches an unselected homework or upcoming
 * record on text, subject, day, month and year, using id-suffixed keys in the multi forms, and
 * passes each match to deleteIt2. Only unselected records are searched, so an item already marked
 * done is never matched here.
 */
package com.Garlevio.ischool;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class NotificationServiceDelete extends BroadcastReceiver{

    @Override
    public void onReceive(final Context context,final Intent intent) {

        Log.e("BOOOOOOOOOOOOOOOUND","TRUE");
        // The "item" extra must be present, since each check calls equals on it directly.
        if(intent.getStringExtra("item").equals("hw")){
            Homework sectedHw = null;
            HWDatabase db = new HWDatabase(context);
            List<Homework> list = db.getUnselected();

            for(Homework hw : list){

                if(hw.getAssignment().equals(intent.getStringExtra("sected_hw")) && hw.getDay().equals(intent.getStringExtra("day")) && hw.getSubject().equals(intent.getStringExtra("subject"))&& hw.getMonth().equals(intent.getStringExtra("month"))&& hw.getYear().equals(intent.getStringExtra("year"))){
                    sectedHw = hw;
                }

                // The delete sits inside the loop, so after a match it is called on that pass and
                // again on each later pass with the same record.
                if(sectedHw != null) {
                    db.deleteIt2(sectedHw);
                }
            }
        }
        if(intent.getStringExtra("item").equals("uc")){
            Upcoming sectedHw = null;
            UpcomingDatabase db = new UpcomingDatabase(context);
            // Only unselected upcoming items are candidates for deletion.
            List<Upcoming> list = db.getUnselected();

            for(Upcoming hw : list){

                if(hw.getWhats().equals(intent.getStringExtra("sected_hw")) && hw.getDay().equals(intent.getStringExtra("day")) && hw.getSubject().equals(intent.getStringExtra("subject"))&& hw.getMonth().equals(intent.getStringExtra("month"))&& hw.getYear().equals(intent.getStringExtra("year"))){
                    Log.e("FOUND HOMEWORK","TRUE");
                    sectedHw = hw;
                }
                if(sectedHw != null) {
                    db.deleteIt2(sectedHw);
                }
            }

        }
        if(intent.getStringExtra("item").equals("uc_multi")){
            UpcomingDatabase db = new UpcomingDatabase(context);
            List<Upcoming> list = db.getUnselected();
            Upcoming sectedHw = null;
            for(Upcoming hw : list){

                // Extra keys end with the record's id, so each record is compared only with the
                // values written for it.
                if(hw.getWhats().equals(intent.getStringExtra("sected_hw" + hw.getId())) && hw.getDay().equals(intent.getStringExtra("day" + hw.getId())) && hw.getSubject().equals(intent.getStringExtra("subject" + hw.getId()))&& hw.getMonth().equals(intent.getStringExtra("month" + hw.getId()))&& hw.getYear().equals(intent.getStringExtra("year" + hw.getId()))){
                    Log.e("FOUND HOMEWORK","TRUE");
                    sectedHw = hw;
                }
                if(sectedHw != null) {
                    db.deleteIt2(sectedHw);
                }
            }
        }
        if(intent.getStringExtra("item").equals("hw_multi")){
            HWDatabase db = new HWDatabase(context);
            Homework sectedHw = null;
            List<Homework> list = db.getUnselected();

            for(Homework hw : list){

                // Homework records match through getAssignment and the same id-suffixed keys as
                // the upcoming branch.
                if(hw.getAssignment().equals(intent.getStringExtra("sected_hw" + hw.getId())) && hw.getDay().equals(intent.getStringExtra("day" + hw.getId())) && hw.getSubject().equals(intent.getStringExtra("subject" + hw.getId()))&& hw.getMonth().equals(intent.getStringExtra("month" + hw.getId()))&& hw.getYear().equals(intent.getStringExtra("year" + hw.getId()))){
                    Log.e("FOUND HOMEWORK","TRUE");
                    sectedHw = hw;
                }
                if(sectedHw != null) {
                    db.deleteIt2(sectedHw);
                }
            }
        }


        // Cancels the tests' notification (id 9) for "uc" and "uc_multi" and the homework's (id 0)
        // otherwise, through the receiver's own context.
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(intent.getStringExtra("item").startsWith("uc") ? 9 : 0);
    }
}
