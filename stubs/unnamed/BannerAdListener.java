/*
 * Stand-in: the banner callbacks of the maker's ad layer (see AdManager).
 */

package unnamed;

public class BannerAdListener
{
  public void onAdLoaded()
  {
  }
}
