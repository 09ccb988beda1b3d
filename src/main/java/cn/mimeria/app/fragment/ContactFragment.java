/*
 * Lists the contacts stored in Realm in a pull-to-refresh list, ordered by PinyinComparator, with
 * a letter side bar for jumping to a section and a text box that narrows the list by name. Each
 * load opens the default Realm, copies the matching ContactItem rows into mListContact, sorts them
 * and hands them to ContactAdapter, then closes Realm. mListContact is shared state that the
 * refresh path and the filter paths each replace. A refresh first empties the filter box, which
 * fires the text watcher, and then reloads everything.
 */
package cn.mimeria.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.contact.ShowContactActivity;
import cn.mimeria.app.adapter.ContactAdapter;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.models.ContactItem;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.PinyinComparator;
import cn.mimeria.app.utils.PinyinUtils;
import cn.mimeria.app.views.ClearEditText;
import cn.mimeria.app.views.TitleItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.xp.wavesidebar.WaveSideBar;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = "ContactFragment";
    private RecyclerView mRecyclerView;
    private WaveSideBar mSideBar;
    private ClearEditText mClearEditText;
    private ContactAdapter mContactAdapter;
    private TitleItemDecoration mDecoration;
    /**
     * Replaced by a fresh detached copy on every query, so edits to it never reach the database.
     */
    private List<ContactItem> mListContact = new ArrayList<>();
    private PinyinComparator mComparator;
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayoutManager manager;

    public static ContactFragment newInstance() {
        Log.i("ContactFragment", "newInstance");

        return new ContactFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "initView");

        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        mClearEditText = view.findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);

        mComparator = new PinyinComparator();
        mSideBar = view.findViewById(R.id.sideBar);
        mSideBar.setOnTouchLetterChangeListener(new WaveSideBar.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // Only the first character of the touched letter is used; -1 means no contact
                // falls in that section, so the list stays where it is.
                int position = mContactAdapter.getPositionForSection(letter.charAt(0));

                if (position != -1) {
                    manager.scrollToPositionWithOffset(position, 0);
                }

            }
        });

        mRecyclerView = view.findViewById(R.id.recyclerview);
        // Kept in a field because the side bar listener scrolls through it; an offset of 0 puts
        // the section's first row at the top.
        manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts with no data; the load below fills it.
        mContactAdapter = new ContactAdapter(null);
        mContactAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.i(TAG, "onItemClick: " + position);
                // Reads from the adapter's current data rather than mListContact, so the position
                // always matches the rows on screen, filtered or not.
                List<ContactItem> list = adapter.getData();

                ShowContactActivity.runActivity(mContext, list.get(position));
            }
        });

        mRecyclerView.setAdapter(mContactAdapter);

        // setRefreshing posts its change, so the false queued inside getAllContacts runs after
        // this true and the spinner ends up off.
        setRefreshing(true);
        onRefresh();

        // Added only when the load just above found contacts, and built over the list object held
        // at this moment.
        if (mListContact.size() > 0) {
            mDecoration = new TitleItemDecoration(mContext, mListContact);
            mRecyclerView.addItemDecoration(mDecoration);
        }

        return view;
    }

    @Override
    protected void initData() {
        Log.i(TAG, "setupViewPager");

        // The first load already happened in initView, so only later calls reload.
        if (!getIsFirstLoad()) {
            setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        Log.i(TAG, "onRefresh");

        // Setting the text fires the watcher, so filterData runs with an empty string before the
        // full reload.
        if (!TextUtils.isEmpty(mClearEditText.getText())) {
            mClearEditText.setText("");
        }

        getAllContacts();
    }

    private void getAllContacts() {

        // Each call opens its own instance and closes it at the end; copyFromRealm makes the list
        // usable after close.
        Realm realm = Realm.getDefaultInstance();
        // Realm orders by the letters field first; Collections.sort is stable, so rows the
        // comparator treats as equal keep that order.
        RealmResults<ContactItem> results = realm.where(ContactItem.class).findAll()
                .sort("letters", Sort.ASCENDING);

        setRefreshing(false);
        if (results.isLoaded()) {
            // Clears any earlier footer before new rows are shown.
            mContactAdapter.removeAllFooterView();
            mListContact = realm.copyFromRealm(results);
            if (mListContact != null && mListContact.size() > 0) {
                Collections.sort(mListContact, mComparator);
                mContactAdapter.setNewData(mListContact);
            } else {
                // No contacts: the adapter gets an empty view with the no-contact text instead.
                showNoData();
            }
        } else {
            showNoData();
        }

        realm.close();
    }

    private void showNoData() {
        mContactAdapter.setNewData(null);
        // Inflated against the RecyclerView's parent without attaching, so the view gets matching
        // layout params.
        View emptyView = inflater.inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
        TextView textView = emptyView.findViewById(R.id.tv_no_data);
        textView.setText(getString(R.string.no_contact));

        mContactAdapter.setEmptyView(emptyView);
    }

    /**
     * Gives each copied contact its section letter: the first pinyin character upper-cased when it
     * is A to Z, otherwise "#"; an empty name also gets "#". A name whose pinyin starts with "1"
     * gets "#".
     */
    private void filledData() {
        for (ContactItem item : mListContact) {
            if (TextUtils.isEmpty(item.getContactName())) {
                item.setLetters("#");
            } else {
                String sortString = PinyinUtils.getPingYin(item.getContactName())
                        .substring(0, 1)
                        .toUpperCase();

                if (sortString.matches("[A-Z]")) {
                    item.setLetters(sortString.toUpperCase());
                } else {
                    item.setLetters("#");
                }
            }
        }
    }

    private void filterData(String filterName) {
        Realm realm = Realm.getDefaultInstance();
        // Keeps rows whose contactName contains the typed text; an empty result goes straight to
        // the adapter with no empty view set here.
        RealmResults<ContactItem> results = realm.where(ContactItem.class)
                .contains("contactName", filterName)
                .findAll()
                .sort("letters", Sort.ASCENDING);

        // When the results are not loaded, the list on screen is left unchanged.
        if (results.isLoaded()) {
            mContactAdapter.removeAllFooterView();
            mListContact = realm.copyFromRealm(results);
            if (mListContact != null && mListContact.size() > 0) {
                Collections.sort(mListContact, mComparator);
            }

            mContactAdapter.setNewData(mListContact);
        }

        realm.close();
    }

    /**
     * Reloads all contacts, then, for a non-empty filter, keeps a contact when its name contains
     * the text or its pinyin first-spell string starts with it as-is, lower-cased or upper-cased.
     */
    private void filterDataByFirstSpell(String filterName) {
        getAllContacts();

        if (!TextUtils.isEmpty(filterName)) {
            List<ContactItem> filterList = new ArrayList<>();

            for (ContactItem item : mListContact) {
                String name = item.getContactName();

                // The outer negation keeps the item when any one of the four tests matches; for
                // example, a filter of "zs" matches a first-spell of "ZS" through the lower-case
                // test.
                if (!(name.indexOf(filterName) == -1 &&
                        !PinyinUtils.getFirstSpell(name).startsWith(filterName) &&
                        !PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(filterName) &&
                        !PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(filterName)
                )) {
                    filterList.add(item);
                }
            }

            Collections.sort(filterList, mComparator);
            // Refills the same list object in place rather than assigning a new one.
            mListContact.clear();
            mListContact.addAll(filterList);
            mContactAdapter.setNewData(mListContact);
        }
    }

    private void setRefreshing(final boolean refreshing) {
        // Posting runs the change on the layout's message queue, so calls made before layout
        // completes still apply, in the order they were made.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Returns the same tag used for this fragment's log lines.
     */
    @Override
    public String getTAG() {
        return TAG;
    }
}
