/*
 * Checks MemoryDBManager, a singleton cache looked up by entity type and id, and the events it
 * posts to listeners. Listener calls are queued on the main looper, so events() idles that looper
 * before copying and clearing what arrived. setUp clears the shared singleton and registers the
 * listener, and tearDown removes it so that no listener outlives its test.
 */
package com.autonavi.v2.protocol.ability.db.memorydb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.autonavi.v2.protocol.ability.db.IDBListener.OperationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-memory cache, and the events its listeners get on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class MemoryDBManagerTest {

	/** A cached entity: equal when the ids are, whatever the text. */
	static class Poi implements IMemoryDB {
		/**
		 * text only shows which copy is stored; equality and the hash use the id alone.
		 */
		final String id, text;

		Poi(String id, String text) {
			this.id = id;
			this.text = text;
		}

		public Class<? extends IMemoryDB> getDBType() {
			return Poi.class;
		}

		public String getDBId() {
			return id;
		}

		public boolean equals(Object o) {
			return o instanceof Poi && ((Poi) o).id.equals(id);
		}

		public int hashCode() {
			return id.hashCode();
		}

		public String toString() {
			return id + "=" + text;
		}
	}

	private final MemoryDBManager db = MemoryDBManager.instance();
	private final List<String> events = new ArrayList<String>();
	/**
	 * Records each event as operation, entity text and simple type name, for example ADD a=one
	 * Poi.
	 */
	private final IMemoryDBListener listener = (op, data, type) -> events.add(op + " " + data + " " + type.getSimpleName());

	@Before
	public void setUp() {
		db.clear();
		db.addListener(listener);
	}

	@After
	public void tearDown() {
		db.removeListener(listener);
	}

	private List<String> events() {
		// Runs everything posted to the main looper, delivering the pending listener calls.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<String>(events);
		events.clear();
		return out;
	}

	@Test
	public void listenerIsToldOfEachChange() {
		Poi a = new Poi("a", "one"), b = new Poi("B", "two");
		db.add(a);
		db.add(b);
		assertSame(b, db.get(Poi.class, "b")); // ids match ignoring case
		assertEquals(Arrays.asList(a, b), db.getDataList(Poi.class));
		Poi a2 = new Poi("a", "changed");
		// update replaces the stored entity with the same id and returns the argument.
		assertSame(a2, db.update(a2));
		assertSame(a2, db.get(Poi.class, "a"));
		Poi key = new Poi("a", "key");
		assertSame(key, db.del(key)); // found by equals
		assertEquals(Arrays.asList(b), db.getDataList(Poi.class));
		assertSame(b, db.del(Poi.class, "b"));
		db.add(a);
		// delDataType returns the removed list and posts one CLEAR event with null data.
		assertEquals(Arrays.asList(a), db.delDataType(Poi.class));
		assertEquals(0, db.getDataList(Poi.class).size());
		// One event per change, in order; the first DEL event carries the entity passed in, not
		// the stored one.
		assertEquals(Arrays.asList("ADD a=one Poi", "ADD B=two Poi", "UPDATE a=changed Poi", "DEL a=key Poi",
				"DEL B=two Poi", "ADD a=one Poi", "CLEAR null Poi"), events());
	}

	@Test
	public void missesChangeNothingAndTellNobody() {
		Poi a = new Poi("a", "one");
		assertNull(db.del(a)); // type never cached
		assertNull(db.update(a));
		assertNull(db.get(Poi.class, "a"));
		// An unknown type gives null lists, not empty ones.
		assertNull(db.getDataList(Poi.class));
		assertNull(db.delDataType(Poi.class));
		db.add(a);
		// Drains the ADD event so that the final check sees only what follows.
		events();
		assertNull(db.del(new Poi("x", "")));
		assertNull(db.del(Poi.class, "x"));
		assertNull(db.update(new Poi("x", "")));
		assertNull(db.get(Poi.class, "x"));
		db.clear(); // drops everything, without an event
		// After clear the type is unknown again, so its list is null.
		assertNull(db.getDataList(Poi.class));
		assertEquals(0, events().size());
	}

	@Test
	public void deleteByIdTakesTheLastMatchAndRemovedListenersHearNothing() {
		Poi first = new Poi("a", "first"), second = new Poi("A", "second");
		db.add(first);
		db.add(second);
		// Both ids match a when case is ignored; the one added later is removed.
		assertSame(second, db.del(Poi.class, "a"));
		assertEquals(Arrays.asList(first), db.getDataList(Poi.class));
		db.addListener(listener); // registered once only
		assertEquals(Arrays.asList("ADD a=first Poi", "ADD A=second Poi", "DEL A=second Poi"), events());
		db.removeListener(listener);
		// The add still happens, but no event arrives once the listener is removed.
		db.add(second);
		assertEquals(0, events().size());
	}
}
