/*
 * Dismisses the given AlertDialog when run; setCurrent posts it with a delay for alerts whose type
 * is not WARNING, CONFIRMATION or INFO.
 */
package com.a.a.b.a;

import android.app.AlertDialog;

final class DialogAutoDismissTask
  implements Runnable
{
  final MidpDevice device;
  private final AlertDialog dialog;

  DialogAutoDismissTask(MidpDevice device, AlertDialog dialog)
  {
    this.device = device;
    this.dialog = dialog;
  }

  @Override
  public final void run()
  {
    this.dialog.dismiss();
  }
}
