/*
 * Defers loadData until the fragment's activity is created and the fragment is visible to the
 * user, whichever of these two events comes last.
 */
package com.brivolix.client.jiaoyun.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    private boolean activityCreated;

    private boolean userVisible;

    private void tryLoadData() {
        if (activityCreated && userVisible) {
            loadData();
            // Both flags are cleared after a load. A later load needs both events again: switching
            // the page away and back sets userVisible, but activityCreated stays false, so no
            // reload happens.
            activityCreated = false;
            userVisible = false;
        }
    }

    protected abstract void loadData();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activityCreated = true;

        tryLoadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The view is gone, so both flags are reset and a recreated view must see both events
        // again before loadData runs.
        activityCreated = false;
        userVisible = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            userVisible = true;
            tryLoadData();
        } else {
            userVisible = false;
        }
    }

}
