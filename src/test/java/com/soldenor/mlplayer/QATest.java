package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;

import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.CMQuestionDetail;
import com.soldenor.mlplayer.business.IMCommon;

import org.junit.Test;

public class QATest extends TestBase {
	private int mResult = Integer.MIN_VALUE;

	private IMCommon.IMUpdateDataListener mListener = new IMCommon.IMUpdateDataListener() {
		public void OnUpdateDataProgress(int n) {
		}

		public void OnUpdateDataFinish(int result) {
			mResult = result;
		}
	};

	private void login(String user, String pwd) throws Exception {
		new CMLogin(new IMCommon.IMLoginListener() {
			@Override
			public void OnLogin(int result, int hasNewVersion) {
				mResult = result;
			}
		}).Login("soldenor", user, pwd, "", false);
		waitFor(() -> mResult != Integer.MIN_VALUE);
	}

	private String ids(CMQAList l) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.size(); i++) {
			b.append(l.get(i).GetID()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void lists() throws Exception {
		login("alice", "alice123");
		CMQAList l = new CMQAList();
		l.SetListener(mListener, null, null);
		mResult = Integer.MIN_VALUE;
		l.GetNew();
		waitFor(() -> mResult != Integer.MIN_VALUE);
		assertEquals("qa4 qa3 qa2 qa1", ids(l));
		mResult = Integer.MIN_VALUE;
		l.GetHot();
		waitFor(() -> mResult != Integer.MIN_VALUE);
		assertEquals("qa4 qa1 qa2 qa3", ids(l));
		mResult = Integer.MIN_VALUE;
		l.GetMyQuestion();
		waitFor(() -> mResult != Integer.MIN_VALUE);
		assertEquals("qa3 qa1", ids(l));
		mResult = Integer.MIN_VALUE;
		l.GetByCategory("q1");
		waitFor(() -> mResult != Integer.MIN_VALUE);
		assertEquals("qa4 qa1", ids(l));
		mResult = Integer.MIN_VALUE;
		CMQuestionDetail d = new CMQuestionDetail(mListener, null, null);
		d.GetDetail("qa1");
		waitFor(() -> mResult != Integer.MIN_VALUE);
		assertEquals(0, mResult);
		assertEquals("a2", d.get(0).GetID());
		assertEquals(true, d.get(0).GetIsbest());
	}
}
