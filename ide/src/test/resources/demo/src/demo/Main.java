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
}
