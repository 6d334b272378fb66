package com.calrevel.mobiledialer.ui.view.java.option;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.ui.prefs.PrefsLogic;
import com.calrevel.mobiledialer.ui.view.java.adapter.CustomHeaderAdapter;
import com.calrevel.mobiledialer.ui.view.java.model.BackPressImpl;
import com.calrevel.mobiledialer.ui.view.java.model.OnBackPressListener;

/**
 * The options tab of the home screen: the settings headers. A tapped header is loaded by a
 * PrefsLoadFragment of the header's type, in the pane under the list.
 */
public class MainPrefsFrag extends Fragment implements OnBackPressListener {

    /**
     * The type of each header, in the order of the preference_titles array.
     */
    private static final int[] TYPES = {PrefsLogic.TYPE_RATE_LIST, PrefsLogic.TYPE_RECORDING, PrefsLogic.TYPE_MEDIA};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_prefs, container, false);
        ListView headers = (ListView) rootView.findViewById(R.id.lvPrefHeaders);
        headers.setAdapter(new CustomHeaderAdapter(getActivity()));
        headers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                args.putInt(PrefsLogic.EXTRA_PREFERENCE_TYPE, TYPES[position]);
                PrefsLoadFragment prefs = new PrefsLoadFragment();
                prefs.setArguments(args);
                getActivity().getFragmentManager().beginTransaction().replace(R.id.prefsPane, prefs).commit();
            }
        });
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        return new BackPressImpl(this).onBackPressed();
    }
}
