/*
 * Empty marker interface; IDBListener extends it to mark listener types.
 */
package com.autonavi.v2.protocol.ability;

public interface Listener{

}
