/*
 * Room database whose only table is Cart, at schema version 1. It is shared as one lazily built
 * instance for the whole process.
 */
package com.app.utechtechnology.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.app.utechtechnology.data.entities.Cart;

@Database(entities = {Cart.class}, version = 1, exportSchema = false)
public abstract class CartDatabase extends RoomDatabase {
    private static CartDatabase instance;

    public abstract CartDao cartDao();

    // synchronized stops two threads from each building an instance. The application context keeps
    // the database from holding on to an activity.
    public static synchronized CartDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), CartDatabase.class, "cart_database").build();
        }
        return instance;
    }
}
