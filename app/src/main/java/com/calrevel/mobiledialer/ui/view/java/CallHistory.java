/*
 * Keeps one list, historymodelList, which HistoryAdapter shows directly: loadHistory posts a
 * request for a page, showPage fills the list from the response, and dropLoadingRow removes the
 * placeholder row that scrolling adds while the next page loads. onCreateView must run first,
 * since it builds the views and adapter the other methods use; setUserVisibleHint checks the
 * adapter for that reason. The make-call receiver and SipCaller are created in onCreateView and
 * released in onDestroyView, so they live as long as the view does.
 */
package com.calrevel.mobiledialer.ui.view.java;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calrevel.mobiledialer.CrashApplicationClass;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.helper.PrefManager;
import com.calrevel.mobiledialer.ui.view.java.adapter.HistoryAdapter;
import com.calrevel.mobiledialer.ui.view.java.model.BackPressImpl;
import com.calrevel.mobiledialer.ui.view.java.model.Historymodel;
import com.calrevel.mobiledialer.ui.view.java.model.OnBackPressListener;
import com.calrevel.mobiledialer.ui.view.java.model.OnLoadMoreListener;
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection;
import com.calrevel.mobiledialer.utils.SipCaller;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The call history tab of the home screen: the account's call records, newest first, read a page
 * at a time with the "object" request on cdrs (as PaymentHistory_frag reads payments). The first
 * page is read again whenever the tab comes into view, so calls made meanwhile show. The call icon
 * of a row broadcasts its number, which is called here through the SIP service.
 */
public class CallHistory extends Fragment implements OnBackPressListener {

    private static final String TAG = "CallHistory";
    /**
     * Records asked for per request, used as the count half of "object_limit_params".
     */
    private static final int PAGE = 10;

    RecyclerView historyList;
    TextView empty;
    HistoryAdapter adapter;
    /**
     * The adapter holds this same list, so a change here shows only after a notify call on the
     * adapter.
     */
    List<Historymodel> historymodelList = new ArrayList<>();
    PrefManager pref;
    GlobalClass globalClass;
    SipCaller sipCaller;


    @Override
    public boolean onBackPressed() {
        return new BackPressImpl(this).onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.call_history, container, false);
        pref = new PrefManager(getActivity());
        globalClass = GlobalClass.getInstance();
        empty = (TextView) rootView.findViewById(R.id.empty);
        historyList = (RecyclerView) rootView.findViewById(R.id.listhistory);
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HistoryAdapter(historyList, historymodelList, getActivity(), true);
        historyList.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // posted: the list may not change inside its own scroll callback
                historyList.post(new Runnable() {
                    @Override
                    public void run() {
                        // the null entry is the loading row until the next page is in
                        historymodelList.add(null);
                        adapter.notifyItemInserted(historymodelList.size() - 1);
                        // The offset is the number of real rows: after a first page of 10, the
                        // null makes the size 11, so the offset is 10 and the request asks for
                        // "10,10", the next ten records.
                        loadHistory(historymodelList.size() - 1);
                    }
                });
            }
        });
        // The first page is read as soon as the view exists, without waiting for the tab to become
        // visible.
        loadHistory(0);

        sipCaller = new SipCaller(getActivity());
        // Only senders holding the app's permission reach the receiver; this registration is
        // undone in onDestroyView, so each view registers it exactly once.
        getActivity().registerReceiver(mMakeCallReceiver, new IntentFilter("com.calrevel.mobiledialer.phone.history.make_call"),
                "com.calrevel.mobiledialer.permission.APP_BROADCAST", null);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can come before onCreateView; with no adapter yet nothing loads, and
        // onCreateView reads page 0 itself.
        if (isVisibleToUser && adapter != null) {
            loadHistory(0);
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView and releases the SipCaller built there.
        getActivity().unregisterReceiver(mMakeCallReceiver);
        sipCaller.unbind();
        super.onDestroyView();
    }

    /**
     * Asks for PAGE records from offset on; the first page replaces the list, later ones are added.
     */
    void loadHistory(final int offset) {
        // Without a network no request is made and the message takes the place of the empty view's
        // text.
        if (!globalClass.isNetworkAvailable(getActivity())) {
            empty.setText(R.string.network_not_available);
            empty.setVisibility(View.VISIBLE);
            return;
        }
        // The saved credentials supply both the account "id" and the "token" the server checks.
        HashMap<String, String> consumer = pref.getSignUpCredential();
        // Gson writes this condition as {"accountid":["=","<id>"]}
        HashMap<String, List<String>> where = new HashMap<>();
        where.put("accountid", Arrays.asList("=", consumer.get("id")));
        JSONObject body = new JSONObject();
        try {
            body.put("id", consumer.get("id"));
            body.put("token", consumer.get("token"));
            body.put("object", "cdrs");
            body.put("object_params", "id,callstart,callednum,callerid,calltype,billseconds,notes,disposition,debit");
            // Written as "offset,count"; offset 0 gives "0,10".
            body.put("object_limit_params", offset + "," + PAGE);
            body.put("object_orderby_params", "callstart DESC");
            body.put("object_where_params", new Gson().toJson(where));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URLCollection.obj.getBASE_URL() + "object", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showPage(offset, response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the placeholder row goes too, so the list does not end in a
                        // loading row.
                        dropLoadingRow();
                        adapter.notifyDataSetChanged();
                        // Only a server reply with a body can carry a message; a timeout or lost
                        // connection has no networkResponse and shows nothing.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            String message = globalClass.trimMessage(new String(error.networkResponse.data), "error");
                            if (message != null) {
                                globalClass.displayMessage(getActivity(), message);
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", URLCollection.CONTENT_TYPE);
                headers.put("x-auth-token", URLCollection.XAUTH_TOKEN);
                return headers;
            }
        };
        // Queued under the fragment's TAG; the result comes back later on one of the listeners
        // above.
        CrashApplicationClass.Companion.currentInstance().addToRequestQueue(request, TAG);
    }

    /**
     * A "success" key is the server's message (no records): shown in the empty view on the first
     * page; past the first page it means the end, so no further page is asked for.
     */
    private void showPage(int offset, JSONObject response) {
        // The placeholder is removed first so new rows follow the last real row instead of the
        // loading row.
        dropLoadingRow();
        if (offset == 0) {
            // Offset 0 starts over, so a reload when the tab comes back replaces the rows instead
            // of adding them twice.
            historymodelList.clear();
        }
        try {
            // The empty view is set only when no rows are shown; with rows already listed it keeps
            // its state.
            if (response.has("success")) {
                if (historymodelList.isEmpty()) {
                    empty.setText(response.getString("success"));
                    empty.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                return;
            }
            // Each top-level value that is a JSONObject is one record; values of other types are
            // skipped, and rows keep the order of response.keys().
            Iterator<String> keys = response.keys();
            while (keys.hasNext()) {
                Object value = response.get(keys.next());
                if (value instanceof JSONObject) {
                    JSONObject row = (JSONObject) value;
                    // A missing field throws JSONException and ends the loop, keeping the rows
                    // already added from this page.
                    historymodelList.add(new Historymodel(row.getString("callstart"), row.getString("callednum"),
                            row.getString("callerid"), row.getString("calltype"), row.getString("billseconds"),
                            row.getString("notes"), row.getString("disposition"), row.getString("debit")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With rows in, the empty view is hidden, and setLoaded lets the adapter ask for the next
        // page when the end is scrolled to.
        empty.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        adapter.setLoaded();
    }

    private void dropLoadingRow() {
        // Only a trailing null is removed, so the call does nothing when no loading row is
        // present.
        if (!historymodelList.isEmpty() && historymodelList.get(historymodelList.size() - 1) == null) {
            historymodelList.remove(historymodelList.size() - 1);
        }
    }

    /**
     * Calls back the number of a history row through the SIP service, one call at a time.
     */
    private BroadcastReceiver mMakeCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "number" extra passes null on to the caller.
            sipCaller.call(intent.getStringExtra("number"));
        }
    };
}
