/*
 * Number-pad theme adding normal and active key icon arrays; clone returns a shallow copy that
 * shares both arrays.
 */
package app.theme.model;

public class NumberPadTheme extends ThemeBase implements Cloneable {

	public int[] numberIcons;
	public int[] numberActiveIcons;

	@Override
	public NumberPadTheme clone() {
		try {
			return (NumberPadTheme) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

}
