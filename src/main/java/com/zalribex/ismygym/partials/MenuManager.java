/*
 * Side panel with a localized title and a RecyclerView of menu entries held as a JSONArray and
 * drawn by ManagerAdapter. Every constructor stores the context and an AQuery bound to this view.
 * The list and adapter are built only after inflation and outside the layout editor, starting
 * empty. setData swaps in the entries and the section listener, so it depends on onFinishInflate
 * having created the adapter.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.adapter.ManagerAdapter;
import com.zalribex.ismygym.custom.colored.SecondaryBackgroundLinearLayout;
import com.zalribex.ismygym.interfaces.ManagerSectionListener;
import com.zalribex.ismygym.utils.AppUtils;

import org.json.JSONArray;

public class MenuManager extends SecondaryBackgroundLinearLayout {

    private AQuery aq;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private ManagerAdapter mAdapter;
    private JSONArray menuItems;

    public MenuManager(Context context){
        super(context);
        init(context);
    }

    public MenuManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MenuManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public void onFinishInflate(){
        super.onFinishInflate();

        // In edit mode the method stops before any string is looked up or the adapter is created.
        if(isInEditMode()){
            return;
        }

        aq.id(R.id.textMenuTitle).text(AppUtils.getString("menu"));

        setupRecyclerView();
    }

    private void setupRecyclerView(){
        // The list starts as an empty array, so it renders nothing until setData is called.
        menuItems = new JSONArray();
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new ManagerAdapter(mContext, menuItems);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void init(Context context){
        this.mContext = context;
        aq = new AQuery(this);
    }

    public void setData(JSONArray data, ManagerSectionListener sectionListener){
        // The caller's array is kept as given; no copy is made.
        menuItems = data;

        mAdapter.setData(menuItems, sectionListener);
        // The whole data set is replaced, so the adapter is told to redraw every row.
        mAdapter.notifyDataSetChanged();
    }

}
