/*
 * Drives the trade form and a TradeProcess thread end to end, against a separate Java process
 * started with the port and the quotes file path. Each test fills the form fields, starts the
 * thread, rewrites target/quotes.txt to move the price, and then polls the orders that kiteConnect
 * lists for the current symbol. Every test gets a fresh TradeProcess and thread, which is paused
 * and joined after the test. The server process is destroyed once all the tests end.
 */
package demo.automation.trade;

import static demo.automation.trade.TradeHome.*;
import static org.junit.Assert.*;

import com.zerodhatech.models.Order;
import java.nio.file.*;
import java.util.List;
import java.util.concurrent.FutureTask;
import javafx.application.Platform;
import javafx.stage.Stage;
import org.junit.*;

// Runs the form and the trade loop against the Kite stand-in
public class TradeProcessTest {

	static Process kite;
	static Path quotes = Path.of("target/quotes.txt");
	/**
	 * One more "S" is appended before each test, so the first test trades "SS" and the next "SSS".
	 * Because orders() filters on this name, orders left over from earlier tests never count.
	 */
	static String stock = "S";
	TradeProcess process = new TradeProcess(kiteConnect);
	Thread thread = new Thread(process);

	interface Check {
		boolean ok() throws Throwable;
	}

	@BeforeClass
	public static void open() throws Exception {
		quote(100);
		// With (?s) the dot also matches newlines, and the greedy match keeps the last ':digits'
		// in the file, so text ending in ':8080' yields 8080.
		String port = Files.readString(Path.of("kite.properties")).replaceAll("(?s).*:(\\d+).*", "$1");
		kite = new ProcessBuilder("java", "stubs/KiteServer.java", port, quotes.toString()).start();
		Platform.startup(() -> {});
		// The form must be built on the JavaFX thread, and get() blocks until start returns, so
		// the static fields exist before any test touches them.
		FutureTask<Void> start = new FutureTask<>(() -> {
			new TradeHome().start(new Stage());
			return null;
		});
		Platform.runLater(start);
		start.get();
		// Errors are swallowed until the server answers, so this also waits for it to come up.
		waitFor(() -> orders().isEmpty());
	}

	@Before
	public void fill() throws Exception {
		stock += "S";
		quote(100);
		stockNameTxt.setText(stock);
		quantityTxt.setText("5");
		userPriceTxt.setText("100");
		execPriceTxt.setText("98.04");
		roundTxt.setText("1");
		modifyTxtX.setText("0.2");
		modifyTxtY.setText("0.5");
		extendedModifyTxtX.setText("1");
		extendedModifyTxtY.setText("1");
		extendedTimesTxt.setText("1");
		exitQuantityTxt.setText("2");
		buyRb.setSelected(true);
		misProdRb.setSelected(true);
		userRb.setSelected(true);
		yesRb.setSelected(false);
		exitYesRb.setSelected(false);
	}

	@After
	public void pause() throws Exception {
		// This also runs for tests that never start the thread; join then returns at once.
		process.pause();
		thread.join(5000);
	}

	@AfterClass
	public static void close() {
		kite.destroy();
	}

	static void quote(double ltp) throws Exception {
		Files.writeString(quotes, "NSE:NIFTY 50=24500.5\nBSE:SENSEX=80500.25\nNSE:" + stock + "=" + ltp);
	}

	static List<Order> orders() throws Throwable {
		return kiteConnect.getOrders().stream().filter(o -> o.tradingSymbol.equals(stock)).toList();
	}

	/**
	 * Makes up to 100 tries, 100 ms apart, for about ten seconds in all. A check that throws
	 * counts as not yet.
	 */
	static void waitFor(Check check) throws Exception {
		for (int i = 0; i < 100; i++) {
			try {
				if (check.ok()) {
					return;
				}
			} catch (Throwable e) {
			}
			Thread.sleep(100);
		}
		fail("timed out");
	}

	/**
	 * Starts the loop, waits for its single order, moves the quote to ltp, and then waits until
	 * that order's price reads price.
	 */
	void step(double ltp, String price) throws Exception {
		thread.start();
		waitFor(() -> orders().size() == 1);
		quote(ltp);
		waitFor(() -> orders().get(0).price.equals(price));
	}

	@Test
	public void formOpens() {
		assertTrue(statusTextArea.getScene().getWindow().isShowing());
	}

	@Test
	public void showsPricesAndPlacesOneOrderAtTheExecPrice() throws Throwable {
		userRb.setSelected(false);
		cncProdRb.setSelected(true);
		thread.start();
		waitFor(() -> ltpTxt.getText().equals("100.0") && niftyTxt.getText().equals("24500.5")
				&& sensexTxt.getText().equals("80500.25") && progressBar.getProgress() > 0);
		Thread.sleep(500);
		Order order = orders().get(0);
		assertEquals(1, orders().size());
		// The 98.04 exec price is expected to show as 98.0 on the order.
		assertEquals("NSE BUY 5 CNC LIMIT 98.0", String.join(" ", order.exchange, order.transactionType,
				order.quantity, order.product, order.orderType, order.price));
	}

	@Test
	public void buyStepsDownAtTheEdgeAndNotAbove() throws Throwable {
		// The order must stay at 100.0 with the quote at 99.6 for half a second. It moves down
		// 0.2, to 99.8, only once the quote drops to 99.5.
		step(99.6, "100.0");
		Thread.sleep(500);
		assertEquals("100.0", orders().get(0).price);
		quote(99.5);
		waitFor(() -> orders().get(0).price.equals("99.8"));
	}

	@Test
	public void extendedStepsComeFirst() throws Exception {
		yesRb.setSelected(true);
		step(99, "99.0");
		quote(98.5);
		waitFor(() -> orders().get(0).price.equals("98.8"));
	}

	@Test
	public void sellStepsUpAtTheEdgeWithTheExitQuantity() throws Throwable {
		exitYesRb.setSelected(true);
		sellRb.setSelected(true);
		step(100.5, "100.2");
		assertEquals("2", orders().get(0).quantity);
	}

	@Test
	public void rejectedOrderEndsTheLoop() throws Exception {
		userPriceTxt.setText("200");
		thread.start();
		// A user price of 200 gets the order rejected, and the thread must then stop by itself
		// within ten seconds.
		thread.join(10000);
		assertFalse(thread.isAlive());
		waitFor(() -> statusTxt.getText().equals("Order rejected! Please pause and update values"));
		assertTrue(statusTextArea.getText().contains("Order rejected at"));
	}

	@Test
	public void pauseEndsTheLoop() throws Exception {
		thread.start();
		waitFor(() -> orders().size() == 1);
		pause();
		assertFalse(thread.isAlive());
	}

	@Test
	public void badFieldPlacesNothingUntilMended() throws Throwable {
		// With the quantity blank no order is placed. Mending the field lets the running loop
		// place the order without a restart.
		quantityTxt.setText("");
		thread.start();
		Thread.sleep(500);
		assertTrue(orders().isEmpty());
		quantityTxt.setText("5");
		waitFor(() -> orders().size() == 1);
	}
}
