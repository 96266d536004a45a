/*
 * Orders menu items by descending sortOrder: sortOrder 5 comes before 2, and equal values tie.
 */
package app.chat;

import java.util.Comparator;

import me.zennovex.galaxy.planet.MenuAddonItem;

final class ItemRankComparator implements Comparator<MenuAddonItem>
{
	@Override
	public int compare(MenuAddonItem a, MenuAddonItem b)
	{
		return a.sortOrder < b.sortOrder ? 1 : a.sortOrder > b.sortOrder ? -1 : 0;
	}
}
