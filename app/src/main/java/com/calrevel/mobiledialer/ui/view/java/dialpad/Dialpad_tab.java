/*
 * Runs the dialpad tab: key taps and the call bar edit the number field, and placeCall hands the
 * number to SipCaller. Each text change is saved through PrefManager and restored in onCreateView.
 * PrefManager also holds the last dialled number, which a call press on an empty field recalls,
 * and a call-pressed flag set when a call starts and cleared in onResume. The SipCaller is made
 * for each view and unbound in onDestroyView.
 */
package com.calrevel.mobiledialer.ui.view.java.dialpad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.helper.PrefManager;
import com.calrevel.mobiledialer.ui.view.java.model.BackPressImpl;
import com.calrevel.mobiledialer.ui.view.java.model.OnBackPressListener;
import com.calrevel.mobiledialer.utils.SipCaller;
import com.calrevel.mobiledialer.widgets.DialerCallBar;

/**
 * The dialpad tab of the home screen: the number is typed on the keys and called through the SIP
 * service. The digits typed are kept in PrefManager, so they outlive the page being rebuilt.
 */
public class Dialpad_tab extends Fragment implements OnBackPressListener, DialerCallBar.OnDialActionListener, View.OnClickListener {

    /**
     * The twelve keys share this fragment as click listener; onClick appends each button's label,
     * so the labels must be the characters to type.
     */
    private static final int[] KEYS = {R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5,
            R.id.digit6, R.id.digit7, R.id.digit8, R.id.digit9, R.id.digitStar, R.id.digitHash};

    EditText digits;
    PrefManager prefManager;
    GlobalClass globalClass;
    SipCaller sipCaller;


    @Override
    public boolean onBackPressed() {
        return new BackPressImpl(this).onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialpad, container, false);
        prefManager = new PrefManager(getActivity());
        globalClass = GlobalClass.getInstance();
        digits = (EditText) rootView.findViewById(R.id.digits);
        // Restored before the watcher is added, so setting the saved text does not trigger a save.
        String typed = prefManager.getKeyDigitsOnTextWatcher();
        if (typed != null) {
            digits.setText(typed);
        }
        digits.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves after every change, deletes and the clear after a call included, so an
                // emptied field is saved as an empty string.
                prefManager.setKeyDigitsOnTextWatcher(s.toString());
            }
        });
        for (int key : KEYS) {
            rootView.findViewById(key).setOnClickListener(this);
        }
        ((DialerCallBar) rootView.findViewById(R.id.dialerCallBar)).setOnDialActionListener(this);

        sipCaller = new SipCaller(getActivity());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared each time the tab resumes; placeCall sets it only when SipCaller reports the
        // call started.
        prefManager.setDialpadCallPressed(false);
    }

    @Override
    public void onDestroyView() {
        sipCaller.unbind();
        super.onDestroyView();
    }

    /**
     * A digit key: its label is the character it types.
     */
    @Override
    public void onClick(View key) {
        digits.append(((Button) key).getText());
    }

    @Override
    public void addPlus() {
        digits.append("+");
    }

    @Override
    public void deleteChar() {
        Editable text = digits.getText();
        if (text.length() > 0) {
            // Removes the last character; an empty field is left as it is.
            text.delete(text.length() - 1, text.length());
        }
    }

    @Override
    public void deleteAll() {
        digits.setText("");
    }

    @Override
    public void hideLayout() {
        globalClass.hideKeypad(getActivity());
    }

    @Override
    public void placeVideoCall() {

    }

    /**
     * Calls the number typed through the SIP service, one call at a time. With nothing typed, the
     * last number called is put back.
     */
    @Override
    public void placeCall() {
        String number = digits.getText().toString().trim();
        if (number.length() == 0) {
            // E.g. pressing call on an empty field after calling 5551234 fills the field with
            // 5551234, and a second press calls it.
            String last = prefManager.getKeyIsDialNo();
            if (last != null) {
                digits.setText(last);
            }
            return;
        }
        // Only a call SipCaller reports as started saves the number as last dialled and clears the
        // field; on false the typed number stays for another try.
        if (sipCaller.call(number)) {
            prefManager.setDialpadCallPressed(true);
            prefManager.setKeyIsDialNo(number);
            digits.setText("");
        }
    }
}
