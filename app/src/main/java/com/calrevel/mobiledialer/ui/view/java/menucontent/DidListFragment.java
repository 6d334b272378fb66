/*
 * Base for the DID list screens: onCreateView inflates the list and calls loadDids, which builds a
 * body with request(), adds the field list and posts it through postDid. A 200 reply's object
 * values become DIDList rows and formatted price lines, kept in didList and the adapter in the
 * same order, so a list position indexes didList. Subclasses choose the account through owner()
 * and reuse request and postDid for other actions.
 */
package com.calrevel.mobiledialer.ui.view.java.menucontent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calrevel.mobiledialer.CrashApplicationClass;
import com.calrevel.mobiledialer.MainActivity;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.helper.PrefManager;
import com.calrevel.mobiledialer.models.DIDList;
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam;
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A list of the numbers (DIDs) of one account, read with the "object" request: AvailableDid and
 * PurchaseDid.
 */
abstract class DidListFragment extends Fragment {

    private static final String TAG = "DidList";
    final APIReqParam param = new APIReqParam();
    /**
     * Reused across loads and cleared when a reply arrives, so each reply replaces the rows
     * instead of adding to them.
     */
    final ArrayList<DIDList> didList = new ArrayList<>();
    PrefManager pref;
    ListView list;
    private TextView empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootv = inflater.inflate(R.layout.did_list, container, false);
        list = rootv.findViewById(R.id.didlist);
        empty = rootv.findViewById(R.id.empty);
        // pref must be set before loadDids runs, since request() reads the credential from it and
        // PurchaseDid's owner() does too.
        pref = new PrefManager(getActivity());
        loadDids();
        return rootv;
    }

    /**
     * The account whose numbers are listed ("0": none, the numbers for sale).
     */
    abstract String owner();

    void loadDids() {
        Map<String, String> body = request(param.ACCOUNTID, owner());
        body.put(param.OBJECT_PARAMS, "id,number,country_id,connectcost,monthlycost,cost,setup,extensions");
        postDid(body, response -> {
            didList.clear();
            ArrayList<String> rows = new ArrayList<>();
            // Each reply value that is itself a JSON object is one DID; plain values such as the
            // response code and success text make optJSONObject return null and are skipped.
            Iterator<String> keys = response.keys();
            while (keys.hasNext()) {
                JSONObject row = response.optJSONObject(keys.next());
                if (row != null) {
                    // optString gives an empty string for a missing field, so a partial row still
                    // becomes a DIDList.
                    DIDList did = new DIDList(row.optString(param.COUNTRY_ID), row.optString(param.ADID_NUMBER),
                            row.optString(param.CONNECT_COST), row.optString(param.MONTHLY_COST), row.optString(param.COST),
                            row.optString(param.SETUP), row.optString(param.DIDID), row.optString(param.EXTENSIONS));
                    didList.add(did);
                    rows.add(getString(R.string.did_price, did.getNumber(), did.getSetup(), did.getMonthlycost()));
                }
            }
            list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
            // With no rows the reply's "success" says why ("No record found").
            empty.setText(response.optString(param.SUCCESS));
            // The message view appears only when no row was parsed, though its text is set on
            // every reply.
            empty.setVisibility(didList.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * The account's id and token, the "dids" object and a where clause {field: ["=", value]}.
     */
    Map<String, String> request(String field, String value) {
        HashMap<String, String> credential = pref.getSignUpCredential();
        Map<String, String> body = new HashMap<>();
        body.put(param.ID, credential.get("id"));
        body.put(param.TOKEN, credential.get("token"));
        body.put(param.OBJECT, "dids");
        // For field f and value "0" Gson writes {"f":["=","0"]}, a JSON string carried as one
        // value of the body.
        body.put(param.object_where_params, new Gson().toJson(Collections.singletonMap(field, Arrays.asList("=", value))));
        return body;
    }

    /**
     * Posts body to BASE_URL + "object"; a "200" reply goes to onOk. An error shows its "error"
     * text, and a 401 the inactive-account dialog whose OK logs out.
     */
    void postDid(Map<String, String> body, Response.Listener<JSONObject> onOk) {
        // The map becomes a flat JSON object, so the where clause arrives as a string, not as
        // nested JSON.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, URLCollection.obj.getBASE_URL() + "object",
                new JSONObject(body), response -> {
            // Replies with another response code, or arriving after the fragment is detached, are
            // dropped without a message; isAdded keeps getActivity and getString from running on a
            // detached fragment.
            if ("200".equals(response.optString(param.RESPONSECODE)) && isAdded()) {
                onOk.onResponse(response);
            }
        }, error -> {
            NetworkResponse networkResponse = error.networkResponse;
            // Errors with no network response, such as timeouts, show nothing.
            if (networkResponse != null && networkResponse.data != null && isAdded()) {
                String message = GlobalClass.getInstance().trimMessage(new String(networkResponse.data), "error");
                // The 401 test comes before the null check on message, so the dialog opens
                // whatever text was found.
                if (networkResponse.statusCode == 401) {
                    new MainActivity().showAlertDialog(message, getActivity());
                } else if (message != null) {
                    GlobalClass.getInstance().displayMessage(getActivity(), message);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", URLCollection.CONTENT_TYPE);
                headers.put("x-auth-token", URLCollection.XAUTH_TOKEN);
                return headers;
            }
        };
        CrashApplicationClass.Companion.currentInstance().addToRequestQueue(req, TAG);
    }
}
