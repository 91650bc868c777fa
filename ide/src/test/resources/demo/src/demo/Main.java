package demo;

public class Main {

	public static void main(String[] args) throws InterruptedException {
		for (int i = 0;; i++) {
			tick(i);
			Thread.sleep(100);
		}
	}

	static void tick(int i) {
		String message = "tick " + i;
		System.out.println(message);
	}

	static {
		new Thread(Main::stop, "stop").start();
	}

	/** Throws an uncaught IllegalStateException once a line comes on the standard input. */
	static void stop() {
		try {
			System.in.read();
		} catch (java.io.IOException e) {
		}
		throw new IllegalStateException("stop");
	}
}
