/*
 * One helper owns presets.db, which has one table. onCreate makes the table and stores the
 * built-ins only when the database is first made. loadPresets reads every row in _id order.
 * Insert, update and delete work straight on the writable database. Update and delete match rows
 * by name, not by _id.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The presets in SQLite. Names are unique, so a taken name makes an insert or an update throw a
 * constraint exception whose message starts with "UNIQUE". The ten built-in presets are stored
 * first, when the database is made.
 */
public class PresetStore extends SQLiteOpenHelper
{
  private static final String TABLE = "presets";
  /**
   * Each row holds a name, then the levels for bands 1 to 5 in dB.
   */
  private static final Object[][] BUILT_IN = {
    {"Normal", 3, 0, 0, 0, 3},
    {"Classical", 5, 3, -2, 4, 4},
    {"Dance", 6, 0, 2, 4, 1},
    {"Flat", 0, 0, 0, 0, 0},
    {"Folk", 3, 0, 0, 2, -1},
    {"Heavy Metal", 4, 1, 9, 3, 0},
    {"Hip Hop", 5, 3, 0, 1, 3},
    {"Jazz", 4, 2, -2, 2, 5},
    {"Pop", -1, 2, 5, 1, -2},
    {"Rock", 5, 3, -1, 3, 5}
  };

  public PresetStore(Context context)
  {
    // Database version 1, so onUpgrade is never reached yet.
    super(context, "presets.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE,"
      + " band1 INTEGER, band2 INTEGER, band3 INTEGER, band4 INTEGER, band5 INTEGER)");
    for (Object[] row : BUILT_IN)
    {
      Preset preset = new Preset();
      preset.setName((String) row[0]);
      preset.setBand1((Integer) row[1]);
      preset.setBand2((Integer) row[2]);
      preset.setBand3((Integer) row[3]);
      preset.setBand4((Integer) row[4]);
      preset.setBand5((Integer) row[5]);
      // insertOrThrow makes a failing built-in insert throw out of onCreate.
      db.insertOrThrow(TABLE, null, values(preset, preset.getName()));
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
  }

  // The built-ins first, then the user's presets in the order they were saved.
  public List<Preset> loadPresets()
  {
    List<Preset> presets = new ArrayList<Preset>();
    // AUTOINCREMENT ids only grow, so sorting by _id keeps the saved order even after deletes.
    Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
    try
    {
      while (cursor.moveToNext())
      {
        Preset preset = new Preset();
        preset.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        preset.setBand1(cursor.getInt(cursor.getColumnIndexOrThrow("band1")));
        preset.setBand2(cursor.getInt(cursor.getColumnIndexOrThrow("band2")));
        preset.setBand3(cursor.getInt(cursor.getColumnIndexOrThrow("band3")));
        preset.setBand4(cursor.getInt(cursor.getColumnIndexOrThrow("band4")));
        preset.setBand5(cursor.getInt(cursor.getColumnIndexOrThrow("band5")));
        presets.add(preset);
      }
    }
    finally
    {
      cursor.close();
    }
    return presets;
  }

  public void insertPreset(Preset preset)
  {
    // A taken name throws SQLException here instead of being ignored.
    getWritableDatabase().insertOrThrow(TABLE, null, values(preset, preset.getName()));
  }

  // The row stored under preset's name takes the given name and preset's five levels.
  public void updatePreset(Preset preset, String name)
  {
    // Matches on the old name and writes the new one. If no row has the old name, nothing changes
    // and the zero count is discarded.
    getWritableDatabase().update(TABLE, values(preset, name), "name = ?", new String[]{preset.getName()});
  }

  public void deletePreset(Preset preset)
  {
    // Built-in presets can be deleted the same way. A name that no row holds deletes nothing.
    getWritableDatabase().delete(TABLE, "name = ?", new String[]{preset.getName()});
  }

  /**
   * The name is passed separately from the preset, so that update can rename a row.
   */
  private static ContentValues values(Preset preset, String name)
  {
    ContentValues values = new ContentValues();
    values.put("name", name);
    values.put("band1", preset.getBand1());
    values.put("band2", preset.getBand2());
    values.put("band3", preset.getBand3());
    values.put("band4", preset.getBand4());
    values.put("band5", preset.getBand5());
    return values;
  }
}
