/*
 * Opens the app's SQLite database at version 2, creating its tables from definitions held in
 * string resources. The constructor fills ALL_TABLES before the framework can call onCreate.
 * onCreate turns each entry into a CREATE TABLE statement and then builds a numbered helper table
 * named dual. The class can also copy the live database file to the app's external files
 * directory, or overwrite it with a copy bundled under assets.
 */
package com.renvebex.simpleluach.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.renvebex.simpleluach.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "simple_luach_date.db";
    private static final int DATABASE_VERSION = 2;
    private final Context myContext;
    /**
     * Each entry maps TABLE_NAME to a table name and FIELD_NAME to its column list.
     * onSetCreateQuery fills it with the book table first, then the user table.
     */
    private List<Map<String, String>> ALL_TABLES = new ArrayList<Map<String, String>>();

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
        this.onSetCreateQuery(context);
    }

    /**
     * Copies the database file byte for byte to the same file name in the external files
     * directory. This happens only when that directory exists and is writable and the source file
     * exists. Any exception is caught and dropped, so the caller learns nothing about success or
     * failure.
     */
    public void BackupDb(){
        try {
            File sd = myContext.getExternalFilesDir(null);
            File data = Environment.getDataDirectory();

            if (sd != null && sd.canWrite()) {
                // Resolved under Environment.getDataDirectory(), which points at this package's
                // databases folder.
                String currentDBPath = "//data//com.renvebex.simpleluach//databases//" + DATABASE_NAME;
                String backupDBPath = DATABASE_NAME;
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                if (currentDB.exists()) {
                    Log.d("luachHelpers", currentDB.toString());
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                }
            }
        } catch (Exception e) {
        }

    }
    /**
     * Replaces the database file with assets/db/simple_luach_date.db, copying 1024 bytes at a time
     * until read returns no more data. I/O errors propagate to the caller.
     */
    public void copyDataBase() throws IOException {

        InputStream myInput = myContext.getAssets().open("db/"+DATABASE_NAME);

        // Path to the database
        String outFileName = Environment.getDataDirectory().toString() +"//data//com.renvebex.simpleluach//databases//" + DATABASE_NAME;

        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0)
        {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        for ( int i = 0; i < ALL_TABLES.size(); i++ ){
            Log.d("luachHelpers", ALL_TABLES.get(i).get("TABLE_NAME")+ "-"+ ALL_TABLES.get(i).get("FIELD_NAME"));
            // FIELD_NAME is placed between the parentheses as the column list, and IF NOT EXISTS
            // leaves any table already present untouched.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + ALL_TABLES.get(i).get("TABLE_NAME") + " ( "+ ALL_TABLES.get(i).get("FIELD_NAME")+ " );");
        }
        //create dual table
        db.execSQL("DROP TABLE IF EXISTS dual;");
        db.execSQL("CREATE TABLE dual (idx INTEGER PRIMARY KEY, rownum TEXT);");
        db.execSQL("CREATE UNIQUE INDEX idx_rownum ON dual (rownum);");
        db.beginTransaction();
        try {
            String rownum = null;
            // Inserts 99 rows, idx 1 to 99, with rownum as a two-digit string. For example, i = 7
            // gives "07", while i = 42 gives "042" and substring(1) trims it to "42".
            for (int i = 1; i < 100; i++)
            {
                rownum = "0" + i;
                if (i > 9) rownum = rownum.substring(1);
                db.execSQL("INSERT INTO dual (idx, rownum) VALUES (" + i + ",'" + rownum + "');");
            }
            // Without this mark, endTransaction rolls back the inserts and dual stays empty.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 to version 2 is handled; any other version pair changes
        // nothing.
        if (oldVersion==1 && newVersion==2) {
            db.execSQL("ALTER TABLE DATES ADD COLUMN date_updated INTEGER");
        }
    }

    /**
     * Table names and column lists come from string resources, so the schema follows the app's
     * resource files.
     */
    private void onSetCreateQuery(Context context) {
        Map<String, String> table_book = new HashMap<String, String>();
        table_book.put("TABLE_NAME", context.getResources().getString(R.string.BOOK_TBL_NAME));
        table_book.put("FIELD_NAME", context.getResources().getString(R.string.DATES_TBL_FIELDS));

        ALL_TABLES.add(table_book);

        Map<String, String> table_user = new HashMap<String, String>();
        table_user.put("TABLE_NAME", context.getResources().getString(R.string.USER_TBL_NAME));
        table_user.put("FIELD_NAME", context.getResources().getString(R.string.USER_TBL_FIELDS));

        ALL_TABLES.add(table_user);
    }
}
