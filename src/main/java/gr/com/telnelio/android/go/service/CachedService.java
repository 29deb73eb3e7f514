/*
 * Base for services that fetch data through a SimpleService and cache the converted results. A
 * ServiceCallRunnable, run as a Callable, looks up a method by name on the service's class and
 * invokes it to get a Retrofit Response. It converts the body to the requested Type and stores the
 * result in the given LruCache under the method name. Subclasses supply the service and a sync
 * routine.
 */
package gr.com.telnelio.android.go.service;

import android.support.v4.util.LruCache;
import android.util.Log;

import gr.com.telnelio.android.go.StaticValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;

public abstract class CachedService {
  abstract void sync() throws Exception;
  protected abstract SimpleService getService();

  /**
   * A non-static inner class, so getService resolves against the enclosing CachedService.
   */
  protected class ServiceCallRunnable implements Callable<String> {
    String method;
    Converter converter;
    LruCache<String, Object> cache;
    Type type;

    public ServiceCallRunnable(String method, LruCache<String, Object> cache, Converter converter, Type type) {
      this.method = method;
      this.cache = cache;
      this.converter = converter;
      this.type = type;
    }

    @Override
    public String call() {
      try {
        // Finds only methods that take no parameters and are declared on the service's own runtime
        // class, not inherited ones.
        Method m = getService().getClass().getDeclaredMethod(method);
        // The invoked method must return a Response. Any other type fails the cast with an
        // exception that none of these catch blocks handle.
        Response resp = (Response) m.invoke(getService());

        Object out = null;
        try {
          out = converter.fromBody(resp.getBody(), type);
          // Debug-only step that reads the body again line by line and logs it at error level
          // together with the method name.
          if (StaticValues.onDebug) {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = null;
            try {
              reader = new BufferedReader(new InputStreamReader(resp.getBody().in()));
              String line;
              try {
                while ((line = reader.readLine()) != null) {
                  sb.append(line);
                }
              } catch (IOException e) {
                e.printStackTrace();
              }
            } catch (IOException e) {
              e.printStackTrace();
            }
            String jsonString = sb.toString();
            Log.e("method", method);
            Log.e("response", jsonString);
          }
        } catch (ConversionException e) {
          e.printStackTrace();
          return null;
        }

        // Keyed by method name, so a later call of the same method replaces the earlier cached
        // value.
        cache.put(method, out);
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
        // Returns null when the reflective call or the conversion fails and "" on success, so
        // callers can tell the two apart.
        return null;
      } catch (InvocationTargetException e) {
        e.printStackTrace();
        return null;
      } catch (IllegalAccessException e) {
        e.printStackTrace();
        return null;
      }
      return "";
    }
  }
}
