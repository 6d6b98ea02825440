package com.autonavi.v2.protocol.ability.db.memorydb;

import com.autonavi.v2.protocol.ability.db.IDB;

/***
 * 内存数据实体接口
 */
public interface IMemoryDB extends IDB{
    
	/***
	 * 获取数据类型，类的Class
	 */
	Class<? extends IMemoryDB> getDBType();
	/***
	 * 获取数据的唯一标识，用来查询ID等
	 * @return
	 */
	String getDBId();
	
}
