package com.calrevel.mobiledialer.ui.view.java.menucontent;

/**
 * The numbers (DIDs) the user has bought.
 */
public class PurchaseDid extends DidListFragment {

    @Override
    String owner() {
        return pref.getSignUpCredential().get("id");
    }
}
