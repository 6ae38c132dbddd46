package com.soldenor.mlplayer.phone;

import com.soldenor.mlplayer.BaseActivity;

/**
 * Opens the item of a push command. Placeholder until issue 15.
 */
public class TransitionActivity extends BaseActivity {
}
