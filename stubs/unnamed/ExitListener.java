/*
 * Stand-in: what the exit dialog of the maker's ad layer calls on yes (see AdManager).
 */

package unnamed;

public interface ExitListener
{
  void onExitConfirmed();
}
