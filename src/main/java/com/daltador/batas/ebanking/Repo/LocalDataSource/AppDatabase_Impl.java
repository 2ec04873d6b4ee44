/*
 * Concrete Room database behind AppDatabase. It builds the open helper that creates, validates and
 * opens e_bank, the invalidation tracker that tells LiveData queries when e_bank changes, and a
 * lazily created BanklistDAO_Impl. Room calls createOpenHelper and createInvalidationTracker while
 * it builds the database. onOpen then stores the handle and starts tracking.
 */
package com.daltador.batas.ebanking.Repo.LocalDataSource;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile BanklistDAO _banklistDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 must match the @Database annotation. Room compares the two hash strings with the
    // identity stored in the file to detect schema changes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // bank holds the bank code and is the primary key, so no two rows share a code. Every
        // other column may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `e_bank` (`bank` TEXT NOT NULL, `bankname` TEXT, `statusCode` TEXT, `message` TEXT, `imageUrl` TEXT, `type` TEXT, PRIMARY KEY(`bank`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity in Room's bookkeeping table, so later opens can check it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2e05208b2ad8b843590a2b141a791ef4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when the destructive fallback runs. Only e_bank is dropped, and createAllTables
        // rebuilds it.
        _db.execSQL("DROP TABLE IF EXISTS `e_bank`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before tracking starts, because the tracker and later queries use
        // it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected layout of each column: its type, whether it is NOT NULL, and its position in
        // the primary key (1 for bank, 0 for the others).
        final HashMap<String, TableInfo.Column> _columnsEBank = new HashMap<String, TableInfo.Column>(6);
        _columnsEBank.put("bank", new TableInfo.Column("bank", "TEXT", true, 1));
        _columnsEBank.put("bankname", new TableInfo.Column("bankname", "TEXT", false, 0));
        _columnsEBank.put("statusCode", new TableInfo.Column("statusCode", "TEXT", false, 0));
        _columnsEBank.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsEBank.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
        _columnsEBank.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEBank = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEBank = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEBank = new TableInfo("e_bank", _columnsEBank, _foreignKeysEBank, _indicesEBank);
        final TableInfo _existingEBank = TableInfo.read(_db, "e_bank");
        // Any difference from the live table, such as an extra column or changed nullability,
        // fails the open and reports both layouts.
        if (! _infoEBank.equals(_existingEBank)) {
          throw new IllegalStateException("Migration didn't properly handle e_bank(com.daltador.batas.ebanking.model.RoomModels.EBank).\n"
                  + " Expected:\n" + _infoEBank + "\n"
                  + " Found:\n" + _existingEBank);
        }
      }
    }, "2e05208b2ad8b843590a2b141a791ef4", "54ece88d1cdf2e6845943e296b812aca");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only e_bank is watched, so DAO LiveData reruns after writes to that table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "e_bank");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread. The WAL checkpoint and VACUUM follow the delete, and VACUUM
    // runs only when no outer transaction is open, because SQLite refuses it inside one.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `e_bank`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BanklistDAO banklistDAO() {
    // The fast path skips the lock once the DAO exists. The lock stops two threads from each
    // building one.
    if (_banklistDAO != null) {
      return _banklistDAO;
    } else {
      synchronized(this) {
        if(_banklistDAO == null) {
          _banklistDAO = new BanklistDAO_Impl(this);
        }
        return _banklistDAO;
      }
    }
  }
}
