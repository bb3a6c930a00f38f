/*
 * Buys credit products on a worker thread that the constructor starts. Callers add products to
 * pendingPurchases, and run() wakes every 100 ms to send each one to the client in order. Names of
 * recorded purchases are kept in purchasedNames for the limit checks. A blocked or failed reply
 * sets a flag that the later checks read.
 */
import com.playray.credit.Product;
import com.playray.tools.Tools;

import java.util.Iterator;
import java.util.LinkedList;

public class PurchaseQueue implements Runnable {
	private GameContext context;
	private LinkedList<String> purchasedNames;
	private LinkedList<Product> pendingPurchases;
	private RandomFlag blockedFlag;
	private RandomFlag failedFlag;
	private RandomFlag running;

	protected PurchaseQueue(GameContext context) {
		this.context = context;
		purchasedNames = new LinkedList<String>();
		pendingPurchases = new LinkedList<Product>();
		blockedFlag = new RandomFlag();
		failedFlag = new RandomFlag();
		running = new RandomFlag(true);
		new Thread(this).start();
	}

	public void run() {
		int check = Stage.controlFlag;
		int result;
		do {
			// Each pass drains every pending product before reading running, so products queued
			// before stop() are still bought.
			Tools.sleep(100L);
			for (;;) {
				if (!pendingPurchases.isEmpty()) {
					Product product = pendingPurchases.removeFirst();
					result = context.client.buyProduct(product);
					if (check != 0) break;
					resultCheck: {
						// Reply 51 marks purchases as blocked, which makes canAfford() return
						// false from then on. Any other reply except 1 marks the queue as failed.
						if (result == 51) {
							blockedFlag.setFlag(true);
							if (check == 0) break resultCheck;
						}
						if (result != 1) {
							failedFlag.setFlag(true);
						}
					}
					if (check == 0) continue;
				}
				result = running.isFlagged() ? 1 : 0;
				break;
			}
		} while (result != 0);
	}

	public boolean canAfford(Product product) {
		if (blockedFlag.isFlagged()) return false;
		return context.client.getCredits() >= product.getProductPrice();
	}

	public boolean notPurchased(Product product) {
		return !purchasedNames.contains(product.getProductName());
	}

	public boolean isUnderLimit(Product product, int limit) {
		int check = Stage.controlFlag;
		String name = product.getProductName();
		int purchaseCount = 0;
		Iterator<String> iterator = purchasedNames.iterator();
		while (iterator.hasNext()) {
			// Counts earlier purchases with the same name. For example, two recorded and a limit
			// of 3 gives true.
			if (iterator.next().equals(name)) { purchaseCount++;
				if (check != 0) break;
				}
			if (check != 0) break;
		}
		return purchaseCount < limit;
	}

	public boolean hasFailed() {
		return failedFlag.isFlagged();
	}

	/**
	 * Allows a product only once by name, but does not record the name itself; markPurchased()
	 * does that.
	 */
	public boolean queuePurchase(Product product) {
		if (hasFailed()) return false;
		if (!canAfford(product)) return false;
		if (!notPurchased(product)) return false;
		pendingPurchases.add(product);
		return true;
	}

	public void markPurchased(Product product) {
		purchasedNames.addLast(product.getProductName());
	}

	public void undoLastPurchase() {
		// Removes only the most recent name. On an empty list, LinkedList throws
		// NoSuchElementException.
		purchasedNames.removeLast();
	}

	public boolean canPurchase(Product product, int limit) {
		if (hasFailed()) return false;
		if (!canAfford(product)) return false;
		if (!isUnderLimit(product, limit)) return false;
		return true;
	}

	/**
	 * Unlike queuePurchase(), this records the name and queues the product at once, with no
	 * checks. ItemPanel calls canPurchase() first.
	 */
	public void recordPurchase(Product product, int limit) {
		purchasedNames.add(product.getProductName());
		pendingPurchases.add(product);
	}

	protected void stop() {
		running.setFlag(false);
	}
}
