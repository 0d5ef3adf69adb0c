/*
 * Plays one device for the tests: the constructor starts a daemon thread that reads the input line
 * by line into a queue and marks the Peer closed at the end. send writes newline-ended lines or
 * packets as JSON text, and await takes lines from the queue until one matches, dropping the ones
 * it skips. Static helpers poll for conditions, run code on the Swing event thread, read fields by
 * reflection, search component trees, fire the program's own focus listeners, find free ports and
 * create a linked pseudo-terminal pair.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * A device as the tests play it: lines over a loopback socket or a serial line, and the few helpers the tests share.
 */
class Peer {
	/**
	 * Filled by the reader thread and drained by await; a test may also inspect lines not yet
	 * taken.
	 */
	final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
	final OutputStream out;
	String name;	// the name a host gave it
	/**
	 * volatile because the reader thread writes it while test threads poll it.
	 */
	volatile boolean closed;	// the other end closed the connection

	Peer(InputStream in, OutputStream out) {
		this.out = out;
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(in))) {
				for (String line; (line = r.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
			}
			// Set on end of stream and on a read error alike; the exception itself is ignored.
			closed = true;
		});
		// A daemon thread, so a blocked read does not keep the JVM alive after the tests.
		reader.setDaemon(true);
		reader.start();
	}

	static Peer tcp(int port) throws IOException {
		Socket socket = new Socket("127.0.0.1", port);
		return new Peer(socket.getInputStream(), socket.getOutputStream());
	}

	static Peer serial(String path) throws IOException {
		// The pseudo-terminal path is opened twice, once for each direction.
		return new Peer(new FileInputStream(path), new FileOutputStream(path));
	}

	void send(String line) throws IOException {
		// Every line ends with "\n", so two sends never run into one line.
		out.write((line + "\n").getBytes());
		out.flush();
	}

	void send(Packet packet) throws IOException {
		send(packet.toJSONString());
	}

	/** the first line received that matches, skipping the others */
	String await(Predicate<String> match, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		String line;
		// Each poll waits for what is left of the deadline, at least 1 ms; a line that does not
		// match is dropped, and a null from a poll that timed out ends the loop.
		while ((line = lines.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
			if (match.test(line)) {
				return line;
			}
		}
		throw new AssertionError("no line as expected within " + ms + " ms");
	}

	Packet awaitPacket(Predicate<Packet> match, long ms) throws Exception {
		// A line that cannot be parsed counts as not matching, and the matching line is parsed
		// again for the result.
		return new Packet(await(line -> {
			try {
				return match.test(new Packet(line));
			} catch (Exception e) {
				return false;
			}
		}, ms));
	}

	// ---------------------------------------- shared helpers ----------------------------------------
	static void until(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before the deadline, so one that already holds passes even with
		// no time left; it is polled every 20 ms.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + ms + " ms");
			}
			Thread.sleep(20);
		}
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		// A FutureTask carries the result back, and get rethrows anything call threw as an
		// ExecutionException; invokeAndWait fails if called on the event thread.
		FutureTask<T> task = new FutureTask<>(call);
		EventQueue.invokeAndWait(task);
		return task.get();
	}

	static void onEdt(Runnable run) throws Exception {
		EventQueue.invokeAndWait(run);
	}

	static void click(javax.swing.AbstractButton button) throws Exception {
		// doClick runs the listeners at once, so they have finished when click returns.
		onEdt(() -> button.doClick());
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		// Superclasses are walked too, so private fields declared in a parent class are found; the
		// first class declaring the name wins.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException | IllegalAccessException e) {
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** the first component of that type, depth first, that matches */
	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
		// Pre-order: a child is tested before its descendants, and children in their container's
		// order.
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && match.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** what a focus gained on the component does in the program's own listeners */
	static void focus(Component component) throws Exception {
		onEdt(() -> {
			for (FocusListener listener : component.getFocusListeners()) {
				// Only listeners of classes in the unnamed package are called, which leaves out
				// the library's own; the event is delivered directly and focus does not move.
				if (listener.getClass().getPackageName().isEmpty()) {
					listener.focusGained(new FocusEvent(component, FocusEvent.FOCUS_GAINED));
				}
			}
		});
	}

	static int freePort() throws IOException {
		// Port 0 lets the system choose a free port, and the socket is closed so the program can
		// bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** a socat pseudo-terminal pair: the programs open /dev/ttyUSB<n>, the test's device the other end */
	static String[] serialPair(int n) throws Exception {
		String[] ends = {"/dev/ttyUSB" + n, System.getProperty("java.io.tmpdir") + "/dev" + n};
		// Old links are removed first, so the wait below sees only the links the new process
		// makes.
		new File(ends[0]).delete();
		new File(ends[1]).delete();
		// Raw mode with echo off passes bytes through unchanged and sends nothing back to the
		// writer.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + ends[0], "pty,raw,echo=0,link=" + ends[1]).inheritIO().start();
		// The process is killed when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
		until(() -> new File(ends[0]).exists() && new File(ends[1]).exists(), 5000);
		return ends;
	}
}
