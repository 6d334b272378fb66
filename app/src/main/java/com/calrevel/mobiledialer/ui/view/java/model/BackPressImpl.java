package com.calrevel.mobiledialer.ui.view.java.model;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class BackPressImpl implements OnBackPressListener {
    private Fragment parentFragment;

    public BackPressImpl(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Returns true when the back press was consumed here. Returns false so the caller handles it
     * when there is no parent or the child back stack is empty.
     */
    @Override
    public boolean onBackPressed() {
        System.out.println("parentFragment: " + parentFragment);
        if (parentFragment == null) return false;

        if ((parentFragment.getChildFragmentManager().getBackStackEntryCount() == 0) )
            return false;


        // The first child fragment must implement OnBackPressListener, or the cast throws.
        FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();
        // get the child Fragment
        OnBackPressListener childFragment = (OnBackPressListener) childFragmentManager.getFragments().get(0);
        // if child Fragment can handle the onBackPressed() do nothing
        if (!childFragment.onBackPressed()) { // child Fragment couldn't handle the onBackPressed(), so we handle it
            childFragmentManager.popBackStackImmediate();
        }
        return true;
    }
}
