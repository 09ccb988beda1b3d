package cn.mimeria.app.resolver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.mimeria.app.interfaces.IResolverHelper;

/**
 * Holds one content query: the cursor is opened in the constructor, parsed on a worker thread, and
 * closed after the first readData.
 */
public abstract class ResolverHelperImpl<T> implements IResolverHelper {

    protected Context mContext;
    protected Handler mHandler;
    protected T mData;
    protected Cursor mCursor;
    protected Uri contentUri;
    protected String[] mColumns;
    protected String mCondition;
    protected String[] mArgs;
    protected String mSort;

    public ResolverHelperImpl(Context context, Handler handler) {
        mHandler = handler;
        mContext = context;
        // initParams runs from this constructor, before the subclass constructor body and field
        // initializers. It must not depend on subclass fields, and any field it sets must have no
        // initializer, or that initializer would overwrite it.
        initParams();
        mCursor = query(context);
    }

    @Override
    public Cursor query(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // A failing query is logged and leaves the cursor null, which parseData treats as no
            // rows.
            cursor = resolver.query(contentUri, mColumns, mCondition, mArgs, mSort);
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

    protected abstract void initParams();

    protected abstract void parseData();

    protected abstract int getMsgWhat();
}
