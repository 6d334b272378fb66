/*
 * Lists the numbers for sale (owner "0") and lets the user buy one. A tap opens a confirm dialog,
 * and its buy button posts a purchase through the base class's postDid. A successful reply's
 * "success" text is shown as a toast, and the list is loaded again.
 */
package com.calrevel.mobiledialer.ui.view.java.menucontent;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.models.DIDList;
import com.calrevel.mobiledialer.ui.view.java.model.Boast;

import java.util.Map;

/**
 * The numbers (DIDs) the user may buy. A tap asks to buy the number; the purchase takes its setup
 * and first month off the balance.
 */
public class AvailableDid extends DidListFragment implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootv = super.onCreateView(inflater, container, savedInstanceState);
        // The base class creates the list in super.onCreateView, so the click listener can only be
        // set after that call.
        list.setOnItemClickListener(this);
        return rootv;
    }

    @Override
    String owner() {
        return "0";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes didList directly because loadDids adds each DID and its display row in
        // the same step, keeping both lists in the same order.
        DIDList did = didList.get(position);
        new AlertDialog.Builder(getActivity())
                .setTitle(did.getNumber())
                .setMessage(R.string.did_buy_message)
                .setPositiveButton(R.string.did_buy, (dialog, which) -> purchaseDid(did))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void purchaseDid(DIDList did) {
        Map<String, String> body = request(param.DIDID, did.getDidid());
        body.put(param.ACTION, "purchase");
        postDid(body, response -> {
            Boast.makeText(getActivity(), response.optString(param.SUCCESS), Toast.LENGTH_LONG).show();
            loadDids();
        });
    }
}
