/*
 * Stand-in: a product of the maker's billing layer, and whether it is bought (see AdManager).
 */

package unnamed;

public class ProductInfo
{
  public final String id;
  public final boolean bought;

  public ProductInfo(String id, boolean bought)
  {
    this.id = id;
    this.bought = bought;
  }
}
