/*
 * Binds a ScreenAdapter row holder's title, icon and count widgets from a view located through the
 * Butter Knife finder, and clears the three references again on reset.
 */
package com.quamelia.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quamelia.R;

// Generated code from Butter Knife. Do not modify!
public class ScreenAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.quamelia.adapters.ScreenAdapter.ViewHolder target, Object source) {
    View view;
    // The quoted description names the holder field in the error raised when the layout lacks this
    // id.
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvtitle'");
    target.tvtitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.ivItem, "field 'ivIcon'");
    target.ivIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tvCount, "field 'tvCount'");
    target.tvCount = (TextView) view;
  }

  public static void reset(com.quamelia.adapters.ScreenAdapter.ViewHolder target) {
    target.tvtitle = null;
    target.ivIcon = null;
    target.tvCount = null;
  }
}
