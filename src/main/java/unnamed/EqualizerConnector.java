package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.fenvaro.equalizer10.service.EQService;

/**
 * Binds and unbinds EQService for a screen.
 */
public class EqualizerConnector
{
  public static class ServiceToken
  {
    final Context context;
    final ServiceConnection connection;

    ServiceToken(Context context, ServiceConnection connection)
    {
      this.context = context;
      this.connection = connection;
    }
  }

  // Returns null when the binding can't start.
  public static ServiceToken bindService(Context context, ServiceConnection connection)
  {
    if (!context.bindService(new Intent(context, EQService.class), connection, Context.BIND_AUTO_CREATE))
    {
      return null;
    }
    return new ServiceToken(context, connection);
  }

  // A null token, from a binding that never started, unbinds nothing.
  public static void unbindService(ServiceToken token)
  {
    if (token != null)
    {
      token.context.unbindService(token.connection);
    }
  }
}
