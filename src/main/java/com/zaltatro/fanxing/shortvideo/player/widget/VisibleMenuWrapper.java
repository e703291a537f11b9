/*
 * Wraps another Menu so that counting and indexed lookup see only visible items, while every other
 * Menu call is forwarded unchanged. size and getItem use visible positions, countItems and
 * getItemAt let the caller choose visible or raw positions, and the remaining methods delegate.
 * When no menu is wrapped, each method returns null, 0 or false, or does nothing, instead of
 * failing.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

public class VisibleMenuWrapper implements Menu {
    private final String TAG = VisibleMenuWrapper.class.getSimpleName();

    private Menu wrappedMenu;
    /**
     * A reused buffer that is refilled on every visible lookup; a list returned earlier is
     * overwritten by the next call, so callers must not hold on to it.
     */
    private List<MenuItem> visibleItems = new ArrayList<MenuItem>();

    public VisibleMenuWrapper(Menu menu) {
        wrappedMenu = menu;
    }

    /**
     * The add methods return null when nothing is wrapped, so a caller that chains setIcon or a
     * similar call on the result gets a NullPointerException.
     */
    @Override
    public MenuItem add(CharSequence title) {
        return wrappedMenu != null
                ? wrappedMenu.add(title)
                : null;
    }

    @Override
    public MenuItem add(int titleRes) {
        return wrappedMenu != null
                ? wrappedMenu.add(titleRes)
                : null;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return wrappedMenu != null
                ? wrappedMenu.add(groupId, itemId, order, title)
                : null;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return wrappedMenu != null
                ? wrappedMenu.add(groupId, itemId, order, titleRes)
                : null;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return wrappedMenu != null
                ? wrappedMenu.addSubMenu(title)
                : null;
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return wrappedMenu != null
                ? wrappedMenu.addSubMenu(titleRes)
                : null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return wrappedMenu != null
                ? wrappedMenu.addSubMenu(groupId, itemId, order, title)
                : null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return wrappedMenu != null
                ? wrappedMenu.addSubMenu(groupId, itemId, order, titleRes)
                : null;
    }

    /**
     * With no wrapped menu, this reports 0 items added and leaves outSpecificItems untouched.
     */
    @Override
    public int addIntentOptions(int groupId, int itemId, int order,
                                ComponentName caller, Intent[] specifics, Intent intent,
                                int flags, MenuItem[] outSpecificItems) {
        return wrappedMenu != null
                ? wrappedMenu.addIntentOptions(groupId, itemId, order, caller, specifics, intent, flags, outSpecificItems)
                : 0;
    }

    @Override
    public void removeItem(int id) {
        if (wrappedMenu != null) {
            wrappedMenu.removeItem(id);
        }
    }

    @Override
    public void removeGroup(int groupId) {
        if (wrappedMenu != null) {
            wrappedMenu.removeGroup(groupId);
        }
    }

    @Override
    public void clear() {
        if (wrappedMenu != null) {
            wrappedMenu.clear();
        }
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        if (wrappedMenu != null) {
            wrappedMenu.setGroupCheckable(group, checkable, exclusive);
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        if (wrappedMenu != null) {
            wrappedMenu.setGroupVisible(group, visible);
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        if (wrappedMenu != null) {
            wrappedMenu.setGroupEnabled(group, enabled);
        }
    }

    /**
     * This is forwarded to the wrapped menu, which answers from its own items rather than through
     * countVisibleItems.
     */
    @Override
    public boolean hasVisibleItems() {
        return wrappedMenu != null
                ? wrappedMenu.hasVisibleItems()
                : false;
    }

    @Override
    public MenuItem findItem(int id) {
        return wrappedMenu != null
                ? wrappedMenu.findItem(id)
                : null;
    }

    /**
     * size returns the visible count, so loops from 0 to size() - 1 with getItem stay within
     * visible items; three items with the middle one hidden give 2.
     */
    @Override
    public int size() {
        return countItems(true);
    }

    /**
     * 获取菜单项个数
     * @param isVisible 为true则统计可显示菜单项个数
     * @return 对应菜单项个数
     */
    public int countItems(boolean isVisible) {
        // Visible counting walks every item, so each call costs one pass over the whole wrapped
        // menu.
        if (wrappedMenu == null)
            return 0;

        if (!isVisible) {
            return wrappedMenu.size();
        }
        return countVisibleItems();
    }

    private int countVisibleItems() {
        if (wrappedMenu == null)
            return 0;

        int total = wrappedMenu.size();
        // The count starts from the total and drops by one per hidden item; for example, 5 items
        // with 2 hidden give 5 - 2 = 3.
        int count = total;
        for (int i = 0; i < total; ++i) {
            if (!wrappedMenu.getItem(i).isVisible())
                --count;
        }
        return count;
    }

    private List<MenuItem> collectVisibleItems(Menu menu) {
        // The list is cleared first so that results from the previous lookup never carry over.
        visibleItems.clear();
        if (menu == null)
            return visibleItems;

        // Items are taken in the wrapped menu's order, so visible index i is the i-th visible item
        // counting from the top.
        int count = wrappedMenu.size();
        for (int i = 0; i < count; ++i) {
            if (wrappedMenu.getItem(i).isVisible())
                visibleItems.add(wrappedMenu.getItem(i));
        }
        return visibleItems;
    }

    private MenuItem findVisibleItem(int index) {
        if (wrappedMenu == null)
            return null;

        MenuItem result = null;
        List<MenuItem> items = collectVisibleItems(wrappedMenu);

        // Out-of-range indexes, including negatives, return null instead of throwing.
        if (index >= 0 && index < items.size())
            result = items.get(index);

        return result;
    }

    public MenuItem getItemAt(int index, boolean isVisible) {
        if (wrappedMenu == null)
            return null;

        if (!isVisible) {
            // A raw index goes straight to the wrapped menu, and that menu's own bounds rules
            // apply.
            return wrappedMenu.getItem(index);
        }
        // Each visible lookup rebuilds the list, so walking n items costs n full passes; with
        // items A, hidden B and C, index 1 returns C.
        return findVisibleItem(index);
    }

    /**
     * getItem always uses visible positions, so the indexes it accepts line up with size().
     */
    @Override
    public MenuItem getItem(int index) {
        return getItemAt(index, true);
    }

    @Override
    public void close() {
        // close is forwarded to the wrapped menu and does not touch the visible-item buffer.
        if (wrappedMenu != null) {
            wrappedMenu.close();
        }
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return wrappedMenu != null
                ? wrappedMenu.performShortcut(keyCode, event, flags)
                : false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return wrappedMenu != null
                ? wrappedMenu.isShortcutKey(keyCode, event)
                : false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return wrappedMenu != null
                ? wrappedMenu.performIdentifierAction(id, flags)
                : false;
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        // setQwertyMode is forwarded as-is and has no effect on the visible count or lookup.
        if (wrappedMenu != null) {
            wrappedMenu.setQwertyMode(isQwerty);
        }
    }
}
