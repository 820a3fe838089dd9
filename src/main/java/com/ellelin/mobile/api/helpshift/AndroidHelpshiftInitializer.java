/*
 * Installs the Supplier that AndroidHelpShiftProtocol.link calls. It picks HelpShiftSDK when
 * HelpShiftUtils reports support, and EmptyHelpshiftApi otherwise.
 */
package com.ellelin.mobile.api.helpshift;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.helpshift.EmptyHelpshiftApi;
import com.ellelin.mobile.helpshift.HelpShiftProtocol;
import com.ellelin.mobile.helpshift.HelpShiftSDK;

public class AndroidHelpshiftInitializer {
  /**
   * Returns its argument unchanged, by way of passThrough.
   */
  public static HelpShiftProtocol identity(HelpShiftProtocol value) {
    return passThrough(value);
  }

  public static void init(final BaseActivity activity) {
    // A single implementation instance is created and shared by every linked handle.
    final HelpShiftProtocol protocol = HelpShiftUtils.isSupported() ? new HelpShiftSDK(activity) : new EmptyHelpshiftApi();
    AndroidHelpShiftProtocol.initialize(new AndroidHelpShiftProtocol.Supplier() {
      @Override
      public HelpShiftProtocol get() {
        // Every call returns the same captured object rather than building a new one.
        return passThrough(protocol);
      }
    });
  }

  private static HelpShiftProtocol passThrough(HelpShiftProtocol value) {
    return value;
  }
}
