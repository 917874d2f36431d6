/*
 * Shared constants: intent keys, extra names and the application context, which is read once when
 * the class first loads and so is null if that happens before App.onCreate.
 */
package in.melvatec.skynetcableprepaidapp.app;

import android.content.Context;

public class Constant {
    public static final Context CONTEXT = App.getContext();
    public static final String DASHBOARD_KEY = "in.melvatec.ccndigitallcoprepaidapp.home";
    public static final String RECHARGE_KEY = "in.melvatec.ccndigitallcoprepaidapp.recharge";
    public static final String CUSTOMER_ID = "customerid";
    public static final String LCO_ID = "lcoId";
}
