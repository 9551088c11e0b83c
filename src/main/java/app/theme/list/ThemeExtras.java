/*
 * Supplies the extra-theme list for ThemeHelper; each getThemeObjects call allocates and returns a
 * fresh, empty list.
 */
package app.theme.list;

import java.util.ArrayList;

import app.theme.model.ThemeBase;

public class ThemeExtras extends ThemeBase
{

	ArrayList<Object> themeObjects;

	private void initThemeObjects()
	{

		themeObjects = new ArrayList<>();

	}


	public ArrayList<Object> getThemeObjects()
	{
		initThemeObjects();
		return themeObjects;
	}

}
