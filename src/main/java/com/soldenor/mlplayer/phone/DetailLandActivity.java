package com.soldenor.mlplayer.phone;

/**
 * DetailActivity in landscape. Placeholder until issue 4.
 */
public class DetailLandActivity extends DetailActivity {
}
