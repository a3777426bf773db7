/*
 * Holds one snapshot of the order form's values, read by TriggerOrder and the price lookup; the
 * constructor fixes every field except the stock quantity, which has a setter.
 */
package demo.automation.trade.model;

public class TradeEntries {

	String stockName, product, transactionType;
	/**
	 * round is the number of decimals that TriggerOrder rounds order prices to, half up.
	 */
	int stockQuantity, round, extendedTimes, exitQuantity;
	double userPrice, execPrice, modifyValueX, modifyValueY, extendedModifyValueX, extendedModifyValueY;
	/**
	 * isUserPriceSelected picks userPrice over execPrice when an order is placed.
	 */
	boolean isUserPriceSelected, isExtendedEnabled, isExitEnabled;

	/**
	 * Takes sixteen positional arguments, six of them adjacent doubles, so a swapped pair still
	 * compiles; callers must follow this exact order.
	 */
	public TradeEntries(String stockName, String product, int stockQuantity, boolean isUserPriceSelected,
			double userPrice, double execPrice, int round, double modifyValueX, double modifyValueY,
			double extendedModifyValueX, double extendedModifyValueY, int extendedTimes, String transactionType,
			boolean isExtendedEnabled, boolean isExitEnabled, int exitQuantity) {
		this.stockName = stockName;
		this.product = product;
		this.stockQuantity = stockQuantity;
		this.isUserPriceSelected = isUserPriceSelected;
		this.userPrice = userPrice;
		this.execPrice = execPrice;
		this.round = round;
		this.modifyValueX = modifyValueX;
		this.modifyValueY = modifyValueY;
		this.extendedModifyValueX = extendedModifyValueX;
		this.extendedModifyValueY = extendedModifyValueY;
		this.extendedTimes = extendedTimes;
		this.transactionType = transactionType;
		this.isExtendedEnabled = isExtendedEnabled;
		this.isExitEnabled = isExitEnabled;
		this.exitQuantity = exitQuantity;
	}

	public String getStockName() {
		return stockName;
	}

	public String getProduct() {
		return product;
	}

	public int getStockQuantity() {
		return stockQuantity;
	}

	/**
	 * The only setter. TriggerOrder reads the quantity on every place and modify call, so later
	 * calls use the new value.
	 */
	public void setStockQuantity(int stockQuantity) {
		this.stockQuantity = stockQuantity;
	}

	public boolean isUserPriceSelected() {
		return isUserPriceSelected;
	}

	public double getUserPrice() {
		return userPrice;
	}

	public double getExecPrice() {
		return execPrice;
	}

	public int getRound() {
		return round;
	}

	public double getModifyValueX() {
		return modifyValueX;
	}

	public double getModifyValueY() {
		return modifyValueY;
	}

	public double getExtendedModifyValueX() {
		return extendedModifyValueX;
	}

	public double getExtendedModifyValueY() {
		return extendedModifyValueY;
	}

	public int getExtendedTimes() {
		return extendedTimes;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public boolean isExtendedEnabled() {
		return isExtendedEnabled;
	}

	public boolean isExitEnabled() {
		return isExitEnabled;
	}

	public int getExitQuantity() {
		return exitQuantity;
	}

	/**
	 * Covers only name, side, product, quantity and the two prices, e.g.
	 * "SS|BUY|MIS|5|100.0|98.04".
	 */
	@Override
	public String toString() {
		return stockName + "|" + transactionType + "|" + product + "|" + stockQuantity + "|" + userPrice + "|" + execPrice;
	}
}
