/*
 * Runs a polling loop against a KiteConnect session. Each pass rebuilds the trade entries from the
 * inherited form controls and refreshes the index prices. It then checks whether the order for the
 * stock is open or rejected, places it once, and afterwards steps the open order's price whenever
 * the last traded price in ltpTxt crosses a threshold. pause() ends the loop by clearing the
 * shared running flag, and UI changes are posted with Platform.runLater so they run on the JavaFX
 * application thread.
 */
package demo.automation.trade;

import com.zerodhatech.kiteconnect.KiteConnect;

import demo.automation.trade.actions.GetNiftySensexPrices;
import demo.automation.trade.actions.TriggerOrder;
import demo.automation.trade.model.OpenOrderDetails;
import demo.automation.trade.model.TradeEntries;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javafx.application.Platform;

import org.apache.log4j.Logger;

/**
 * Polls the order for the configured stock in a loop, placing it once and then stepping its price
 * towards the last traded price. The loop runs until pause() or a rejection clears running.
 */
public class TradeProcess extends TradeHome implements Runnable {

	static Logger log = Logger.getLogger(TradeProcess.class);
	int i = 0;
	double progressVal = 0;
	/**
	 * Read at the top of every pass and cleared by pause() or by a rejection; volatile so that a
	 * clear made from another thread is seen by the loop.
	 */
	volatile boolean running = false;
	/**
	 * Stays true until the order has been placed; from then on every pass takes the modify branch,
	 * and only this class sets it false.
	 */
	boolean firstEntry = true;
	boolean oddOrder = false;
	boolean isOrderModified = false;
	KiteConnect kiteConnect;
	/**
	 * Extended modifications still allowed: loaded from tradeEntries when the order is placed and
	 * reduced by one per extended modification. At zero, later passes fall back to the normal
	 * modify values.
	 */
	int extendedTimes = 0;

	public TradeProcess(KiteConnect kiteConnect) {
		this.kiteConnect = kiteConnect;
	}

	@Override
	public void run() {
		// Set before the loop so that a pause() made before run() started does not stop this run.
		running = true;
		while (running) {
			try {
				i++;

				// validate() replaces tradeEntries from the form on every pass, so form edits take
				// effect on the next pass. Text that is not a number throws, and the catch below
				// logs it and loops again.
				boolean isValid = validate();
				// The validation result is always overridden
				isValid = true;
				if (!isValid) {
					pause();
					System.out.println("--Paused--");
				} else {
					// Grows by 1.5 each pass and is passed to getPrices together with the session
					// and entries.
					progressVal += 1.5;

					// Set Nifty and Sensex
					GetNiftySensexPrices.getPrices(kiteConnect, progressVal, tradeEntries);

					TriggerOrder triggerOrder = new TriggerOrder();
					OpenOrderDetails openOrder = new OpenOrderDetails();
					boolean isStockRejected = false;
					boolean isStockOpen = triggerOrder.isOrderByNameOpen(kiteConnect, tradeEntries);
					if (!isStockOpen) {
						// Rejection is checked only when no open order was found for the stock.
						isStockRejected = triggerOrder.isOrderByNameRejected(kiteConnect, tradeEntries);
					}
					log.info("isStockOpen=" + isStockOpen + "|isStockRejected=" + isStockRejected
							+ "|firstEntry=" + firstEntry+"|extendedTimes="+extendedTimes);
					System.out.println("isStockOpen=" + isStockOpen + "|isStockRejected=" + isStockRejected
							+ "|firstEntry=" + firstEntry +"|extendedTimes="+extendedTimes);

					// A rejection stops the loop after this pass and reports it in the status area
					// with a day, month, year and time stamp.
					if (isStockRejected) {
						running = false;
						log.warn("Order rejected.." + tradeEntries.toString());
						String timeStamp = new SimpleDateFormat("ddMMMyyyy_HHmmss")
								.format(Calendar.getInstance().getTime());
						Platform.runLater(() -> {
							statusTextArea.appendText("\nOrder rejected at " + timeStamp);
							statusTxt.setText("Order rejected! Please pause and update values");
						});
						System.out.println("Order rejected! Please pause and update values");
						log.info("Order rejected! Please pause and update values");
					} else {
						openOrder = triggerOrder.getOpenOrderDetail(kiteConnect, tradeEntries.getStockName());
						// The order is placed only when none is open and it has not been placed
						// yet. After placing, the extended count is reloaded from the entries.
						if (!isStockOpen && firstEntry) {
							// Trigger an order
							openOrder = triggerOrder.placeStockOrder(kiteConnect, openOrder, tradeEntries,
									firstEntry);
							firstEntry = false;
							extendedTimes=tradeEntries.getExtendedTimes();
							isOrderModified=false;
						}

						if (!firstEntry) {
							// Open order - get the order details & modify if the
							// value meets
							log.info("Order is Open with these params:" + openOrder.toString());
							double lTPValue = 0;
							if (ltpTxt.getText() != null) {
								// Double.valueOf throws on empty or non-numeric text; the
								// exception is logged by the catch below.
								lTPValue = Double.valueOf(ltpTxt.getText());
								if (tradeEntries.isExtendedEnabled() && extendedTimes>0) {
									double adjustedPrice = 0.0;

									// BUY 
									if (openOrder.getTransactionType().equalsIgnoreCase("BUY")) {
										// Worked BUY case: price 100 and Y 0.5 give a compare
										// price of 99.5. An LTP of 99.4 compares at or below it,
										// so the price becomes 100 minus X (for example 99.8), the
										// modify is sent, and extendedTimes drops by one.
										double comparePrice = openOrder.getPrice() - tradeEntries.getExtendedModifyValueY();
										int compareValue = Double.compare(lTPValue, comparePrice);

										System.out.println("BUY--LTP=" + lTPValue + "|cmpPrice=" + comparePrice + "|cmpVal=" + compareValue);
										log.info("BUY--LTP=" + lTPValue + "|cmpPrice=" + comparePrice + "|cmpVal=" + compareValue);
										if (compareValue <= 0) {
											adjustedPrice = openOrder.getPrice() - tradeEntries.getExtendedModifyValueX();
											openOrder.setPrice(adjustedPrice);
											System.out.println("BUY-automodifyingOrder.." + openOrder.toString());
											log.info("BUY-automodifyingOrder.." + openOrder.toString());
											openOrder = triggerOrder.autoModifyExistingOrder(kiteConnect, openOrder,
													tradeEntries,extendedTimes);
											extendedTimes=extendedTimes-1;
											isOrderModified=true;
											log.info("After BUY-automodifyingOrder.." + openOrder.toString());
										}
									} else {// SELL 
										// Mirror of the BUY rule: price 100 and Y 0.5 give 100.5.
										// An LTP of 100.5 or more raises the price by X and uses
										// up one extended modification.
										double comparePrice = openOrder.getPrice() + tradeEntries.getExtendedModifyValueY();
										int compareValue = Double.compare(lTPValue, comparePrice);

										System.out.println("SELL--LTP=" + lTPValue + "|cmpPrice=" + comparePrice + "|cmpVal=" + compareValue);
										log.info("SELL--LTP=" + lTPValue + "|cmpPrice=" + comparePrice + "|cmpVal=" + compareValue);
										if (compareValue >= 0) {
											adjustedPrice = openOrder.getPrice()+tradeEntries.getExtendedModifyValueX();
											openOrder.setPrice(adjustedPrice);
											System.out.println("SELL-automodifyingOrder.." + openOrder.toString());
											log.info("SELL-automodifyingOrder.." + openOrder.toString());
											openOrder = triggerOrder.autoModifyExistingOrder(kiteConnect, openOrder,
													tradeEntries,extendedTimes);
											log.info("After - SELL-automodifyingOrder.." + openOrder.toString());
											extendedTimes=extendedTimes-1;
											isOrderModified=true;
										}

									}
								} else {
									// Extended modifications are off or used up - modify with the normal values
									if(tradeEntries.isExitEnabled()){
										// With exit enabled the quantity is replaced by the exit
										// quantity before modifying. Because tradeEntries is
										// rebuilt each pass, this replacement is repeated each
										// time.
										tradeEntries.setStockQuantity(tradeEntries.getExitQuantity());
									}
									
									double adjustedPrice = 0.0;

									if (openOrder.getTransactionType().equalsIgnoreCase("BUY")) {
										// Same BUY rule as above, but with the normal X and Y
										// values. extendedTimes is not decremented here, so this
										// modify can repeat on every pass where the condition
										// holds.
										double comparePrice = openOrder.getPrice() - tradeEntries.getModifyValueY();
										int compareValue = Double.compare(lTPValue, comparePrice);

										System.out.println("BUY--LTP=" + lTPValue + "|cmpPrice=" + comparePrice
												+ "|cmpVal=" + compareValue);
										log.info("BUY--LTP=" + lTPValue + "|cmpPrice=" + comparePrice + "|cmpVal="
												+ compareValue);
										if (compareValue <= 0) {
											adjustedPrice = openOrder.getPrice() - tradeEntries.getModifyValueX();
											openOrder.setPrice(adjustedPrice);

											System.out.println("BUY-automodifyingOrder.." + openOrder.toString());
											log.info("BUY-automodifyingOrder.." + openOrder.toString());
											openOrder = triggerOrder.autoModifyExistingOrder(kiteConnect, openOrder,
													tradeEntries,extendedTimes);
											log.info("After BUY-automodifyingOrder.." + openOrder.toString());
											isOrderModified=true;
										}
									} else {
										// Normal SELL rule: the price is raised by X once the LTP
										// reaches the price plus Y.
										double comparePrice = openOrder.getPrice() + tradeEntries.getModifyValueY();
										int compareValue = Double.compare(lTPValue, comparePrice);

										System.out.println("SELL--LTP=" + lTPValue + "|cmpPrice=" + comparePrice
												+ "|cmpVal=" + compareValue);
										log.info("SELL--LTP=" + lTPValue + "|cmpPrice=" + comparePrice + "|cmpVal="
												+ compareValue);
										if (compareValue >= 0) {
											adjustedPrice = openOrder.getPrice() + tradeEntries.getModifyValueX();
											openOrder.setPrice(adjustedPrice);
											System.out.println("SELL-automodifyingOrder.." + openOrder.toString());
											log.info("SELL-automodifyingOrder.." + openOrder.toString());
											openOrder = triggerOrder.autoModifyExistingOrder(kiteConnect, openOrder,
													tradeEntries,extendedTimes);
											log.info("After SELL-automodifyingOrder.." + openOrder.toString());
											isOrderModified=true;
										}

									}
								}

							}
						}
					}
				}
			} catch (Exception ex) {
				// Any failure in a pass is logged, and the loop continues while running stays
				// true.
				log.error("Exception occured!" + ex.getMessage() + ";" + ex.getCause());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Only clears the flag; the pass in progress finishes before the loop exits.
	 */
	public void pause() {
		running = false;
	}

	/**
	 * Builds a fresh TradeEntries from the form. The product text comes from the MIS or CNC radio
	 * button and the side text from the buy or sell button, and any parse failure propagates to
	 * run().
	 */
	private boolean validate() {
		boolean isValid=true;
		boolean isUserPriceSelected = userRb.isSelected();
		boolean isExtendedEnabled = yesRb.isSelected();
		boolean isExitEnabled = exitYesRb.isSelected();

		if (isValid) {
			String product = "";
			if (misProdRb.isSelected()) {
				product = misProdRb.getText();
			} else {
				product = cncProdRb.getText();
			}
			tradeEntries = new TradeEntries(stockNameTxt.getText(), product, Integer.valueOf(quantityTxt.getText()),
					isUserPriceSelected, Double.valueOf(userPriceTxt.getText()),
					Double.valueOf(execPriceTxt.getText()), Integer.valueOf(roundTxt.getText()),
					Double.valueOf(modifyTxtX.getText()), Double.valueOf(modifyTxtY.getText()),
					Double.valueOf(extendedModifyTxtX.getText()), Double.valueOf(extendedModifyTxtY.getText()),
					Integer.valueOf(extendedTimesTxt.getText()),
					buyRb.isSelected() ? buyRb.getText() : sellRb.getText(), isExtendedEnabled, isExitEnabled,
					Integer.valueOf(exitQuantityTxt.getText()));
		}
		return isValid;
	}

}
