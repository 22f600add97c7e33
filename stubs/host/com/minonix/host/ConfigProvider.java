/*
 * Stand-in of the robot's services: the config center's provider. Tables GlobalConfig,
 * GlobalStatus and SpeakerConfig in SQLite, with the caller's selection passed through, and the
 * text of files under rml/ and files/ of this app's files folder.
 */
package com.minonix.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import com.minonix.configure.Configure;
import com.minonix.rml.RMLObject;
import com.minonix.tts.TtsConstant;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class ConfigProvider extends ContentProvider {

    private static final List<String> TABLES = Arrays.asList("GlobalConfig", "GlobalStatus", "SpeakerConfig");

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "configure.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE GlobalConfig (key TEXT UNIQUE, type TEXT, value TEXT)");
                db.execSQL("CREATE TABLE GlobalStatus (key TEXT UNIQUE, type TEXT, value TEXT)");
                db.execSQL("CREATE TABLE SpeakerConfig (speaker TEXT UNIQUE, service TEXT)");
                // The factory rows: every speaker's engine, and the default speaker.
                String[][] speakers = {
                        {TtsConstant.SPEAKER_BINBIN, TtsConstant.TTS_IFLYTEK_SERVICE},
                        {TtsConstant.SPEAKER_LILI, TtsConstant.TTS_IFLYTEK_SERVICE},
                        {TtsConstant.SPEAKER_NANNAN, TtsConstant.TTS_IFLYTEK_SERVICE},
                        {TtsConstant.SPEAKER_MINONIX_BOY, TtsConstant.TTS_IFLYTEK_SERVICE},
                        {TtsConstant.SPEAKER_NATHAN, TtsConstant.TTS_NUANCE_SERVICE},
                        {TtsConstant.SPEAKER_ALLISON, TtsConstant.TTS_NUANCE_SERVICE}};
                for (String[] speaker : speakers) {
                    db.execSQL("INSERT INTO SpeakerConfig (speaker, service) VALUES (?, ?)", speaker);
                }
                db.execSQL("INSERT INTO GlobalConfig (key, type, value) VALUES (?, ?, ?)",
                        new String[]{"speaker", "string", TtsConstant.SPEAKER_BINBIN});
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("unknown table " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long row = mHelper.getWritableDatabase().insert(table(uri), null, values);
        return row < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * get-rml gives {"rml": RMLObject} of rml/&lt;arg&gt;, get-plain {"plain": text} of files/&lt;arg&gt;;
     * no file, no Bundle.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        boolean rml = Configure.METHOD_GET_RML.equals(method);
        if (!rml && !Configure.METHOD_GET_PLAIN.equals(method)) {
            return null;
        }
        File file = new File(new File(getContext().getFilesDir(), rml ? "rml" : "files"), arg);
        if (!file.isFile()) {
            return null;
        }
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
        Bundle bundle = new Bundle();
        if (rml) {
            bundle.putSerializable(Configure.KEY_RML, new RMLObject(arg, text));
        } else {
            bundle.putString(Configure.KEY_PLAIN, text);
        }
        return bundle;
    }
}
