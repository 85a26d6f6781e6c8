package com.example.resale.interfaces;

/** What a fragment that holds the AR view provides to it. */
public interface ArchitectViewHolderInterface {

    /** Feeds the AR view with location fixes while the fragment is shown. */
    interface ILocationProvider {
        void onResume();

        void onPause();
    }
}
