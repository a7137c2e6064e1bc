/*
 * Stand-in: the purchase callback of the maker's billing layer (see AdManager).
 */

package unnamed;

import java.util.ArrayList;

public interface PurchaseListener
{
  void onPurchasesUpdated(ArrayList<ProductInfo> products);
}
