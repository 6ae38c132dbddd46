package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestBase;

import org.junit.Test;

public class SessionTest extends TestBase {
	private int mResult = Integer.MIN_VALUE;

	private int login(String user, String pwd) throws Exception {
		mResult = Integer.MIN_VALUE;
		new CMLogin(new IMCommon.IMLoginListener() {
			@Override
			public void OnLogin(int result, int hasNewVersion) {
				mResult = result;
			}
		}).Login("soldenor", user, pwd, "", false);
		waitFor(() -> mResult != Integer.MIN_VALUE);
		return mResult;
	}

	@Test
	public void loginStoresTheSession() throws Exception {
		assertEquals(0, login("alice", "alice123"));
		CMSettings set = CMSettings.GetInstance();
		assertEquals("alice", set.GetUserName());
		assertTrue(new CMGeneral().IsSidExist());
		assertEquals("alice@localhost", set.GetXMPPJid());
	}

	@Test
	public void wrongPasswordAndDisabledUserAreRefused() throws Exception {
		assertEquals(IMCommon.TResult.EUserOrPassError, login("alice", "nope"));
		assertEquals(IMCommon.TResult.EUserdisabled, login("carol", "carol123"));
		assertEquals("", CMSettings.GetInstance().GetSID());
	}

	@Test
	public void categoriesLoadThenComeFromCache() throws Exception {
		CMCategory cat = CMCategory.GetInstance();
		cat.SetListener(new IMCommon.IMUpdateDataListener() {
			public void OnUpdateDataProgress(int n) {
			}

			public void OnUpdateDataFinish(int result) {
				mResult = result;
			}
		});
		assertTrue(!cat.GetCacheData());
		cat.UpdateCategoryList();
		waitFor(() -> mResult != Integer.MIN_VALUE);
		assertEquals(0, mResult);
		assertEquals(10, cat.TopItemCount());
		assertEquals("course", cat.GetTopItem(1).GetType());
		assertEquals("11", cat.GetTopItem(1).GetChildItem(2).GetID());
		server.Stop();
		java.lang.reflect.Field f = CMCategory.class.getDeclaredField("gCMCategory");
		f.setAccessible(true);
		f.set(null, null);
		assertTrue(CMCategory.GetInstance().GetCacheData());
		assertEquals(10, CMCategory.GetInstance().TopItemCount());
	}
}
