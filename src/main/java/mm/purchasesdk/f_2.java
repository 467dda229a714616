/*
 * Static helpers for a purchase flow. a(Context) runs one-time setup, including the client SDK
 * init in b(Context), and c(Context) checks the app id and key. The callback methods send each
 * result code to handler1 as a message, to a dialog, or straight to the listener. Two static flags
 * are set only after their step succeeds, so a failed call repeats the whole step next time. Codes
 * that carry a result get a HashMap with Paycode, plus OrderId, LeftDay, TradeID and, in b,
 * OrderType, each added only when non-blank.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;

import java.util.HashMap;

import mm.purchasesdk.l.c;
import mm.purchasesdk.l.d;
import mm.purchasesdk.l.e;
import mm.purchasesdk.l.f;
import mm.purchasesdk.l.g;
import mm.purchasesdk.ui.u;

public class f_2
{
  /**
   * Set once every step of a(Context) has succeeded; while it is false, each call repeats all of
   * them.
   */
  private static boolean a = false;
  /**
   * Set after the client SDK init succeeds and its getIMSI and getDeviceID results have been
   * stored.
   */
  private static boolean b = false;
  
  public static int a(Context context)
  {
    int result = 0;
    // Returns 200 when the channel lookup gives null, otherwise the result of b(Context); a is set
    // only when that result is 0.
    if (!a)
    {
      f.X(context.getPackageName());
      d.g(c.d());
      Boolean networkFlag = g.a_6(context);
      d.d(networkFlag);
      String channelId = mm.purchasesdk.d.a_2.a(context);
      if (channelId == null)
        return 200;
      d.N(channelId);
      mm.purchasesdk.fingerprint.c.init();
      result = b(context);
      if (result != 0)
        return result;
      a = true;
    }
    return result;
  }

  public static void a(Handler handler1, Handler handler2, b_2 listener, int code)
  {
    Message message;
    // In cases 1, 2 and 3, code 100 posts a message to handler1 whose what equals d.ab and whose
    // obj is the listener. Code 6 in cases 1 and 2 opens the dialog instead. For example, d.ab 2
    // with code 100 posts what 2 with arg1 0.
    switch (d.ab)
    {
    default:
      return;
    case 1:
      if (code == 100)
      {
        message = handler1.obtainMessage();
        message.what = 1;
        message.obj = listener;
        message.sendToTarget();
        return;
      }
      if (code == 6)
      {
        a(listener, handler1, handler2);
        return;
      }
      listener.onQueryFinish(code, null);
      return;
    case 2:
      if (code == 100)
      {
        Message orderMessage = handler1.obtainMessage();
        orderMessage.what = 2;
        orderMessage.obj = listener;
        orderMessage.arg1 = 0;
        orderMessage.sendToTarget();
        return;
      }
      if (code == 6)
      {
        a(listener, handler1, handler2);
        return;
      }
      listener.a(code, null);
      return;
    // Reports the given code when d.g() is true or d.d() is false; otherwise it reports 100
    // whatever the code was.
    case 0:
      if(d.g() || !d.d())
      {
    	  listener.onInitFinish(code);
    	  return;
      }
      listener.onInitFinish(100);
      return;
    // Case 3 has no body and falls out of the switch; every other case returns first, so only case
    // 3 reaches the code below.
    case 3:
    }
    if (code == 100)
    {
      message = handler1.obtainMessage();
      message.what = 3;
      message.obj = listener;
      message.sendToTarget();
      return;
    }
    listener.onUnsubscribeFinish(code);
  }

  public static void a(b_2 listener, int code)
  {
    // Only 101 builds a result map, and Paycode is put even when its value is null; any other code
    // reports null.
    if (code == 101)
    {
      HashMap result = new HashMap();
      String orderId = d.Y();
      result.put("Paycode", d.H());
      if ((orderId != null) && (orderId.trim().length() != 0))
        result.put("OrderId", orderId);
      String value = d.b();
      if ((value != null) && (((String)value).trim().length() != 0))
        result.put("LeftDay", value);
      value = d.X();
      if ((value != null) && (((String)value).trim().length() != 0))
        result.put("TradeID", value);
      listener.onQueryFinish(code, result);
      return;
    }
    listener.onQueryFinish(code, null);
  }

  private static void a(b_2 listener, Handler handler1, Handler handler2)
  {
    new mm.purchasesdk.c.a_2(d.getContext(), listener, handler1, handler2).show();
  }

  private static int b(Context context)
  {
    int initResult = 0;
    if (!b)
    {
        // d.g() chooses between the phone and pad SDK, and it is read again after init to pick the
        // matching IMSI and device-id getters. Init results 1 to 4 become 210 to 213, an exception
        // becomes 214, and any other value counts as success.
        try {
        	boolean isPhone = d.g(); 
            if (isPhone)
              initResult = MMClientSDK_ForPhone.initialMMSDK(context, g.a());
            else
              initResult = MMClientSDK_ForPad.initialMMSDK(context, g.a_5());
            if (initResult == 1)
              return 210;
            if (initResult == 2)
              return 211;
            if (initResult == 3)
              return 212;
            if (initResult == 4)
              return 213;
        }
        catch (Exception exception)
        {
          e.a("InitCASDK", "init mmclientsdk failure", exception);
          return 214;
        }
        
        if(d.g()){
        	d.Q(MMClientSDK_ForPhone.getIMSI());
            d.R(MMClientSDK_ForPhone.getDeviceID());
        }
        else{
        	d.Q(MMClientSDK_ForPad.getIMSI_PAD());
            d.R(MMClientSDK_ForPad.getDeviceID_PAD());
        }
        b = true;
    }
    return 0;
  }

  public static void b(Handler handler1, Handler handler2, b_2 listener, int code)
  {
    // 101 and 102 deliver the map through listener.a(code, map), and 102 first calls l() and m().
    // 104 calls listener.a(104), then a(map), then a(), in that order.
    if ((102 == code) || (104 == code) || (101 == code))
    {
      if (102 == code)
      {
        mm.purchasesdk.f.a_2.l();
        mm.purchasesdk.f.a_2.m();
      }
      HashMap result = new HashMap();
      String value = d.H();
      result.put("Paycode", value);
      value = d.Y();
      if ((value != null) && (value.trim().length() != 0))
        result.put("OrderId", value);
      value = d.b();
      if ((value != null) && (value.trim().length() != 0))
        result.put("LeftDay", value);
      value = d.X();
      if ((value != null) && (value.trim().length() != 0))
        result.put("TradeID", value);
      value = d.n();
      if ((value != null) && (value.trim().length() != 0))
        result.put("OrderType", value);
      if ((code == 102) || (101 == code))
        listener.a(code, result);
      else if (code == 104)
      {
        listener.a(104);
        listener.a(result);
        listener.a();
      }
    }
    else
    {
      // 240 and 422 hand control to u.a() and return without calling the listener here; 240 first
      // calls l() and m().
      if (240 == code)
      {
        mm.purchasesdk.f.a_2.l();
        mm.purchasesdk.f.a_2.m();
        u.a().a(handler1, handler2, listener, g_2.a());
        return;
      }
      if (422 == code)
      {
        String orderCode = d.E();
        u.a().a(code, orderCode, listener, handler1, handler2, null);
        return;
      }
      // Every other code is a failure: failInfo is an empty map when g_2.a_6() is true and null
      // otherwise, and the listener receives it after l() and c_2.onEventRT run.
      HashMap failInfo = null;
      if (g_2.a_6())
      {
        failInfo = new HashMap();
      }
      e.e("PurchaseInternal", " order fail =" + code);
      mm.purchasesdk.f.a_2.l();
      c_2.onEventRT(d.getContext(), d.F(), null);
      listener.a(code, failInfo);
    }
  }

  public static void b()
  {
    u.a().b(g_2.a());
  }

  /**
   * Returns 112 for a blank app id, a blank app key or a null company id, and 110 when
   * g.b(context) is false. It returns 0 only after the trimmed company id, the app id and the app
   * key have been passed to d.
   */
  public static int c(Context context)
  {
    int result = 112;
    String appId = d.F();
    String appKey = d.G();
    if ((appId == null) || (appId.trim().length() == 0))
    {
      e.e("PurchaseInternal", "appid is null");
      return result;
    }
	else if ((appKey == null) || (appKey.trim().length() == 0)) {
		e.e("PurchaseInternal", "appkey is null");
		return result;
	}
    String companyId = mm.purchasesdk.g.d.b(context);
    if (companyId == null)
      return result;
    d.V(companyId.trim());
    d.b(appId, appKey);
    if (!g.b(context))
      return 110;
    Boolean networkFlag = g.a_6(context);
    d.d(networkFlag);
    return 0;
  }
}
