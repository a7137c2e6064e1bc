/*
 * Stand-in: the consent callbacks of the maker's ad layer (see AdManager).
 */

package unnamed;

public interface AdStateListener
{
  void onShown();

  void onResult(boolean status);

  void onDenied();
}
