/*
 * Wraps a ContentResolver query in a template. The constructor calls initParams so a subclass can
 * set the URI, columns, selection, arguments and sort order, then runs the query and keeps the
 * cursor. readData later runs parseData on a new thread, sends mData to the handler under the
 * subclass's message code, and closes the cursor.
 */
package cn.mimeria.app.abstracts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.mimeria.app.interfaces.IResolverHelper;

public abstract class ResolverHelperImpl<T> implements IResolverHelper {
    protected Context mContext;
    protected Uri contentUri;
    protected String mCondition;
    protected String[] mArgs;
    protected String[] mColumns;
    protected String mSort;
    protected Cursor mCursor;
    protected Handler mHandler;
    protected T mData;

    public ResolverHelperImpl(Context context, Handler handler) {
        this.mHandler = handler;
        this.mContext = context;
        // initParams runs inside this superclass constructor, before any subclass field
        // initializers or constructor body, so it must set the query fields without relying on
        // subclass state.
        initParams();
        mCursor = query(context);
    }

    @Override
    public Cursor query(Context context) {
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();

        try {
            // Any failure is printed and yields null, so parseData must cope with a null mCursor.
            cursor = cr.query(contentUri, mColumns, mCondition, mArgs, mSort);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    @Override
    public void readData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    parseData();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // Because this runs in finally, the handler gets a message even when parseData
                    // throws, carrying whatever mData holds then, possibly null.
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = getMsgWhat();
                        msg.obj = mData;
                        mHandler.sendMessage(msg);
                    }

                    close();
                }
            }
        }.start();
    }

    @Override
    public void close() {
        if (mCursor != null) {
            try {
                mCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract int getMsgWhat();

    protected abstract void initParams();

    protected abstract void parseData();

}
