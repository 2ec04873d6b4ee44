/*
 * Room database holding the single e_bank table of EBank rows, opened once per process through a
 * lazily built singleton.
 */
package com.daltador.batas.ebanking.Repo.LocalDataSource;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.daltador.batas.ebanking.model.RoomModels.EBank;

@Database(entities = {EBank.class}, version = 3, exportSchema = false)

public abstract class AppDatabase extends RoomDatabase {
    // volatile, so that threads skipping the lock still see the instance fully built.
    private static volatile AppDatabase DB_INSTANCE;

    public static AppDatabase getDatabase(Context ctx) {
        if (DB_INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (DB_INSTANCE == null) {
                    // Uses the application context. With no migration defined, a stored version
                    // other than 3 drops and recreates the tables, which loses cached banks.
                    DB_INSTANCE = Room.databaseBuilder(ctx.getApplicationContext(),
                            AppDatabase.class, "app_database")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return DB_INSTANCE;
    }

    public abstract BanklistDAO banklistDAO();

}
