/*
 * Implements BanklistDAO on a RoomDatabase. Writes run in their own transaction on the caller's
 * thread. Reads of the whole table or of one type return LiveData whose query reruns whenever the
 * tracker reports a change to e_bank, and count runs one blocking query. The insert and delete
 * statements are built once in the constructor and reused. Each cursor row becomes an EBank, with
 * columns looked up by name.
 */
package com.daltador.batas.ebanking.Repo.LocalDataSource;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.daltador.batas.ebanking.model.RoomModels.EBank;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BanklistDAO_Impl implements BanklistDAO {
  private final RoomDatabase __db;

  // Binds the six fields of an EBank into the INSERT OR IGNORE statement in column order.
  private final EntityInsertionAdapter __insertionAdapterOfEBank;

  // Reusable delete-all statement, borrowed with acquire and handed back with release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteall;

  public BanklistDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEBank = new EntityInsertionAdapter<EBank>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order must match the bind indexes below: 1 code, 2 name, 3 status code,
        // 4 message, 5 image URL, 6 type.
        return "INSERT OR IGNORE INTO `e_bank`(`bank`,`bankname`,`statusCode`,`message`,`imageUrl`,`type`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EBank value) {
        // Null fields are bound as SQL NULL. A null code breaks the NOT NULL key, and under OR
        // IGNORE that row is skipped.
        if (value.getBankCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBankCode());
        }
        if (value.getBankname() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBankname());
        }
        if (value.getStatusCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStatusCode());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessage());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImageUrl());
        }
        if (value.getType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getType());
        }
      }
    };
    this.__preparedStmtOfDeleteall = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from e_bank";
        return _query;
      }
    };
  }

  @Override
  public void inserEBank(final EBank eBank) {
    // The insert gets its own transaction, so observers are notified once it commits.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEBank.insert(eBank);
      __db.setTransactionSuccessful();
    } finally {
      // Ending the transaction in finally rolls it back if the insert threw before it was marked
      // successful.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteall() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteall.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement returns to the shared pool only after the transaction ends, whether or not
      // it succeeded.
      __preparedStmtOfDeleteall.release(_stmt);
    }
  }

  @Override
  public LiveData<List<EBank>> getBankByType(String type) {
    final String _sql = "SELECT * from e_bank WHERE type = ?";
    // The bound type stays on this statement for every rerun of the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null type is bound as NULL, which `type = ?` never matches, so the list comes back empty.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    // The Callable reruns on Room's query executor while the LiveData has observers and e_bank has
    // changed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"e_bank"}, false, new Callable<List<EBank>>() {
      @Override
      public List<EBank> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Indexes are looked up by column name, and a missing column throws instead of reading
          // the wrong one.
          final int _cursorIndexOfBankCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bank");
          final int _cursorIndexOfBankname = CursorUtil.getColumnIndexOrThrow(_cursor, "bankname");
          final int _cursorIndexOfStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "statusCode");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          // Sized to the row count. An empty table gives an empty list, not null.
          final List<EBank> _result = new ArrayList<EBank>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EBank _item;
            _item = new EBank();
            final String _tmpBankCode;
            // getString returns null for NULL cells, so nullable columns arrive as null fields.
            _tmpBankCode = _cursor.getString(_cursorIndexOfBankCode);
            _item.setBankCode(_tmpBankCode);
            final String _tmpBankname;
            _tmpBankname = _cursor.getString(_cursorIndexOfBankname);
            _item.setBankname(_tmpBankname);
            final String _tmpStatusCode;
            _tmpStatusCode = _cursor.getString(_cursorIndexOfStatusCode);
            _item.setStatusCode(_tmpStatusCode);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            _item.setMessage(_tmpMessage);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.setType(_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even if mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound statement goes back to the pool only when this Callable is garbage-collected,
        // since the query may rerun at any time before then.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<EBank>> getAll() {
    final String _sql = "SELECT * from e_bank";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"e_bank"}, false, new Callable<List<EBank>>() {
      @Override
      public List<EBank> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfBankCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bank");
          final int _cursorIndexOfBankname = CursorUtil.getColumnIndexOrThrow(_cursor, "bankname");
          final int _cursorIndexOfStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "statusCode");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          // Same mapping as getBankByType, applied to every row.
          final List<EBank> _result = new ArrayList<EBank>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EBank _item;
            _item = new EBank();
            final String _tmpBankCode;
            _tmpBankCode = _cursor.getString(_cursorIndexOfBankCode);
            _item.setBankCode(_tmpBankCode);
            final String _tmpBankname;
            _tmpBankname = _cursor.getString(_cursorIndexOfBankname);
            _item.setBankname(_tmpBankname);
            final String _tmpStatusCode;
            _tmpStatusCode = _cursor.getString(_cursorIndexOfStatusCode);
            _item.setStatusCode(_tmpStatusCode);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            _item.setMessage(_tmpMessage);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.setType(_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int count() {
    final String _sql = "select count(*) from e_bank";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs on the caller's thread and returns at once, unlike the LiveData reads.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) returns one row. The zero branch covers only a cursor that has no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released as soon as this single read ends.
      _statement.release();
    }
  }
}
