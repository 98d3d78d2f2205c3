/*
 * Opens the app's SQLite database file through ORMLite, creates its five tables the first time the
 * file is made, and hands out a cached DAO per model class for reading and writing those tables.
 * Each DAO getter builds its DAO on the first call and keeps it in a field, so later calls reuse
 * it; if building fails, the getter returns null and the next call tries again. copy writes a
 * byte-for-byte copy of the database file to the app's external files directory.
 */
package com.fensaro.confectionerynews.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.fensaro.confectionerynews.model.Categories;
import com.fensaro.confectionerynews.model.CategoriesType;
import com.fensaro.confectionerynews.model.Comments;
import com.fensaro.confectionerynews.model.Gallery;
import com.fensaro.confectionerynews.model.News;

import framework.androidapp.Log.JLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Used both to open the database and, in copy, to find its file through getDatabasePath.
     */
    private static final String DATABASE_NAME = "WRBMDatabase.db";
    private static final String TAG = "DatabaseHelper";

    /**
     * Any time you make change to ORM objects, you have to increase the database version
     */
    private static final int DATABASE_VERSION = 1;

    // Create Dao
    private Dao<News, Integer> mNewsDao = null;
    private Dao<Comments, Integer> mCommentsDao  = null;
    private Dao<Categories, Integer> mCategoriesDao  = null;
    private Dao<Gallery, Integer> mGalleryDao  = null;

    // -- Inverted Dao with String as primary key
    private Dao<News, String> mNewsStringDao  = null;
    private Dao<CategoriesType, Integer> mCategoriesTypeDao  = null;

    public DatabaseHelper(Context context) {
        // A null cursor factory makes SQLite use its default cursors; the version lets the open
        // helper choose between onCreate and onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        JLogger.isLogEnabled();
    }

    /**
     * Creates the five tables once, when the database file is first made. A failure is thrown on,
     * so the database is not marked created and the next opening tries again.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // Uses createTable rather than createTableIfNotExists, which works here because
            // onCreate runs only on a newly made file.
            TableUtils.createTable(connectionSource, Comments.class);
            TableUtils.createTable(connectionSource, News.class);
            TableUtils.createTable(connectionSource, Categories.class);
            TableUtils.createTable(connectionSource, Gallery.class);
            TableUtils.createTable(connectionSource, CategoriesType.class);
        }
        catch (SQLException e) {
            JLogger.e(DatabaseHelper.class.getName(), "Can't create database");
            throw new RuntimeException(e);
        }
        catch (java.sql.SQLException e) {
            JLogger.e(DatabaseHelper.class.getName(), "Can't create database");
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Do update if necessary
    }

    public Dao<News, Integer> getNewsDao() {
        if (mNewsDao == null) {
            try {
                // getDao declares java.sql.SQLException; on failure the stack trace is printed,
                // the field stays null and the method returns null.
                mNewsDao = getDao(News.class);
            }
            catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return mNewsDao;
    }

    public Dao<Categories, Integer> getCategoriesDao() {
        if (mCategoriesDao == null) {
            try {
                mCategoriesDao = getDao(Categories.class);
            }
            catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return mCategoriesDao;
    }

    public Dao<Gallery, Integer> getGalleryDao() {
        if (mGalleryDao == null) {
            try {
                mGalleryDao = getDao(Gallery.class);
            }
            catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return mGalleryDao;
    }

    public Dao<Comments, Integer> getCommentsDao() {
        if (mCommentsDao == null) {
            try {
                mCommentsDao = getDao(Comments.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return mCommentsDao;
    }

    /**
     * Builds a DAO for the same News class as getNewsDao; the String key type comes only from the
     * declared field type, since getDao infers its type parameters from the assignment.
     */
    public Dao<News, String> getNewsStringDao() {
        if (mNewsStringDao == null) {
            try {
                mNewsStringDao = getDao(News.class);
            }
            catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return mNewsStringDao;
    }

    public Dao<CategoriesType, Integer> getCategoriesTypeDao() {
        if (mCategoriesTypeDao == null) {
            try {
                mCategoriesTypeDao = getDao(CategoriesType.class);
            }
            catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return mCategoriesTypeDao;
    }

    // Copies the database file to the app's external files directory as bdd.sqlite
    public void copy(Context context) {
        FileInputStream fsInput = null;
        FileOutputStream fsOutput = null;

        File bdd = context.getDatabasePath(DATABASE_NAME);
        // null while external storage is not mounted: then there is nowhere to copy to
        File externalFiles = context.getExternalFilesDir(null);
        if (externalFiles == null) {
            return;
        }
        File affichable = new File(externalFiles.getAbsolutePath()+"/bdd.sqlite");

        try {
            // createNewFile makes an empty file if none exists and returns false otherwise; either
            // way, the FileOutputStream below truncates and rewrites it.
            affichable.createNewFile();
            fsInput = new FileInputStream(bdd);
            fsOutput = new FileOutputStream(affichable);
            // Reads in 524288-byte (512 KiB) chunks; each write passes only nbLecture, so a last
            // partial chunk of, say, 1000 bytes writes 1000 bytes, not the whole buffer.
            final int BUF_SIZE = 524288;
            byte[] tampon = new byte[BUF_SIZE];
            int nbLecture;

            while((nbLecture = fsInput.read(tampon)) != -1){
                fsOutput.write(tampon, 0, nbLecture);
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so an exception while closing one stream does not skip
            // closing the other.
            try {
                fsInput.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                fsOutput.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
