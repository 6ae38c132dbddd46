package com.soldenor.mlplayer.phone;

import com.soldenor.mlplayer.BaseActivity;

/**
 * Shows the fragment held in CMGlobal.mDetailFragment. Placeholder until issue 4.
 */
public class DetailActivity extends BaseActivity {
}
