/*
 * Runs a chain of reflective calls to produce a product query result. A first method yields a
 * client, and then three more methods are applied in turn, each to the value the previous step
 * returned. If any step returns null, the chain stops and null is returned. The classes and Method
 * handles all come in through the constructor, and CrashShield can either disable an instance or
 * absorb its failures.
 */
package unnamed;

import com.facebook.appevents.iap.InAppPurchaseUtils$IAPProductType;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class BillingReflectionHelper {
  public static BillingReflectionHelper instance;
  public static final InstanceLock lock = new InstanceLock();

  public final Class clientClass;
  public final Class resultClass;
  public final Method getInstanceMethod;
  public final Method productTypeMethod;
  public final Method listMethod;
  public final Method resultMethod;

  public BillingReflectionHelper(Class clientClass, Class resultClass, Method getInstanceMethod, Method productTypeMethod, Method listMethod, Method resultMethod) {
    this.clientClass = clientClass;
    this.resultClass = resultClass;
    this.getInstanceMethod = getInstanceMethod;
    this.productTypeMethod = productTypeMethod;
    this.listMethod = listMethod;
    this.resultMethod = resultMethod;
  }

  public final Object invokeProductQuery(InAppPurchaseUtils$IAPProductType productType, ArrayList productIds) {
    Class resultClass = this.resultClass;

    // When this instance is in CrashShield's disabled set, no reflective call is made and the
    // method returns null.
    boolean disabled = CrashShield.disabledObjects.contains(this);
    try {
      if (!disabled) {
        Object client = ReflectionUtils.invokeMethod(clientClass, getInstanceMethod, null);
        if (client != null) {
          Object builder = ReflectionUtils.invokeMethod(resultClass, productTypeMethod, client, productType.b());
          if (builder != null) {
            Object withList = ReflectionUtils.invokeMethod(resultClass, listMethod, builder, productIds);
            if (withList != null) {
              return ReflectionUtils.invokeMethod(resultClass, resultMethod, withList);
            }
          }
        }
      }
      return null;
    } catch (Throwable e) {
      // Any throwable, including one raised during reflection, is handed to CrashShield and yields
      // null, so callers get the same null for a failure as for a missing result.
      CrashShield.handleThrowable(this, e);
      return null;
    }
  }
}
