/*
 * Keeps a thread-safe list of listeners and passes each event, data and type triple to every one
 * of them. Subclasses decide how a single listener receives it.
 */
package com.autonavi.v2.protocol.ability;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听注册能力：保存监听者，事件到来时逐个通知
 * @param <L> 监听者类型
 * @param <E> 事件类型
 * @param <D> 数据类型
 * @param <T> 附加类型信息
 */
public abstract class ListenerAbility<L extends Listener, E, D, T> {

	/**
	 * Copy-on-write, so a listener may add or remove listeners while it is being notified.
	 */
	private final CopyOnWriteArrayList<L> mListeners = new CopyOnWriteArrayList<L>();

	/**
	 * Registers a listener once; null or an already registered listener is ignored.
	 */
	public void addListener(L listener) {
		if (listener != null) {
			mListeners.addIfAbsent(listener);
		}
	}

	public void removeListener(L listener) {
		// Removing a listener that was never added does nothing.
		mListeners.remove(listener);
	}

	/**
	 * Passes the event to every registered listener, in the order they were added.
	 */
	public void notifyListener(E event, D data, T type) {
		// The loop walks a snapshot, so listeners added or removed during it are seen only from
		// the next call on.
		for (L listener : mListeners) {
			notifyListener(listener, event, data, type);
		}
	}

	/**
	 * Delivers one event to one listener.
	 */
	protected abstract void notifyListener(L listener, E event, D data, T type);
}
