/*
 * Applies one colour to everything a Toolbar draws. Title and subtitle text go through the
 * toolbar's own setters. The navigation icon, the overflow icon and each menu item's icon get one
 * shared SRC_IN colour filter. Then the toolbar's direct child views are tinted, going one level
 * down into an ActionMenuView for its text and image buttons. Only children that exist at call
 * time are reached, so menu items inflated later are not tinted by an earlier call. A null toolbar
 * returns at once.
 */
package com.braletra.smacx.app.util.customcontrol;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Tints a toolbar's title, subtitle, navigation and overflow icons and menu item icons with one
 * colour. The activity is not needed for this and may be null.
 */
public class ToolbarColorizeHelper {

    public static void colorizeToolbar(Toolbar toolbar, int color, Activity activity) {
        if (toolbar == null) {
            return;
        }
        // SRC_IN keeps each icon's alpha shape and replaces its colours, so a grey arrow and a
        // white dot both come out fully in color; the one filter object is reused for every
        // drawable below.
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);

        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);

        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            // mutate() gives this drawable its own state, so the filter stays on this toolbar and
            // does not reach other views that load the same icon resource.
            navigationIcon.mutate().setColorFilter(colorFilter);
        }
        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon.mutate().setColorFilter(colorFilter);
        }

        Menu menu = toolbar.getMenu();
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                Drawable icon = item.getIcon();
                if (icon != null) {
                    icon.mutate().setColorFilter(colorFilter);
                }
            }
        }

        // Views the toolbar lays out itself: the up button, title texts and action buttons.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // Each child is handled by the first type it matches; views of any other type are left
            // untouched.
            if (child instanceof ImageButton) {
                ((ImageButton) child).setColorFilter(colorFilter);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ActionMenuView) {
                ActionMenuView menuView = (ActionMenuView) child;
                for (int j = 0; j < menuView.getChildCount(); j++) {
                    View menuChild = menuView.getChildAt(j);
                    if (menuChild instanceof TextView) {
                        TextView textView = (TextView) menuChild;
                        textView.setTextColor(color);
                        // A text-style action item can carry its icon as a compound drawable
                        // (left, top, right or bottom), and any of the four slots may be null.
                        for (Drawable drawable : textView.getCompoundDrawables()) {
                            if (drawable != null) {
                                drawable.mutate().setColorFilter(colorFilter);
                            }
                        }
                    } else if (menuChild instanceof ImageButton) {
                        ((ImageButton) menuChild).setColorFilter(colorFilter);
                    }
                }
            }
        }
    }
}
