package cn.mimeria.app.interfaces;

import android.content.Context;
import android.database.Cursor;

/**
 * Call close once reading is done, so the Cursor is released.
 */
public interface IResolverHelper {
    Cursor query(Context context);
    void readData();
    void close();
}
