// Stand-in for the iPayy SDK's in.verse.mpayment.request.Item (not served by any registry): the thing
// being bought, handed back in payment results (Serializable only, so putExtra stays unambiguous).
package in.verse.mpayment.request;

import java.io.Serializable;
import java.math.BigDecimal;

public class Item implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final BigDecimal price;

	public Item(String name, BigDecimal price) {
		this.name = name;
		this.price = price;
	}

	@Override
	public String toString() {
		return "Item[name=" + name + ", price=" + price + "]";
	}
}
