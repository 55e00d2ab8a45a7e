/*
 * Shows the users saved as JSON in the "USER_ID_LIST" preference, and opens an OfflineViewFragment
 * for the user that is tapped. While attached, it listens for connectivity broadcasts, and each
 * one schedules a network check 500 ms later. isOnline holds the last result, and when the network
 * changes from offline to online a dialog offers to relaunch the app. onAttach registers the
 * receiver; onDetach cancels pending checks and unregisters it.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.util.PrefsUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import dialogs.ChoiceDialog;

import base.BaseFragment;

import java.util.ArrayList;

import jp.co.rallaza.jpokusuri.DomainLayer.Entity.UserInfo;
import jp.co.rallaza.jpokusuri.MainActivity;
import jp.co.rallaza.jpokusuri.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineSelectUserFragment extends BaseFragment {

    @BindView(R.id.txt_title_id)
    TextView title;

    @BindView(R.id.noMedicalInfoMsg)
    TextView noMedicalInfoMsg;

    @BindView(R.id.noMedicalInfoExplain)
    TextView noMedicalInfoExplain;

    @BindView(R.id.bt_close_id)
    Button btnClose;

    @BindView(R.id.userListLayout)
    RelativeLayout listLayout;

    @BindView(R.id.UserListView)
    ListView listView;

    private ConnectivityManager connectivityManager;
    private BroadcastReceiver networkReceiver = null;
    /**
     * Starts false, so the first online result after attaching shows the relaunch dialog.
     */
    private boolean isOnline = false;
    /**
     * Delayed checks are posted here so that onDetach can cancel them all in one call.
     */
    private final Handler handler = new Handler();

    private void updateOnlineState() {
        boolean online;
        // On API 23 and later, online means the active network has both the internet and the
        // validated capability; earlier versions only test isConnected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(activeNetwork);
            online = caps != null
                    && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            online = info != null && info.isConnected();
        }

        if (online) {
            // The dialog is requested before isOnline is set, because showRebootDialog returns
            // early when isOnline is already true; this makes it appear once per offline-to-online
            // change.
            showRebootDialog();
            isOnline = true;
        } else {
            isOnline = false;
        }
    }

    private Boolean isEmptyOrNull(String value) {
        // optString turns a JSON null into the text "null", so that text counts as missing, just
        // like an empty or absent value.
        return TextUtils.isEmpty(value) || "null".equals(value);
    }

    private void onUserSelected(ArrayList<UserInfo> userList, AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter shows, so the tapped row and the chosen
        // user always match.
        UserInfo info = userList.get(position);
        OfflineViewFragment fragment = OfflineViewFragment.newInstance(info.getUserId());

        FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();
        // The new fragment is added to the container on top of this one rather than replacing it.
        tr.add(R.id.container, fragment);
        tr.commit();
    }

    public static OfflineSelectUserFragment newInstance() {
        OfflineSelectUserFragment fragment = new OfflineSelectUserFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.btn_reboot)
    public void onClickReboot(){
        MainActivity.getInstance().finishAndRelaunch();
    }

    private void showRebootDialog() {
        if (isOnline) {
            return;
        }

        final ChoiceDialog dialog = ChoiceDialog.newInstance(
                getString(R.string.offline_to_online_msg),
                getString(R.string.reboot),
                getString(R.string.close)
        );
        // The dialog can also be dismissed with back or an outside tap, which leaves the app
        // running.
        dialog.setCancelable(true);

        ChoiceDialog.ChoiceListener listener = new ChoiceDialog.ChoiceListener() {
            @Override
            public void onNegative() {
                dialog.dismiss();
            }

            @Override
            public void onPositive() {
                MainActivity.getInstance().finishAndRelaunch();
            }
        };

        dialog.setListener(listener);
        showDialog(dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title.setText(R.string.offline_select_user_screen_title);
        btnClose.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        networkReceiver = new BroadcastReceiver() {
            private void refreshOnlineState() {
                updateOnlineState();
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast schedules its own check, so a burst of broadcasts produces one
                // check per broadcast, each 500 ms after its trigger.
                handler.postDelayed(() -> refreshOnlineState(), 500L);
            }
        };

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the attach context and unregistered in onDetach, which also drops a pending
        // check. The two calls must stay paired.
        context.registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offline_select_user, container, false);

        ButterKnife.bind(this, v);

        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction()
                    .remove(this)
                    .commit();
        }

        MainActivity activity = MainActivity.getInstance();
        activity.stopHelper();
        activity.releaseHelper();

        String jsonStr = PrefsUtil.getPreference("USER_ID_LIST", getContext());
        // With no stored JSON, no adapter is set and the layout's no-information messages stay as
        // they are.
        if(jsonStr != null && !jsonStr.isEmpty()) {

            ArrayList<UserInfo> userList = new ArrayList<>();
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray userListArr = jsonObj.optJSONArray("user_id_list");
                if (null != userListArr) {
                    for (int i = 0; i < userListArr.length(); i++) {
                        // An element that is not an object gives null here; the exception that
                        // follows ends parsing through the catch below, and no list is shown.
                        JSONObject userObj = userListArr.optJSONObject(i);
                        String id = userObj.optString("user_id");
                        String name = userObj.optString("name");
                        // Entries whose id or name is missing, empty or "null" are skipped; for
                        // example, {"user_id":"u1","name":""} is left out.
                        if (!(isEmptyOrNull(id)) && !(isEmptyOrNull(name))) {
                            userList.add(new UserInfo(id, name));
                        }
                    }
                    // The messages are replaced by the list only when at least one valid user
                    // remains.
                    if (1 <= userList.size()) {
                        noMedicalInfoMsg.setVisibility(View.GONE);
                        noMedicalInfoExplain.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                // On any parsing failure the view is returned with no adapter and no click
                // handler.
                e.printStackTrace();
                return v;
            }

            UserInfoAdapter adapter = new UserInfoAdapter( getActivity(), userList);
            listView.setAdapter(adapter);
            // The click handler captures userList, the same list the adapter shows, so the two
            // cannot drift apart.
            listView.setOnItemClickListener( (parent, view, position, id) ->
                    onUserSelected(userList, parent, view, position, id));
        }
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels every delayed check that has not run yet, so updateOnlineState cannot fire after
        // detach.
        handler.removeCallbacksAndMessages(null);
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * A static adapter that shows only each user's name in the platform's one-line row layout.
     */
    public static class UserInfoAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<UserInfo> users;

        public UserInfoAdapter(Context context, ArrayList<UserInfo> users) {
            this.context = context;
            this.users = users;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when none is offered for reuse; recycled rows just get
            // their text replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            UserInfo user = users.get(position);
            TextView textView = convertView.findViewById(android.R.id.text1);
            textView.setText(user.getName());

            return convertView;
        }
    }
}
