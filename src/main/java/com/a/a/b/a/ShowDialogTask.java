/*
 * Fills a prepared AlertDialog with a title and a content view and shows it when run on the
 * platform handler, where setCurrent posts it; an alert whose title is null is never shown.
 */
package com.a.a.b.a;

import android.app.AlertDialog;
import android.view.View;

final class ShowDialogTask
  implements Runnable
{
  final MidpDevice device;
  private final String title;
  private final AlertDialog dialog;
  private final View view;

  ShowDialogTask(MidpDevice device, String title, AlertDialog dialog, View view)
  {
    this.device = device;
    this.title = title;
    this.dialog = dialog;
    this.view = view;
  }

  @Override
  public final void run()
  {
    if (this.title != null) {
      this.dialog.setTitle(this.title);
      this.dialog.setView(this.view);
      this.dialog.show();
    }
  }
}
