/*
 * Fixes IDBListener's data type to IMemoryDB for MemoryDBManager's change events.
 */
package com.autonavi.v2.protocol.ability.db.memorydb;

import com.autonavi.v2.protocol.ability.db.IDBListener;

public interface IMemoryDBListener extends IDBListener<IMemoryDB>{
	 


}
