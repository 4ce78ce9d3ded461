/*
 * Handles two broadcasts. On unlock it bumps hour and weekday counters in the "unlock" row of the
 * app_click table, reached through the static MainActivity.dbHelper. On boot it saves a "kj" flag
 * in the "set" preferences and opens MainActivity.
 */
package com.quarenex.control;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Count screen unlocks per hour of day and per weekday
        if (intent != null && Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            int hour = 0;
            int week = 0;
            int hourNumber = 0;
            int weekNumber = 0;
            Time t_lock = new Time();
            t_lock.setToNow();
            // Time.hour runs 0–23 and week runs 1–7, so columns t0…t23 and w1…w7 are used; an
            // unlock on Sunday at 14:05 touches t14 and w7.
            hour = t_lock.hour;
            // Sunday is stored as day 7
            if (t_lock.weekDay == 0) {
                week = 7;
            } else {
                week = t_lock.weekDay;
            }
            SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
            ContentValues value = new ContentValues();
            Cursor cursor = db.query("app_click", null, null, null, null, null, null);

            // Finds the "unlock" row's current counts. If that row is absent, both stay 0 and the
            // update below matches no rows, so nothing is stored.
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor
                            .getColumnIndex("name"));
                    if (name.equals("unlock")) {
                        hourNumber = cursor.getInt(cursor.getColumnIndex(("t" +hour)));
                        weekNumber = cursor.getInt(cursor.getColumnIndex(("w" +week)));
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Read-then-write increment: a stored t14 of 5 is written back as 6.
            value.put(("t" +hour), hourNumber +1);
            value.put(("w" +week), weekNumber +1);
            db.update("app_click", value, "name = ?", new String[]{"unlock"});
        }

        if (intent != null
                && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            SharedPreferences.Editor ed = context.getSharedPreferences("set", Context.MODE_PRIVATE).edit();
            ed.putString("kj", "true");
            // commit() writes the flag to disk before the activity starts.
            ed.commit();

            Intent intent_main = new Intent(context, MainActivity.class);
            // Required because a receiver's context is not an Activity and has no task to start
            // into.
            intent_main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent_main);
        }
    }
}
