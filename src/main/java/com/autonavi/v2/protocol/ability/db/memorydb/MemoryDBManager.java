/*
 * Keeps an in-memory cache of IMemoryDB objects, one list per getDBType(), and reports each
 * successful add, delete, update and per-type clear to listeners. Each mutating method changes the
 * map under the mCache lock, then posts a message to OptNotifyHandler. That handler later turns
 * the message into an OperationType and calls notifyListener from ListenerAbility, so listeners
 * hear of a change on the handler's thread, after the mutating call has returned. The single
 * instance is built when the class is initialised, and its handler binds to that thread's looper,
 * so that thread needs a Looper.
 */
package com.autonavi.v2.protocol.ability.db.memorydb;

import android.os.Handler;
import android.os.Message;

import com.autonavi.v2.protocol.ability.ListenerAbility;
import com.autonavi.v2.protocol.ability.db.IDBListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/***
 * 内存数据缓存引擎，按数据类型分类缓存
 */
@SuppressWarnings("unused")
public class MemoryDBManager extends ListenerAbility<IMemoryDBListener,IDBListener.OperationType,IMemoryDB,Class<? extends IMemoryDB>>{
	
	//管理表单,key=class name
	private HashMap<String ,List<IMemoryDB>> mCache = new HashMap<String ,List<IMemoryDB>>();
	
	/**
	 * Scratch slot for the list just looked up; it is written and read only inside synchronized
	 * (mCache) blocks.
	 */
	private List<IMemoryDB> mDataList;
	
	/**
	 * Message codes for OptNotifyHandler, one per OperationType: ADD, DEL, UPDATE, CLEAR.
	 */
	private static final int OPT_ADD = 0x0;
	private static final int OPT_DEL = 0x1;
	private static final int OPT_UPDATE = 0x2;
	private static final int OPT_CLEAR = 0x3; 
	
	private OptNotifyHandler mEventNotifyHandler = new OptNotifyHandler(this);
	
	
	/**
	 * Static nested class holding the manager through a WeakReference, so queued messages do not
	 * keep the manager reachable through the handler.
	 */
	private static class OptNotifyHandler extends Handler{
		WeakReference<MemoryDBManager> mDbManager;
		OptNotifyHandler(MemoryDBManager dbManager){
			mDbManager = new WeakReference<MemoryDBManager>(dbManager);
		}
		/**
		 * msg.obj decides the payload: an IMemoryDB for ADD, DEL and UPDATE, or a Class for CLEAR;
		 * any other object drops the message without notifying anyone.
		 */
		public void handleMessage(Message msg) {
			IMemoryDB db = null;
			Class<? extends IMemoryDB> clearDBType = null;
			if(msg.obj instanceof IMemoryDB){
				db = (IMemoryDB) msg.obj;
			} else if(msg.obj instanceof Class){
				clearDBType = (Class<? extends IMemoryDB>)msg.obj;
			} else {
				return;
			}
			
			// For data events the type is read from db.getDBType(); for CLEAR the data is null and
			// the type is the one that was emptied, matching what onUpdate expects.
			if(msg.what == OPT_ADD){
				mDbManager.get().notifyListener(IDBListener.OperationType.ADD, db, db.getDBType());
			} else if (msg.what == OPT_DEL) {
				mDbManager.get().notifyListener(IDBListener.OperationType.DEL, db, db.getDBType());
			} else if (msg.what == OPT_UPDATE) {
				mDbManager.get().notifyListener(IDBListener.OperationType.UPDATE, db, db.getDBType());
			} else if (msg.what == OPT_CLEAR) {
				mDbManager.get().notifyListener(IDBListener.OperationType.CLEAR, null, clearDBType);
			}
			super.handleMessage(msg);
		}
	}
	
	private MemoryDBManager(){
	}
	
	/**
	 * Created eagerly during static initialisation; the private constructor leaves instance() as
	 * the way to reach it from outside.
	 */
	private static MemoryDBManager instance = new MemoryDBManager();
	
	
	public static MemoryDBManager instance(){
		
		return instance;
	}
	
	
	/**
	 * Creates the type's list on first use and appends without checking for duplicates, so adding
	 * the same object twice stores it twice and fires two ADD events. Keys are Class.toString()
	 * values, which begin with "class " or "interface ".
	 */
	public IMemoryDB add(IMemoryDB mdb){
		synchronized (mCache) {
			if(mCache.get(mdb.getDBType().toString()) == null){
				mCache.put(mdb.getDBType().toString(), new ArrayList<IMemoryDB>());
			}
			mCache.get(mdb.getDBType().toString()).add(mdb);
			sendResultMessage(OPT_ADD, mdb);
			return mdb;
		}
	}
	
	
	
	/**
	 * Removes the first element equal to mdb by equals(). It returns null and sends no event when
	 * the type has no list or no element matches.
	 */
	public IMemoryDB del(IMemoryDB mdb){
		synchronized (mCache) {
			mDataList = mCache.get(mdb.getDBType().toString());
			if(mDataList == null) return null;
			if(mDataList.contains(mdb)){
				mDataList.remove(mdb);
				sendResultMessage(OPT_DEL, mdb);
				return mdb;
			} else {
				return null;
			}
		}
	}
	
	
	
	
	/**
	 * Compares dbId with getDBId() ignoring case and searches from the end: with ids "a" then "A"
	 * stored, del(type, "A") removes the second. dbId must not be null.
	 */
	public IMemoryDB del(Class<? extends IMemoryDB> type,String dbId){
		synchronized (mCache) {
			mDataList = mCache.get(type.toString());
			if(mDataList == null) return null;
			int i = mDataList.size() - 1;
			IMemoryDB data = null;
			for (; i>=0; i--) {
				if(dbId.equalsIgnoreCase(mDataList.get(i).getDBId())){
					data = mDataList.remove(i);
					break;
				}
			}
			// i reaches -1 only when the loop found no match, so that case returns null without an
			// event.
			if (i<0) return null;
			sendResultMessage(OPT_DEL, data);
			return data;
		}
	}
	
	
	

	/**
	 * Replaces the element that equals mdb with mdb itself and fires UPDATE; under identity equals
	 * this only re-stores the same object. No list or no match returns null and stores nothing.
	 */
	public IMemoryDB update( IMemoryDB mdb){
		
		synchronized (mCache) {
			mDataList = mCache.get(mdb.getDBType().toString());
			if(mDataList == null) return null;
			int index = mDataList.indexOf(mdb);
			if(index != -1){
				mDataList.set(index, mdb);
				sendResultMessage(OPT_UPDATE, mdb);
				return mdb;
			} else {
				return null;
			}
		}
	}
	
	
	/**
	 * Case-insensitive lookup from the front, so it returns the first match, while del(type, dbId)
	 * removes the last one. Sends no event.
	 */
	public IMemoryDB get(Class<? extends IMemoryDB> type, String dbId){
		synchronized (mCache) {
			mDataList = mCache.get(type.toString());
			if(mDataList == null) return null;
			
			for (IMemoryDB data : mDataList) {
				if(dbId.equalsIgnoreCase(data.getDBId())){
					return data;
				}
			}
			return null;
		}
	}
	
	
	/**
	 * Returns the cached list itself, not a copy: later add and del calls change it, and edits
	 * made through it send no events. Returns null if the type was never added.
	 */
	public List<? extends IMemoryDB> getDataList(Class<? extends IMemoryDB> type){
		synchronized (mCache) {
			mDataList = mCache.get(type.toString());
			if(mDataList == null) return null;
			return mDataList;
		}
	}
	
	
	
	/**
	 * Swaps in an empty list and returns the old one, so the caller receives the removed items. An
	 * unknown type returns null and sends no CLEAR.
	 */
	public List<IMemoryDB> delDataType(Class<? extends IMemoryDB> type){
		synchronized (mCache) {
			mDataList = mCache.get(type.toString());
			if(mDataList == null) return null;
			mCache.put(type.toString(), new ArrayList<IMemoryDB>());
			sendResultMessage(OPT_CLEAR, type);
			return mDataList;
		}
	}

	/**
	 * 清空数据，主要是释放内存资源
	 */
	public void clear(){
		synchronized (mCache) {
			// Empties the map in place, so every method keeps locking the same object. No CLEAR
			// event is sent, so listeners are not told.
			mCache.clear();
		}
	}
	

	/***
	 * 发送结果消息
	 * @param optType   操作类型
	 * @param mdb       操作内容
	 */
	private void sendResultMessage(int optType,IMemoryDB mdb){
		// obtainMessage takes a pooled Message aimed at this handler; delivery happens later on
		// the handler's looper.
		Message msg = mEventNotifyHandler.obtainMessage();
		msg.what = optType;
		msg.obj = mdb;
		mEventNotifyHandler.sendMessage(msg);
	}
	
	
	private void sendResultMessage(int optType, Class<? extends IMemoryDB> dbType){
		Message msg = mEventNotifyHandler.obtainMessage();
		msg.what = optType;
		msg.obj = dbType;
		mEventNotifyHandler.sendMessage(msg);
	}
	
	
	/**
	 * Delivers one event to one listener by passing the values unchanged to onUpdate.
	 */
	@Override
	protected void notifyListener(IMemoryDBListener listener, IDBListener.OperationType event,
			IMemoryDB db, Class<? extends IMemoryDB> dbType) {
		listener.onUpdate(event, db,dbType);
	}
	
}
