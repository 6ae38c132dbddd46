/*
 * Keeps one conversation, either a one-to-one chat or a group room, as an ORMLite row in the chats
 * table together with the live Smack objects used to talk in it. Callers get an instance through
 * the getOrCreateFromDB variants. They then call Load, so a background task opens the chat or
 * joins the room and fills mList with the newest page of stored messages. The Send methods store
 * each message first and hand it to a background send task. Incoming packets from either listener
 * are posted to a main-thread handler that stores them, merges them into mList by msgId and
 * notifies the IMChatListeners. Close or CloseWithReconnect release the Smack objects and reset
 * the loaded flag, and pageUp prepends older pages from the database.
 */
package com.soldenor.mlplayer.hudong;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.soldenor.mlplayer.business.CMFileInfo;
import com.soldenor.mlplayer.business.CMFileUpload;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.smack.Chat;
import com.soldenor.mlplayer.hudong.smack.ChatManager;
import com.soldenor.mlplayer.hudong.smack.MessageListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;

@DatabaseTable(tableName = "chats")
public class CMChat {
	/**
	 * Number of message rows getLastMessages fetches per query, both for the first load and for
	 * each pageUp.
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * Kind of change passed to onMessageChanged; this class raises Add itself, while Close
	 * forwards whatever kind its caller gives.
	 */
	public static enum MsgType{
		Add,
		Del,
		NotExist,
		BeLeave,
		Leave,
	}
	
	@DatabaseField(generatedId = true)		
	public int id;
	
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    public CMUser me; // 我
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    public CMUser to; // 对方
       
    /**
     * Time of the latest handled incoming message; LoadTask passes it to joinMultiUserChat when
     * entering a room and sets it to the current time if it is still null.
     */
    @DatabaseField(dataType = DataType.DATE_STRING)
    public Date lstMsgDate;
    
    /**
     * Stored messages of this chat; a newly created row is given an empty collection right away,
     * so Save, Clear and remove can dereference it.
     */
    @ForeignCollectionField(eager = false)
    public ForeignCollection<CMMessage> messages;
    
    @DatabaseField(canBeNull = true, defaultValue = "")
    public String preparedMsg;
    
    /**
     * Room password used by LoadTask when joining; the room-info variants of getOrCreateFromDB
     * store an empty string instead of null.
     */
    @DatabaseField(canBeNull = true, defaultValue = "")
    public String pwd;
    
    /**
     * When non-empty, Close leaves the room even if no message kind is given.
     */
    @DatabaseField(canBeNull = true, defaultValue = "")
    public String trainId;
    
    /**
     * Unread count; raised by incoming messages unless mNoCount is set.
     */
    @DatabaseField(canBeNull = false, defaultValue = "0")
    public int count; // 聊天消息未读个数

    private XmppConnection mConnection = XmppConnection.getInstance();

    /**
     * TotalMessageTask sends through mMUC when isGroupChat() and through mChat otherwise, so
     * LoadTask must have set the matching one before a send runs.
     */
    Chat mChat = null; // 普通聊天
    MultiUserChat mMUC = null; // 群组聊天
    
    /**
     * The copy-on-write set ignores duplicate registrations and lets a listener unregister while a
     * notification loop is iterating.
     */
    private final Set<IMChatListener> listeners = new CopyOnWriteArraySet<IMChatListener>();
    
    
    /**
     * Holds the most recently started LoadTask or TotalMessageTask; Load inspects it and Cancel
     * cancels it.
     */
    private AsyncTask<?,?,?> mTask = null;
    /**
     * In-memory messages shown to callers, oldest first; entries are matched and replaced by msgId
     * through getItemPosition.
     */
    List<CMMessage> mList = new ArrayList<CMMessage>();
    private boolean mRunning = false;
    /**
     * Set by a successful LoadTask and cleared by both Close methods; sendTotalMessage uses it to
     * decide whether to start loading first.
     */
    private boolean mLoaded = false;
    private boolean mNoCount = false; // 是否不计消息数
    
    
    public interface IMChatListener{
    	/**
    	 * The list may be mList itself after a load, a one-element list for a single message, or
    	 * null when sent from Close.
    	 */
    	void onMessageChanged(MsgType msgType, List<CMMessage> msg);
    	
    	void onChatLoaded();
    }
    
    public void addChatListener(IMChatListener listener){
    	// Null listeners are ignored.
    	if (listener != null){
    		listeners.add(listener);
    	}
    }
    
    public void removeChatListener(IMChatListener listener){
    	listeners.remove(listener);
    }
        
    /**
     * No-argument constructor so ORMLite can build objects for rows it reads.
     */
    CMChat(){
    	
    }
    
    public CMChat(CMUser userme, CMUser userto){
    	me = userme;
    	to = userto;
    }
    
    /**
     * Resolves both users by jid, the own jid coming from the connection, then returns the first
     * chats row for that to/me pair, inserting one when none exists. Returns null if any query
     * fails, so callers must check.
     */
    static CMChat getOrCreateFromDB(final String to){
        Dao<CMChat, Integer> dao;
    	CMChat chat = null;

    	try{
    		CMUser userto = CMUser.getOrCreateFromDB(to);
    		CMUser userme = CMUser.getOrCreateFromDB(XmppConnection.getInstance().getMe());
    		
			dao = XmppConnection.getInstance().getHelper().getChatDao();
	        QueryBuilder<CMChat, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("to_id", userto).and().eq("me_id", userme);
			PreparedQuery<CMChat> pq = queryBuilder.prepare();
			chat = dao.queryForFirst(pq);
			if (chat == null){
				chat = new CMChat(userme, userto);
				dao.create(chat);
				dao.assignEmptyForeignCollection(chat, "messages");
	    	}
			
    	} catch (SQLException e) {
			e.printStackTrace();
			chat = null;
		}
    	
    	return chat;
    }  
    
    /**
     * Same lookup as the jid variant, but the peer user is passed in, so only the own user is
     * resolved here.
     */
    static CMChat getOrCreateFromDB(CMUser to){
        Dao<CMChat, Integer> dao;
    	CMChat chat = null;

    	try{
    		CMUser userme = CMUser.getOrCreateFromDB(XmppConnection.getInstance().getMe());
    		
			dao = XmppConnection.getInstance().getHelper().getChatDao();
	        QueryBuilder<CMChat, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("to_id", to).and().eq("me_id", userme);
			PreparedQuery<CMChat> pq = queryBuilder.prepare();
			chat = dao.queryForFirst(pq);
			if (chat == null){
				chat = new CMChat(userme, to);
				dao.create(chat);
				dao.assignEmptyForeignCollection(chat, "messages");
	    	}
			
    	} catch (SQLException e) {
			e.printStackTrace();
			chat = null;
		}
    	
    	return chat;
    }  
    
    /**
     * Opens the chat row for a room, overwrites the peer's id and name and the stored password
     * with the room info, and saves both rows. A failed update is only logged; the chat is still
     * returned with the new values in memory.
     */
    static CMChat getOrCreateFromDB(RoomInfoWrap roominfo){
    	CMChat chat = getOrCreateFromDB(roominfo.getRoom());
    	if (chat != null){
    		chat.to.id = roominfo.getRoomID();
    		chat.to.name = roominfo.getRoomName();
    		
    		chat.pwd = roominfo.getPassword() == null ? "" : roominfo.getPassword();
    		
    		try{
    			Dao<CMUser, String> daoUser = XmppConnection.getInstance().getHelper().getUserDao();
    			daoUser.update(chat.to);
    			
    			Dao<CMChat, Integer> dao = XmppConnection.getInstance().getHelper().getChatDao();
    			dao.update(chat);
    		} catch (SQLException e) {
				e.printStackTrace();
			}
    	}
    	
    	return chat;
    }
    
    /**
     * Same as the room-info variant with the values passed separately; a null password is stored
     * as an empty string.
     */
    static CMChat getOrCreateFromDB(String jid, String id, String name, String pwd){
    	CMChat chat = getOrCreateFromDB(jid);
    	if (chat != null){
    		chat.to.id = id;
    		chat.to.name = name;
    		
    		chat.pwd = pwd == null ? "" : pwd;
    		
    		try{
    			Dao<CMUser, String> daoUser = XmppConnection.getInstance().getHelper().getUserDao();
    			daoUser.update(chat.to);
    			
    			Dao<CMChat, Integer> dao = XmppConnection.getInstance().getHelper().getChatDao();
    			dao.update(chat);
    		} catch (SQLException e) {
				e.printStackTrace();
			}
    	}
    	
    	return chat;
    }
    
    /**
     * Two chats are equal when both their me and to users are equal; otherwise, and for other
     * types, the result falls back to object identity.
     */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof CMChat))
        {
        	return super.equals(o);
        }
        else
        {
        	CMChat c = (CMChat)o;
        	if (me.equals(c.me) && to.equals(c.to)){
        		return true;
        	}
        	
        	return super.equals(o);
        }
    }
    
    /**
     * Setting mNoCount clears the unread count and saves it. While it is set, incoming messages
     * don't raise the count.
     */
    public void setNoCount(boolean noCount){
    	mNoCount = noCount;
    	if (noCount){
    		count = 0;
    	}
    	// The row is saved for both settings, so turning counting back on also writes it.
    	Save(false);
    }
    
    /**
     * Loads a chat by primary key; null when the id is not found or the query fails.
     */
    static CMChat getFromDB(int id){    	
        Dao<CMChat, Integer> dao;
    	CMChat chat = null;
    	try {
    		dao = XmppConnection.getInstance().getHelper().getChatDao();	
			chat = dao.queryForId(id); 
		} catch (SQLException e) {

			e.printStackTrace();
		}
    	
    	return chat;
    }  
    
    
    /**
     * Wraps an existing Smack chat in the stored row for its participant and registers
     * mMessageListener on it, so its messages reach mHandler.
     */
    static CMChat createFromDB(Chat chat){
    	CMChat newchat = CMChat.getOrCreateFromDB(chat.getParticipant());
    	newchat.mChat = chat;
    	newchat.mChat.addMessageListener(newchat.mMessageListener);

    	return newchat;
    }
    
    /**
     * 若为群聊 退群堂
     */
    public void Close(MsgType msgType){
    	if (mChat != null){
    		mChat.close();
    		mChat = null;
    	}
    	
    	if (mMUC != null){
    		// Because && binds tighter than ||, a non-null msgType alone is enough to leave; with
    		// a null msgType and an empty trainId, mMUC stays joined and set.
    		if (msgType != null || trainId != null && trainId.length() > 0){
    			try {
    				 mMUC.leave();
    				 mMUC.removeMessageListener(mPacketListener);

    				 // Only CMChatFragment listeners are told, with the given kind and a null
    				 // list, before every listener is dropped below.
    				 for (IMChatListener listener : listeners) {
    					if (listener instanceof CMChatFragment){
    						listener.onMessageChanged(msgType, null);
    					}
		    		 }  	
			            
    			 } catch (SmackException.NotConnectedException e) {
    				 e.printStackTrace();
    			 } 	
    			 // Cleared even when leaving failed because the connection was down.
    			 mMUC = null;
    		}
    	}
    	
    	// Since every listener is removed, a caller must register again after reopening the chat.
    	listeners.clear();
    	mLoaded = false;
    	mRunning = false;
    }
    
    /**
     * 异常后 暂时退出聊天室
     */
    public void CloseWithReconnect(boolean leave){
    	if (mChat != null){
    		mChat.close();
    		mChat = null;
    	}
    	
    	// The room is left only when leave is true; otherwise mMUC stays set.
    	if (mMUC != null && leave){
			try {
				 mMUC.leave();
				 mMUC.removeMessageListener(mPacketListener);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			} 	
			 
			mMUC = null;
    	}
    	
    	// Unlike Close, listeners are kept, and clearing mLoaded lets the next Load or send start
    	// a new LoadTask.
    	mLoaded = false;
    	mRunning = false;
    }
    
    /**
     * Starts a LoadTask unless the chat is already loaded or a LoadTask held in mTask is still
     * running; returns whether one was started.
     */
    public boolean Load(){
    	boolean trigger = false;
    	
    	if (mLoaded == false && (mTask == null || !(mTask instanceof LoadTask) || !mTask.getStatus().equals(AsyncTask.Status.RUNNING))){
    		trigger = true;
    		mTask = new LoadTask().execute((Void)null);
    	}

    	return trigger;
    }
    
    
    public boolean isLoaded(){
    	return mLoaded;
    }
    
	/**
	 * Writes this row; with all set, also writes back each message in the messages collection.
	 */
	public void Save(boolean all){
		try{
			Dao<CMChat, Integer> dao = XmppConnection.getInstance().getHelper().getChatDao();
			dao.update(this);
			
			if (all){
				messages.updateAll();
			}
		}
		catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The chat kind comes from the peer user's type: 1 is a room, 2 is admin messages, any other
	 * value is one-to-one.
	 */
	public boolean isGroupChat(){
		return to.type == 1;
	}
	
	public boolean isAdminChat(){
		return to.type == 2;
	}
    
    /**
     * Stores the text with state 1 and appends it to mList before sending, so it shows at once;
     * later results replace that entry by msgId. Returns true whatever the send outcome.
     */
    public boolean SendTextMessage(String msg){
    	Message message = new Message(to.jid, isGroupChat() ? Message.Type.groupchat : Message.Type.chat);
    	message.setBody(msg);
    	// me travels as a packet extension, so the sender's user data goes with the body.
    	message.addExtension(me);
    	message.setFrom(me.jid);
    	
    	List<Message> list = new ArrayList<Message>();
    	list.add(message);
    	
    	CMMessage cmMsg = CMMessage.createToDBWith(message, 1);
    	mList.add(cmMsg);
    	
    	sendTotalMessage(list);
    	return true;
    }
    
    public boolean SendShareMessage(Bundle bundle){
    	List<Message> list = new ArrayList<Message>();
		Message message = new Message(to.jid, isGroupChat() ? Message.Type.groupchat : Message.Type.chat);
		Collection<PacketExtension> collection = new ArrayList<PacketExtension>();
		ShareCourse shareC = null;
		ShareQuestion shareQ = null;
		// A course share is built when sid is non-empty or no questionid is given. For example,
		// sid "" with questionid "q7" gives a question share, and both null give a course share.
		if ((bundle.getString("sid") != null && !bundle.getString("sid").equals("")) || bundle.getString("questionid") == null) {
			shareC = new ShareCourse(bundle.getString("flag"), bundle.getString("title"), bundle.getString("desc"), bundle.getString("image"),
			bundle.getInt("model"), bundle.getString("sid"));
		} else {
			shareQ = new ShareQuestion(bundle.getString("name"), bundle.getString("question"), bundle.getString("questionid"), bundle.getString("qaimage"));
		}
		collection.add(me);
		collection.add(shareC == null ? shareQ : shareC);
		message.addExtensions(collection);
		message.setFrom(me.jid);
		list.add(message);
		
		CMMessage cmMsg = CMMessage.createToDBWith(message, 1);
		mList.add(cmMsg);
		
		// A non-empty content string goes out as a second plain text message in the same batch,
		// after the share.
		if (bundle.getString("content") != null && !bundle.getString("content").equalsIgnoreCase("")){
			Message temp = new Message(to.jid, isGroupChat() ? Message.Type.groupchat : Message.Type.chat);
	    	temp.setBody(bundle.getString("content"));
	    	temp.setFrom(me.jid);
	    	cmMsg = CMMessage.createToDBWith(temp, 1);
	    	mList.add(cmMsg);
	    	list.add(temp);
		}
		
		sendTotalMessage(list);
    	return true;
    }
    
    
    public boolean SendPicMessage(int nType,String sImageUrl)
    {
    	if(sImageUrl==null)
    		return false;
    	
    	String sUrl="file://" + sImageUrl;
    	
    	Message message = new Message(to.jid, isGroupChat() ? Message.Type.groupchat : Message.Type.chat);
    	Collection<PacketExtension> collection = new ArrayList<PacketExtension>();
    	SendPhoto pvPhoto = new SendPhoto(sUrl, sUrl, 1);
    	
    	collection.add(me);
    	collection.add(pvPhoto);
    	message.addExtensions(collection);
    	message.setFrom(me.jid);
    	
		CMMessage cmMsg = CMMessage.createToDBWith(message, 1);
		mList.add(cmMsg);
    	
    	CMFileInfo pvFileInfo = new CMFileInfo();
    	pvFileInfo.UpLoadMessageWithPicture(sImageUrl);
    	CMFileUpload pvFileUPload = CMFileUpload.GetInstance();
    	MyImSimpleResultListener listener = new MyImSimpleResultListener();
    	listener.msg = message;
    	listener.pvPhoto = pvPhoto;
    	
    	pvFileInfo.SetListener(listener);
    	pvFileUPload.Append(pvFileInfo);
    	
    	return true;
    }
    
    /**
     * Upload callback for a picture message. On success it swaps the local photo extension for one
     * holding the uploaded urls, sends the same Message and deletes the local file. On failure it
     * records the message with state 0 and notifies listeners itself, since no send task runs.
     */
    class MyImSimpleResultListener implements IMCommon.IMSimpleResultListener{
        public Message msg = null;
        public SendPhoto pvPhoto = null;
        
		@Override
		public void OnRequestFinish(int Result) {
			if(Result==IMCommon.TResult.ESuccess)
			{
				// strip the "file://" prefix to get the local path
				String sImageUrl=pvPhoto.url.substring(7);
				msg.removeExtension(pvPhoto);

				Collection<PacketExtension> collection = new ArrayList<PacketExtension>();
				SendPhoto pvPhotoN = new SendPhoto(CMFileUpload.GetInstance().GetUrl(),CMFileUpload.GetInstance().GetThumb_url(), 1);
				
				collection.add(me);
				collection.add(pvPhotoN);
				msg.addExtensions(collection);

				CMMessage cmMsg = CMMessage.createToDBWith(msg, 1);
		    	List<Message> list = new ArrayList<Message>();
		    	list.add(msg);
		    	

	    		// The Message keeps its packet ID, so this finds the entry added by SendPicMessage
	    		// or resendMessage and replaces it instead of adding a second one.
	    		int nIndex = getItemPosition(cmMsg);
	    		if(nIndex==-1)
	    		{
	    			mList.add(cmMsg);
	    		}
	    		else
	    		{
	    			mList.set(nIndex, cmMsg);
	    		}
		    	
		    	sendTotalMessage(list);
		    	
		    	File file = new File(sImageUrl);
	    		if (file.exists()){
	    			file.delete();
	    		}	
			}
			else 
			{
				CMMessage cmMsg = CMMessage.createToDBWith(msg, 0);
				
				int nIndex = getItemPosition(cmMsg);
				
				if(nIndex==-1)
				{
					mList.add(cmMsg);
				}
				else
				{
					mList.set(nIndex, cmMsg);
				}

	           for (IMChatListener listener : listeners) {
	                listener.onMessageChanged(MsgType.Add, Arrays.asList(cmMsg));				
	            }   
				
			}
		}
    }
    
    /**
     * 更新me对象
     */
    public void updateMe(){
    	// Replaces me with the cached user of the same jid, so later messages carry current user
    	// data; keeps the old object when the cache has none.
    	CMUser user = CMUserList.getInstance().getItem(me.jid);
    	if (user != null){
    		me = user;
    	}
    }
    
    /**
     * Rebuilds a Message from a stored one, checking its kind in the order course share, question
     * share, picture, plain text. It reuses the old msgId as packet ID, so each list update below
     * replaces the existing entry.
     */
    public boolean resendMessage(CMMessage cmMsg){   
    	List<Message> list = new ArrayList<Message>();

    	if (cmMsg.share != null){ // 分享
    		Message message = new Message(to.jid, isGroupChat() ? Message.Type.groupchat : Message.Type.chat);
    		Collection<PacketExtension> collection = new ArrayList<PacketExtension>();
    		ShareCourse shareC = new ShareCourse(cmMsg.share.flag, cmMsg.share.title, cmMsg.share.desc, cmMsg.share.image, cmMsg.share.model, cmMsg.share.sid);
    		
    		collection.add(me);
    		collection.add(shareC);
    		message.addExtensions(collection);
    		message.setFrom(me.jid);
    		message.setPacketID(cmMsg.msgId);
    		list.add(message);
    		
    		cmMsg = CMMessage.createToDBWith(message, 1);
    	}
    	else if (cmMsg.shareQA != null){ // 提问
    		Message message = new Message(to.jid, isGroupChat() ? Message.Type.groupchat : Message.Type.chat);
    		Collection<PacketExtension> collection = new ArrayList<PacketExtension>();
    		ShareQuestion shareQ = new ShareQuestion(cmMsg.shareQA.questioner, cmMsg.shareQA.question,
    				cmMsg.shareQA.qaid, cmMsg.shareQA.qaimage);
    		
    		collection.add(me);
    		collection.add(shareQ);
    		message.addExtensions(collection);
    		message.setFrom(me.jid);
    		message.setPacketID(cmMsg.msgId);
    		list.add(message);
    		
    		cmMsg = CMMessage.createToDBWith(message, 1);
    	}
    	else if (cmMsg.send != null){ // 图片	
    		Message message = new Message(to.jid, isGroupChat() ? Message.Type.groupchat : Message.Type.chat);
    		Collection<PacketExtension> collection = new ArrayList<PacketExtension>();
    		SendPhoto pvPhoto = new SendPhoto(cmMsg.send.url, cmMsg.send.thumbUrl, cmMsg.send.vertical);
    		
    		collection.add(me);
    		collection.add(pvPhoto);
    		message.addExtensions(collection);
    		message.setFrom(me.jid);
    		message.setPacketID(cmMsg.msgId);
    		list.add(message);
    		
    		cmMsg = CMMessage.createToDBWith(message, 1);
    		if(cmMsg.send.url.contains("file://"))
    		{
    	    	CMFileInfo pvFileInfo = new CMFileInfo();
    	    	
    	    	String sImageUrl=cmMsg.send.url.replaceFirst("file://", "");
    	    	File file = new File(sImageUrl);
        		// If the local file is gone, the message is dropped from mList and the collection
        		// and false is returned.
        		if (!file.exists()){	
        			mList.remove(cmMsg);
        			messages.remove(cmMsg);
        			
        			return false;
        		}    	    	
    	    	pvFileInfo.UpLoadMessageWithPicture(sImageUrl);
    	    	CMFileUpload pvFileUPload = CMFileUpload.GetInstance();
    	    	MyImSimpleResultListener listener = new MyImSimpleResultListener();
    	    	listener.msg = message;
    	    	listener.pvPhoto = pvPhoto;
    	    	pvFileInfo.SetListener(listener);
    	    	pvFileUPload.Append(pvFileInfo);

				int nIndex=getItemPosition(cmMsg);
				if(nIndex==-1)
				{
					mList.add(cmMsg);
				}
				else
				{
					mList.set(nIndex, cmMsg);
				}
			    // Returns without sendTotalMessage; the upload listener sends once the upload
			    // succeeds.
			    return true;
				
    		}
    	}
    	else{ // 普通消息
    		Message message = new Message(to.jid, isGroupChat() ? Message.Type.groupchat : Message.Type.chat);    		
    		message.setBody(cmMsg.body);
    		message.addExtension(me);
    		message.setFrom(me.jid);
    		message.setPacketID(cmMsg.msgId);
    		list.add(message);
    		
    		cmMsg = CMMessage.createToDBWith(message, 1);
    	}
    	
		int nIndex=getItemPosition(cmMsg);
		if(nIndex==-1)
		{
			mList.add(cmMsg);
		}
		else
		{
			mList.set(nIndex, cmMsg);
		}
		
    	sendTotalMessage(list);
    	return true;
    }

    
    /**
     * Starts loading first when needed. On AsyncTask's default serial executor, the LoadTask's
     * background work finishes before this send's begins, so mChat or mMUC is set by then. mTask
     * is then overwritten by the send task.
     */
    public void sendTotalMessage(List<Message> list){
    	if (!mLoaded){
    		Load();
    	}
    	
		
	    mTask =  new TotalMessageTask().execute(list);
	    
	    
    }

    class TotalMessageTask extends AsyncTask<List<Message>, Void, List<Message> >{
    	int  error = 0;

		@Override
		protected List<Message> doInBackground(List<Message>... params) {
			List<Message> list = params[0];
			
	        try {
	        	// The first exception stops the loop and marks the whole batch failed, so messages
	        	// sent before it are also recorded with state 0 below.
	        	for (Message msg : list){
		            if (isGroupChat()) {
		            	mMUC.sendMessage(msg);
		            } else {
		            	mChat.sendMessage(msg);
		            }
	        	}
	        	error = 0;		
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	error = -1;
	        }
			
			return list;
		}
    	
		@Override
	    protected void onPostExecute(List<Message> result){
			
	    	if(error==0)
	    	{
	    		// Group chats are not updated here; the room's copy of each message returns
	    		// through mPacketListener, and mHandler replaces the entry by msgId.
	    		if(!isGroupChat())
	    		{
	    			List<CMMessage> addlst = new ArrayList<CMMessage>();
	    			for (Message msg : result){
	    				CMMessage cmmsg = CMMessage.createToDBWith(msg,2);
	    				addlst.add(cmmsg);
	    				int nIndex=getItemPosition(cmmsg);
	    				if(nIndex==-1)
	    				{
	    					mList.add(cmmsg);
	    				}
	    				else
	    				{
	    					mList.set(nIndex, cmmsg);
	    				}
	    			}
	    			if(addlst.size()>0)
	    			{
	    	            for (IMChatListener listener : listeners) {
	    	                listener.onMessageChanged(MsgType.Add, addlst);				
	    	            }   	        
	    			}
	    		}
	    	}
	    	else
	    	{
	    		
				// The failure path applies to both chat kinds: each message is stored with state
				// 0, updated in mList and reported.
				List<CMMessage> addlst = new ArrayList<CMMessage>();
				for (Message msg : result){
					CMMessage cmmsg = CMMessage.createToDBWith(msg,0);
					addlst.add(cmmsg);
					int nIndex=getItemPosition(cmmsg);
					if(nIndex==-1)
					{
						mList.add(cmmsg);
					}
					else
					{
						mList.set(nIndex, cmmsg);
					}
				}
				if(addlst.size()>0)
				{
		            for (IMChatListener listener : listeners) {
		                listener.onMessageChanged(MsgType.Add, addlst);				
		            }     				
				}

	    	
	    	}
			super.onPostExecute(result);
	    }
    }
    
    public int GetItemCount() {
		return mList.size();
		
	}
    
    /**
     * Throws for an index outside 0 to GetItemCount() minus 1.
     */
    public CMMessage GetItem(int nIndex) {
    	return mList.get(nIndex);
	}
    
    public void Clear(){
    	 messages.clear();
    	 mList.clear();
    }
    
    /**
     * Deletes the row by id, then drops the item from the collection and from mList; if the delete
     * fails, nothing is removed from memory.
     */
    public void remove(CMMessage item){
    	 try {
    		 Dao<CMMessage, Integer> dao = XmppConnection.getInstance().getHelper().getMsgDao();
    		 dao.deleteById(item.id);
			 messages.remove(item);
			 mList.remove(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
	public boolean IsEnd() {
		return true;
	}

	public boolean RequestMore() {
		return false;
	}
	
	public boolean IsRunning() {
		return mRunning;
	}
	
	/**
	 * Cancels whatever task mTask holds last, which may be a send rather than a load.
	 */
	public void Cancel() {
		if (mTask != null && mTask.isCancelled() == false){
			mTask.cancel(true);
		}
	}
	
	/**
	 * Linear search returning the first index whose msgId equals the item's, or -1 when none does.
	 */
	public int getItemPosition(CMMessage item){
		
		int nCount=mList.size();

		
		for(int nIndex=0;nIndex<nCount;nIndex++)
		{

			CMMessage pvMessage=mList.get(nIndex);
			if(pvMessage.msgId.equals(item.msgId))
			{
				return nIndex;
			}
		}
		return -1;
	}

    
    /**
     * Room packets arrive on a Smack thread; each is posted to mHandler, so storing, list changes
     * and listener calls run on the main thread.
     */
    PacketListener mPacketListener = new PacketListener() { 
		@Override
		public void processPacket(Packet pkt)
				throws SmackException.NotConnectedException {
			
			String sFrom = StringUtils.parseResource(pkt.getFrom());
			if(!sFrom.equalsIgnoreCase(XmppConnection.getInstance().getMe()))
			{
				
			}
    		// Every packet goes to the handler, the user's own included, where an own message
    		// replaces its pending entry by msgId.
    		android.os.Message mm = mHandler.obtainMessage(MSG_ADD, pkt);		                        
    		mHandler.sendMessage(mm);
			
		}  
    };
    
    /**
     * One-to-one messages take the same route through mHandler as room packets.
     */
    MessageListener mMessageListener = new MessageListener() {
		@Override
		public void processMessage(Chat chat, Message message) {
			android.os.Message m = mHandler.obtainMessage(MSG_ADD, message);		                        
            mHandler.sendMessage(m);	
		}
    };
    
    
    /**
     * Opens the chat in the background, then loads stored messages and notifies listeners on the
     * main thread.
     */
    class LoadTask extends AsyncTask<Void, Void, Boolean>{
    	

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean ret = false;
			
			if (isGroupChat()){
				 if (lstMsgDate == null) {
                     lstMsgDate = new Date();
				 }
				 mMUC = mConnection.joinMultiUserChat(me.jid, to.jid, pwd, lstMsgDate);
	            
	             if (mMUC == null) {
	            	 ret = false;
	             }
	             else{	           
	            	 mMUC.addMessageListener(mPacketListener);
	                     
		             ret = true;
	             }
			}
			else{
				// A one-to-one chat needs a live connection; the new chat routes incoming messages
				// to mMessageListener.
				XMPPConnection connection = mConnection.getConnection();
	            if (connection != null) {
	                ChatManager chatManager = ChatManager.getInstanceFor(connection);
	                mChat = chatManager.createChat(to.jid, mMessageListener);
	                ret = mChat != null;
	            } else {
	            	ret = false;
	            }
			}
			
			
			return ret;
		}
    	
		@Override
	    protected void onPostExecute(final Boolean success){
	    	if (success)
	    	{
	    		mLoaded = true;
	   
	    		if (messages != null && mList != null){
	    			mList.clear();
	    			// Loads only the newest PAGE_SIZE rows; pageUp fetches older ones.
	    			mList.addAll(0, getLastMessages(0));
	    			
		    		// Entries still at state 1 from an unfinished send are shown as 0; only the
		    		// in-memory objects change, and the rows are not saved here.
		    		for(CMMessage msg : mList){
		    			if (msg.isSend == 1){
		    				msg.isSend = 0;
		    			}
		    		}
		    		
		            // Listeners receive mList itself, not a copy.
		            for (IMChatListener listener : listeners) {
		                listener.onMessageChanged(MsgType.Add, mList);				
		            }    
		            
	    		}
	    		
	            for (IMChatListener listener : listeners) {
	                listener.onChatLoaded();				
	            } 
            
	    	}else {
	    		
	    		
	    		// On failure mLoaded stays false so a later Load retries, and mList gets every
	    		// stored message rather than one page; only onChatLoaded is raised.
	    		if (messages != null && mList != null){
		    		mList.clear();
		    		mList.addAll(messages);
		    		
		    		for(CMMessage msg : mList){
		    			if (msg.isSend == 1){
		    				msg.isSend = 0;
		    			}
		    		}
	    		}
	    		
	            for (IMChatListener listener : listeners) {
	                listener.onChatLoaded();				
	            } 
	    	}
	    }
    }
    
    private static final int MSG_ADD = 3;
	/**
	 * Bound to the main looper so list changes and listener calls happen on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override  
        public void handleMessage(android.os.Message msg) {  
			CMMessage cmmsg;
	        switch (msg.what) {		          
	            case MSG_ADD: 
	            	// Each incoming message is stored with state 2; a null result is ignored.
	            	cmmsg = CMMessage.createToDBWith((Message)msg.obj, 2);
	            	
	            	if (cmmsg != null){
	            		
	            		// Remembered so the next room join passes the latest received time.
	            		lstMsgDate = cmmsg.timestamp;	            		
	            		// Admin messages are appended without a msgId check, passed to
	            		// CMAdminMessageList and counted unless mNoCount is set.
	            		if (isAdminChat()){
	            			mList.add(cmmsg);
	            			CMAdminMessageList.callbackAdminMsg(cmmsg.admin);
	            			if (!mNoCount){
	            				count++;
	            				Save(false);
	            			}
	            		}
	            		else {
	                    	// A msgId already in mList, such as an own room message echoed back,
	                    	// replaces that entry and is not counted. For example, sending X adds
	                    	// X with state 1, and the echo of X is set in its place with count
	                    	// unchanged.
	                    	int nIndex=getItemPosition(cmmsg);
	    	        		if(nIndex==-1)
	    	        		{
		                		mList.add(cmmsg);
		                		
		                		if (!mNoCount) {
		                			count++;
		                			Save(false);
		                		}
		                		
	    	        		}
	    	        		else
	    	        		{
	    	        			mList.set(nIndex, cmmsg);
	    	        		} 
	            		}
	            		
	        			// Group chats are handed to CMChatList on each message handled.
	        			if (isGroupChat()){
	        				CMChatList.getInstance().add(CMChat.this);
	        			}
	            		
	                    for (IMChatListener listener : listeners) {
	                        listener.onMessageChanged(MsgType.Add, Arrays.asList(cmmsg));				
	                    }   		            		
	            	}

	                break;
	        }
		}	
	};
	
	private PageUpAsyT mPageUpAsy = null;
	
	private IMPageUpListener mPageUpListener = null;
	
	private boolean isPageuping = false;
	
	/**
	 * Returns up to PAGE_SIZE messages of this chat with ids below the given one, or the newest
	 * ones when the id is 0 or less, ordered oldest first; null on a query error. With ids 1 to
	 * 50, id 0 gives 31 to 50, id 31 gives 11 to 30 and id 11 gives 1 to 10.
	 */
	private List<CMMessage> getLastMessages(int id){
        Dao<CMMessage, Integer> dao;
       
        QueryBuilder<CMMessage, Integer> queryBuilder;
        PreparedQuery<CMMessage> pq;
         
        try {
			dao = XmppConnection.getInstance().getHelper().getMsgDao();
	        queryBuilder = dao.queryBuilder();
	        // Descending order with the limit picks the newest rows; the reverse below restores
	        // ascending order.
	        queryBuilder.limit(PAGE_SIZE).orderBy("id", false);
	        if (id > 0){
	    		queryBuilder.where().eq("chat_id", CMChat.this).and().lt("id", id);
	        }
	        else{
	    		queryBuilder.where().eq("chat_id", CMChat.this);
	        }
	        
	        pq = queryBuilder.prepare();
	        
	        List<CMMessage> list = dao.query(pq);
	        Collections.reverse(list);
	        return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return null;
	}
	
	/**
	 * Allows one page-up at a time; returns false while one is still running.
	 */
	public boolean pageUp(){
		boolean ret;
        if (mPageUpAsy == null || !mPageUpAsy.getStatus().equals(AsyncTask.Status.RUNNING)){
        	mPageUpAsy = new PageUpAsyT();
        	mPageUpAsy.execute();
            ret = true;
        }
        else{
        	ret = false;
        }
        
        return ret;
	}
	
	private class PageUpAsyT extends AsyncTask<Void, Void, List<CMMessage>>{
		
		@Override
		protected List<CMMessage> doInBackground(Void... params) {
			int id = 0;
			// The oldest shown message's id bounds the query; with mList empty, this fetches the
			// newest page again.
			if (mList.size() > 0){
				id = mList.get(0).id;
			}
			
	        return getLastMessages(id);
		}
		@Override
	    protected void onPostExecute(List<CMMessage> result){
			super.onPostExecute(result);
			
			// Reported to the listener: the number of rows prepended, 0 when no older messages
			// remain, and -1 when the query failed.
			int eResult;
			if(result==null)
			{
				eResult=-1;
			}
			else
			{
				eResult=result.size();
				mList.addAll(0, result);
			}
			
			if(mPageUpListener!=null)
			{
				mPageUpListener.pageUpFinish(eResult);
			}			
		}

	}

	
	public void setmPageUpListener(IMPageUpListener mPageUpListener) {
		this.mPageUpListener = mPageUpListener;
	}

	public interface IMPageUpListener {
		
		public void pageUpFinish(int pageSize);
		
	}
}
