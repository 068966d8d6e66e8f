/*
 * Stores event records in a local SQLite table and reads them back. The database helper is created
 * only when the Android service reports OnApplicationCreate, so the data methods depend on that
 * callback having run after onServiceStart registered it. Each row carries an id, an event id, a
 * name, a JSON string and a timestamp; all but the id are written and read as strings.
 */
package com.dc.angry.inner.service.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.helper.IEventDaoHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.inner.database.EventDbHelper;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.List;

@ServiceProvider(IEventDaoHelper.class)
public class EventDaoHelper implements IServiceLifecycle<Object>, IEventDaoHelper {
  private String TAG = EventDaoHelper.class.getSimpleName();
  private EventDbHelper dbHelper;
  private String tableName = "eventList";//数据表名
  /**
   * Query projection for getAllData, which also looks each column up by these same names, so a
   * rename must change both places.
   */
  private final String[] columns = {
          "id",
          "eventId",
          "eventName",
          "jsonStr",
          "timeStamp"};

  IAndroidService mAndroidService;

  @Override
  public void onServiceLoad(Object config) {

  }

  @Override
  public void onServiceStart() {
    mAndroidService.getLifeCycle().
            register(IAndroidLifeCycle.Type.OnApplicationCreate, (activity) -> {
              // Until this runs dbHelper is null. getAllData and insertData catch the resulting
              // exception and return null or do nothing, while deleteTable lets it propagate.
              dbHelper = new EventDbHelper(mAndroidService.getApplication());
            });
  }

  @Override
  public void onServiceUnload() {

  }


  @Override
  public List<EventInfo> getAllData() {
    // Both the database and the cursor are closed when the block exits, including on the early
    // null return.
    try (SQLiteDatabase db = dbHelper.getReadableDatabase();
         Cursor cursor = db.query(tableName,
              columns,
              null,
              null,
              null,
              null,
              null)) {
      if (cursor.getCount() > 0) {
        List<EventInfo> list = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
          EventInfo dto = new EventInfo();
          dto.id = cursor.getInt(cursor.getColumnIndex("id"));
          dto.eventId = cursor.getString(cursor.getColumnIndex("eventId"));
          dto.eventName = cursor.getString(cursor.getColumnIndex("eventName"));
          dto.jsonStr = cursor.getString(cursor.getColumnIndex("jsonStr"));
          dto.timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
          list.add(dto);
        }
        return list;
      }
      // An empty table yields null rather than an empty list, and so does any exception, so
      // callers must check for null.
      return null;
    } catch (Exception e) {
      Agl.e(TAG, " getAllData e = " + e);
      return null;

    }
  }

  @Override
  public void insertData(String eventId, String eventName, String jsonStr, String timeStamp) {
    ContentValues values;
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getWritableDatabase();
      // The insert commits only if setTransactionSuccessful is reached. If insertOrThrow throws,
      // endTransaction in the finally block rolls it back.
      db.beginTransaction();
      // The id column is never set here, so its value comes from the table itself.
      values = new ContentValues();
      values.put("eventId", eventId);
      values.put("eventName", eventName);
      values.put("jsonStr", jsonStr);
      values.put("timeStamp", timeStamp);
      db.insertOrThrow(tableName, null, values);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      Agl.d(TAG, " insertData e = " + e);
    } finally {
      if (db != null) {
        db.endTransaction();
        db.close();
      }
    }
  }

  @Override
  public void deleteTable() {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // Drops the whole table instead of deleting rows. The database handle is left open, unlike in
    // the other methods.
    String sql = "DROP TABLE IF EXISTS " + tableName;
    db.execSQL(sql);
  }
}
