/*
 * Opens a JavaFX order form whose controls sit in public static fields, so other classes can read
 * the entries and write prices and status back into them. start reads kite.properties, builds the
 * shared KiteConnect client and points the library's Routes at the configured URL before any
 * request is made. It then lays out one grid row per control. The Start button runs a new
 * TradeProcess on its own thread, and Pause acts on the most recently started one.
 */
package demo.automation.trade;

import com.zerodhatech.kiteconnect.KiteConnect;
import com.zerodhatech.kiteconnect.Routes;

import demo.automation.trade.model.TradeEntries;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Properties;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.*;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import org.apache.log4j.BasicConfigurator;

// The order form, and the program's start; settings come from kite.properties
public class TradeHome extends Application {

	public static TextField stockNameTxt, quantityTxt, userPriceTxt, execPriceTxt, roundTxt, modifyTxtX, modifyTxtY,
			extendedModifyTxtX, extendedModifyTxtY, extendedTimesTxt, exitQuantityTxt, niftyTxt, sensexTxt, ltpTxt,
			statusTxt;
	public static TextArea statusTextArea;
	public static RadioButton buyRb, sellRb, misProdRb, cncProdRb, userRb, yesRb, exitYesRb;
	public static ProgressBar progressBar;
	public static KiteConnect kiteConnect;
	static GridPane grid;
	TradeEntries tradeEntries;
	TradeProcess tradeProcess;

	static {
		// Sets up log4j's default console output once, when the class loads.
		BasicConfigurator.configure();
	}

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage stage) throws Exception {
		Properties settings = new Properties();
		settings.load(new FileReader("kite.properties"));
		kiteConnect = new KiteConnect(settings.getProperty("api_key"));
		kiteConnect.setAccessToken(settings.getProperty("access_token"));
		// Routes keeps its base URL in a private static field, so reflection with a null target
		// overwrites it for every later request; this must run before the first API call, or
		// requests go to the library's built-in URL.
		Field rootUrl = Routes.class.getDeclaredField("_rootUrl");
		rootUrl.setAccessible(true);
		rootUrl.set(null, settings.getProperty("kite.url"));

		// field and choice append to this grid, so it must exist before they are called; rows
		// appear in the order of the calls.
		grid = new GridPane();
		stockNameTxt = field("Stock");
		RadioButton[] side = choice("Side", "BUY", "SELL");
		buyRb = side[0];
		sellRb = side[1];
		RadioButton[] product = choice("Product", "MIS", "CNC");
		misProdRb = product[0];
		cncProdRb = product[1];
		quantityTxt = field("Quantity");
		userRb = choice("Price", "User price", "Exec price")[0];
		userPriceTxt = field("User price");
		execPriceTxt = field("Exec price");
		roundTxt = field("Round");
		modifyTxtX = field("Modify X");
		modifyTxtY = field("Modify Y");
		// Keeps the second, "Yes" button; choice selects the first one, so the option starts off.
		// exitYesRb below works the same way.
		yesRb = choice("Extended", "No", "Yes")[1];
		extendedModifyTxtX = field("Extended X");
		extendedModifyTxtY = field("Extended Y");
		extendedTimesTxt = field("Extended times");
		exitYesRb = choice("Exit", "No", "Yes")[1];
		exitQuantityTxt = field("Exit quantity");
		niftyTxt = field("Nifty 50");
		sensexTxt = field("Sensex");
		ltpTxt = field("LTP");
		progressBar = new ProgressBar(0);
		Button startBtn = new Button("Start");
		// Each click makes a fresh TradeProcess and thread and replaces tradeProcess, so Pause
		// reaches only the latest one.
		startBtn.setOnAction(e -> new Thread(tradeProcess = new TradeProcess(kiteConnect)).start());
		Button pauseBtn = new Button("Pause");
		pauseBtn.setOnAction(e -> tradeProcess.pause());
		grid.addRow(grid.getRowCount(), progressBar, startBtn, pauseBtn);
		statusTxt = field("Status");
		statusTextArea = new TextArea();
		// Placed in column 0 beneath the last row added, spanning three columns and one row.
		grid.add(statusTextArea, 0, grid.getRowCount(), 3, 1);
		stage.setScene(new Scene(grid));
		stage.show();
	}

	private static TextField field(String label) {
		TextField field = new TextField();
		grid.addRow(grid.getRowCount(), new Label(label), field);
		return field;
	}

	private static RadioButton[] choice(String label, String first, String second) {
		ToggleGroup group = new ToggleGroup();
		RadioButton[] buttons = { new RadioButton(first), new RadioButton(second) };
		group.getToggles().addAll(buttons);
		// The first option is the default selection.
		buttons[0].setSelected(true);
		grid.addRow(grid.getRowCount(), new Label(label), buttons[0], buttons[1]);
		return buttons;
	}
}
