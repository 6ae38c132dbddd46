package com.soldenor.mlplayer.phone;

/**
 * DetailActivity in landscape (the manifest fixes the orientation); the courseware fragments
 * check for this class to use their landscape layout.
 */
public class DetailLandActivity extends DetailActivity {
}
