package com.autonavi.v2.protocol.ability.db;

/***
 * 对本地数据的操作接口，仅做限定使用
 */
public interface IDB {

}
