/*
 * Room access interface for e_bank: insert one bank, delete all rows, read all rows or rows of one
 * type as LiveData, and count rows.
 */
package com.daltador.batas.ebanking.Repo.LocalDataSource;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.daltador.batas.ebanking.model.RoomModels.EBank;

import java.util.List;

@Dao
public interface BanklistDAO {
    /**
     * IGNORE keeps the stored row when the same bank code arrives again, so a reload does not
     * update names or logos.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void inserEBank(EBank eBank);

    @Query("delete from e_bank")
    void deleteall();

    /**
     * Matches type exactly, and case-sensitively under SQLite's default collation.
     */
    @Query("SELECT * from e_bank WHERE type = :type")
    LiveData<List<EBank>> getBankByType(String type);

    @Query("SELECT * from e_bank")
    LiveData<List<EBank>> getAll();

    @Query("select count(*) from e_bank")
    int count();

}
