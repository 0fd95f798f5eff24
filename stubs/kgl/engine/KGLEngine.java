package kgl.engine;

import com.solnovik.getamped.SQVM;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native KGL engine, which is not here: a Robolectric shadow of SQVM's native
 * methods (with ShadowKGLView for KGLView's), registered in robolectric.properties. It runs no
 * script. It knows the script it was started with and runs until stopped, keeps a value stack per
 * VM, records in order the alert, app and key events that it receives, with the thread each came
 * on, and keeps each VM's last error.
 */
@Implements(SQVM.class)
public class KGLEngine {
	/** The value types, as the engine's script language numbers them. */
	public static final int OT_NULL = 0x01000001;
	public static final int OT_INTEGER = 0x05000002;
	public static final int OT_FLOAT = 0x05000004;
	public static final int OT_STRING = 0x08000010;
	/** The error of a stack read outside the stack or of another type. */
	public static final int ERROR_STACK = 1;

	public static volatile String script;
	public static volatile boolean running;
	public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
	private static final Map<Integer, List<Object>> stacks = new HashMap<Integer, List<Object>>();
	private static final Map<Integer, Integer> errors = new HashMap<Integer, Integer>();

	/** One event: kind "alert" (text, index), "app" (value) or "key" (value: type, text: key code). */
	public static final class Event {
		public final String kind;
		public final int vm;
		public final String text;
		public final int value;
		public final Thread thread;

		Event(String kind, int vm, String text, int value) {
			this.kind = kind;
			this.vm = vm;
			this.text = text;
			this.value = value;
			this.thread = Thread.currentThread();
		}

		@Override
		public String toString() {
			return kind + " " + vm + " " + text + " " + value;
		}
	}

	public static synchronized void reset() {
		script = null;
		running = false;
		events.clear();
		stacks.clear();
		errors.clear();
	}

	static void start(String[] args) {
		script = args[0];
		running = true;
	}

	static void stop() {
		running = false;
	}

	static void record(String kind, int vm, String text, int value) {
		events.add(new Event(kind, vm, text, value));
	}

	private static List<Object> stack(int vm) {
		List<Object> stack = stacks.get(vm);
		if (stack == null) {
			stack = new ArrayList<Object>();
			stacks.put(vm, stack);
		}
		return stack;
	}

	/** The value at n (1 from the bottom, -1 from the top) of the type; else null, with ERROR_STACK. */
	private static Object get(int vm, int n, Class<?> type) {
		List<Object> stack = stack(vm);
		int i = n > 0 ? n - 1 : stack.size() + n;
		if (n == 0 || i < 0 || i >= stack.size() || (type != null && !type.isInstance(stack.get(i)))) {
			errors.put(vm, ERROR_STACK);
			return null;
		}
		return stack.get(i);
	}

	@Implementation
	protected static synchronized int sq_gettop_n(int vm) {
		return stack(vm).size();
	}

	@Implementation
	protected static synchronized int sq_gettype_n(int vm, int n) {
		Object value = get(vm, n, null);
		if (value instanceof Integer) return OT_INTEGER;
		if (value instanceof Float) return OT_FLOAT;
		if (value instanceof String) return OT_STRING;
		return OT_NULL;
	}

	@Implementation
	protected static synchronized int sq_getinteger_n(int vm, int n) {
		Number value = (Number) get(vm, n, Number.class);
		return value == null ? 0 : value.intValue();
	}

	@Implementation
	protected static synchronized float sq_getfloat_n(int vm, int n) {
		Number value = (Number) get(vm, n, Number.class);
		return value == null ? 0 : value.floatValue();
	}

	@Implementation
	protected static synchronized String sq_getstring_n(int vm, int n) {
		return (String) get(vm, n, String.class);
	}

	@Implementation
	protected static synchronized void sq_pushinteger_n(int vm, int v) {
		stack(vm).add(v);
	}

	@Implementation
	protected static synchronized void sq_pushfloat_n(int vm, float v) {
		stack(vm).add(v);
	}

	@Implementation
	protected static synchronized void sq_pushstring_n(int vm, String v) {
		stack(vm).add(v);
	}

	@Implementation
	protected static synchronized void sq_pushnull_n(int vm) {
		stack(vm).add(null);
	}

	@Implementation
	protected static void sq_alertEvent_n(int vm, String str, int flag) {
		record("alert", vm, str, flag);
	}

	@Implementation
	protected static void sq_appEvent_n(int vm, int flag) {
		record("app", vm, null, flag);
	}

	@Implementation
	protected static synchronized int sq_geterrorcode_n(int vm) {
		Integer error = errors.get(vm);
		return error == null ? 0 : error;
	}
}
