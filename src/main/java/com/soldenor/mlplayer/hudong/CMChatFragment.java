package com.soldenor.mlplayer.hudong;

import com.soldenor.mlplayer.BaseFragment;

import java.util.List;

/**
 * The screen of one chat. Placeholder until issue 12.
 */
public class CMChatFragment extends BaseFragment implements CMChat.IMChatListener {
	@Override
	public void onMessageChanged(CMChat.MsgType msgType, List<CMMessage> msg) {
		throw new UnsupportedOperationException("issue 12");
	}

	@Override
	public void onChatLoaded() {
		throw new UnsupportedOperationException("issue 12");
	}
}
