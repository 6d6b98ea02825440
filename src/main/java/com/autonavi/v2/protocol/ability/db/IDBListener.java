package com.autonavi.v2.protocol.ability.db;

import com.autonavi.v2.protocol.ability.Listener;
import com.autonavi.v2.protocol.ability.db.memorydb.IMemoryDB;

/**
 * 数据变更监听
 * @param <DB>  操作的数据实体类型
 */
public interface IDBListener<DB> extends Listener{
	
	
	/**
	 * Kind of change passed to onUpdate; CLEAR carries no entity, only the type that was cleared.
	 */
	public enum OperationType{
		ADD,
		DEL,
		UPDATE,
		CLEAR
	};
	
	
	/***
	 * 数据变更回调，{@link OperationType#CLEAR} 时 data 为 null，dbType 为被清空的分类
	 */ 
	void onUpdate(OperationType optype, DB data,Class<? extends IMemoryDB>dbType);

}
