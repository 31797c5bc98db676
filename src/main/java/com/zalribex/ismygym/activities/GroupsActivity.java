package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.GroupDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

/**
 * The groups the member belongs to or may join; a group opens its messages.
 */
public class GroupsActivity extends MenuNotificationsParentActivity {

    private List<Object> data;
    private ZSListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);

        setupGroupsList((RelativeLayout) findViewById(R.id.wrapperList));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);

        // Requested on every resume, so joining, leaving and new messages show on coming back.
        requestGroups();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        ZSNotification notification = (ZSNotification) data;
        if ("notificationNoInternetConnection".equals(notification.getNotification())) {
            openNoInternetConnection();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("grupos");
    }

    private void setupGroupsList(final RelativeLayout wrapperList) {
        data = new ArrayList<>();

        listView = new ZSListView(this) {
            @Override
            public void bindDataList(AQuery aq, Object object, int position, View convertView, ViewGroup parent) {
                GroupDto group = (GroupDto) object;
                aq.id(R.id.labelName).text(group.getName());
                aq.id(R.id.labelDescription).text(group.getDescription());
                aq.id(R.id.labelPendingMessages).text(String.valueOf(group.getPendingMessages()))
                        .visibility(group.getPendingMessages() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSelectedItem(Object object, View v, int position, long id) {
                Bundle bundle = new Bundle();
                putRemoteDtoToExtras(bundle, "extraGroupString", object);
                if (!TextUtils.isEmpty(mScreenName)) {
                    bundle.putString("extraScreenTitle", mScreenName);
                }
                openIntent(GroupDetailActivity.class, bundle);
            }

            @Override
            public void onRefresh(ZSListView list) {
            }

            @Override
            public void loadNextPageList(Object entity, int page) {
            }

            @Override
            public List<Object> getData() {
                return data;
            }

            @Override
            public RelativeLayout getRelativeLayoutWrapper() {
                return wrapperList;
            }

            @Override
            public int[] getListViewItemLayoutIds() {
                return new int[]{R.layout._row_group};
            }
        };
    }

    private void requestGroups() {
        showLoading();

        new GroupDto().get("socio/grupos", GroupDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> response, int statusCode, String message,
                                              String total, JSONObject json) {
                hideLoading();

                data = new ArrayList<>();
                if (response != null) {
                    data.addAll(response);
                }
                listView.setShowNoResultsCell(true);
                listView.reloadContenidos();
            }

            @Override
            public void remoteDtoServerError(String status, int code, String errorMessage) {
                hideLoading();
                showFinishingErrorDialog(errorMessage);
            }
        });
    }
}
