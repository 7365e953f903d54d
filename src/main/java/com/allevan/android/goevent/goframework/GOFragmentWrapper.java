package com.allevan.android.goevent.goframework;

/**
 * A fragment hosted by a one-fragment activity, which forwards these events to it.
 */
public interface GOFragmentWrapper {

    Object getGoeventService(String name);

    void onFragmentActive();

    boolean onSearchRequested();

    /** @return true when the fragment consumed the back press. */
    boolean onBackPressed();
}
