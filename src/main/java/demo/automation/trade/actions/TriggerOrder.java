/*
 * Wraps the Kite order calls used by the trading loop: looking up a stock's orders by status,
 * placing a regular LIMIT DAY order on NSE, and modifying it. Results go into an OpenOrderDetails
 * that the caller passes in and gets back mutated, so one object tracks the order across calls.
 * Every Kite error becomes an IOException carrying the API message.
 */
package demo.automation.trade.actions;

import com.zerodhatech.kiteconnect.KiteConnect;
import com.zerodhatech.kiteconnect.kitehttp.exceptions.KiteException;
import com.zerodhatech.models.Order;
import com.zerodhatech.models.OrderParams;

import demo.automation.trade.model.OpenOrderDetails;
import demo.automation.trade.model.TradeEntries;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class TriggerOrder {

	public boolean isOrderByNameOpen(KiteConnect kiteConnect, TradeEntries tradeEntries) throws IOException {
		return findOrder(kiteConnect, tradeEntries.getStockName(), "OPEN") != null;
	}

	public boolean isOrderByNameRejected(KiteConnect kiteConnect, TradeEntries tradeEntries) throws IOException {
		return findOrder(kiteConnect, tradeEntries.getStockName(), "REJECTED") != null;
	}

	/**
	 * When no OPEN order matches, the details come back empty, with a null order id and zero price
	 * and quantity.
	 */
	public OpenOrderDetails getOpenOrderDetail(KiteConnect kiteConnect, String stockName) throws IOException {
		OpenOrderDetails openOrder = new OpenOrderDetails();
		Order order = findOrder(kiteConnect, stockName, "OPEN");
		if (order != null) {
			openOrder.setOrderId(order.orderId);
			openOrder.setTransactionType(order.transactionType);
			// The order model holds price and quantity as strings, so they are parsed here.
			openOrder.setPrice(Double.valueOf(order.price));
			openOrder.setQuantity(Integer.valueOf(order.quantity));
		}
		return openOrder;
	}

	public OpenOrderDetails placeStockOrder(KiteConnect kiteConnect, OpenOrderDetails openOrder,
			TradeEntries tradeEntries, boolean firstEntry) throws IOException {
		// Uses the user price when that option is chosen, otherwise the exec price.
		OrderParams orderParams = params(tradeEntries.isUserPriceSelected() ? tradeEntries.getUserPrice()
				: tradeEntries.getExecPrice(), tradeEntries);
		orderParams.exchange = "NSE";
		orderParams.tradingsymbol = tradeEntries.getStockName();
		orderParams.transactionType = tradeEntries.getTransactionType();
		orderParams.product = tradeEntries.getProduct();
		try {
			openOrder.setOrderId(kiteConnect.placeOrder(orderParams, "regular").orderId);
		} catch (KiteException e) {
			throw new IOException(e.message, e);
		}
		openOrder.setTransactionType(orderParams.transactionType);
		openOrder.setPrice(orderParams.price);
		openOrder.setQuantity(orderParams.quantity);
		return openOrder;
	}

	/**
	 * Resends the tracked price, rounded again, with the current quantity from the entries; a
	 * caller that wants a new price must set it on openOrder first.
	 */
	public OpenOrderDetails autoModifyExistingOrder(KiteConnect kiteConnect, OpenOrderDetails openOrder,
			TradeEntries tradeEntries, int extendedTimes) throws IOException {
		OrderParams orderParams = params(openOrder.getPrice(), tradeEntries);
		try {
			kiteConnect.modifyOrder(openOrder.getOrderId(), orderParams, "regular");
		} catch (KiteException e) {
			throw new IOException(e.message, e);
		}
		openOrder.setPrice(orderParams.price);
		openOrder.setQuantity(orderParams.quantity);
		return openOrder;
	}

	private OrderParams params(double price, TradeEntries tradeEntries) {
		OrderParams orderParams = new OrderParams();
		orderParams.quantity = tradeEntries.getStockQuantity();
		// Rounds half up to getRound() decimals: 98.04 at 1 gives 98.0, and 99.75 gives 99.8.
		// BigDecimal.valueOf starts from the double's decimal string, so 98.05 rounds to 98.1
		// without binary error.
		orderParams.price = BigDecimal.valueOf(price).setScale(tradeEntries.getRound(), RoundingMode.HALF_UP)
				.doubleValue();
		orderParams.orderType = "LIMIT";
		orderParams.validity = "DAY";
		return orderParams;
	}

	private Order findOrder(KiteConnect kiteConnect, String stockName, String status) throws IOException {
		try {
			// Fetches the full order list on every call and returns the first entry matching both
			// symbol and status, or null.
			for (Order order : kiteConnect.getOrders()) {
				if (order.tradingSymbol.equals(stockName) && order.status.equals(status)) {
					return order;
				}
			}
		} catch (KiteException e) {
			throw new IOException(e.message, e);
		}
		return null;
	}
}
