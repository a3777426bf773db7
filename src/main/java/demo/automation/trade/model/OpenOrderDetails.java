/*
 * Mutable record of one order's id, side, price and quantity, filled and updated by TriggerOrder;
 * quantity can be set but is read back only through toString, which prints e.g.
 * "orderId=1|BUY|price=100.0|quantity=5".
 */
package demo.automation.trade.model;

public class OpenOrderDetails {

	String orderId, transactionType;
	double price;
	int quantity;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	@Override
	public String toString() {
		return "orderId=" + orderId + "|" + transactionType + "|price=" + price + "|quantity=" + quantity;
	}
}
