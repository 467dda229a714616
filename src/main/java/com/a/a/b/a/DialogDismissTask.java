/*
 * Dismisses the given AlertDialog when run; setCurrent posts it with a delay for WARNING,
 * CONFIRMATION and INFO alerts whose timeout is not zero.
 */
package com.a.a.b.a;

import android.app.AlertDialog;

final class DialogDismissTask
  implements Runnable
{
  final MidpDevice device;
  private final AlertDialog dialog;

  DialogDismissTask(MidpDevice device, AlertDialog dialog)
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
