package com.soldenor.mlplayer;

/**
 * The service and support page. Placeholder until issue 13.
 */
public class CMServiceAndSupportFragment extends BaseFragment {
}
