/*
 * Fetches last traded prices for Nifty 50, Sensex and the entered NSE stock in one call, writes
 * them into TradeHome's text fields and moves the progress bar; a Kite error is rethrown as an
 * IOException carrying the API message.
 */
package demo.automation.trade.actions;

import com.zerodhatech.kiteconnect.KiteConnect;
import com.zerodhatech.kiteconnect.kitehttp.exceptions.KiteException;
import com.zerodhatech.models.LTPQuote;

import demo.automation.trade.TradeHome;
import demo.automation.trade.model.TradeEntries;

import java.io.IOException;
import java.util.Map;

public class GetNiftySensexPrices {

	public static void getPrices(KiteConnect kiteConnect, double progressVal, TradeEntries tradeEntries)
			throws Exception {
		String stock = "NSE:" + tradeEntries.getStockName();
		Map<String, LTPQuote> ltp;
		try {
			ltp = kiteConnect.getLTP(new String[] { "NSE:NIFTY 50", "BSE:SENSEX", stock });
		} catch (KiteException e) {
			throw new IOException(e.message, e);
		}
		TradeHome.niftyTxt.setText(String.valueOf(ltp.get("NSE:NIFTY 50").lastPrice));
		TradeHome.sensexTxt.setText(String.valueOf(ltp.get("BSE:SENSEX").lastPrice));
		TradeHome.ltpTxt.setText(String.valueOf(ltp.get(stock).lastPrice));
		// Wraps every 100 steps: a progressVal of 250 gives 250 % 100 = 50, which becomes 0.5.
		TradeHome.progressBar.setProgress(progressVal % 100 / 100);
	}
}
