/*
 * Builds a table of every colour declared in the app's R.color class once, then turns those named
 * colours into state-dependent ColorStateList and StateListDrawable objects for buttons, text and
 * list dividers. Name-based methods resolve names through getColor, where an unknown name becomes
 * 0, and forward to int-based builders. Those builders create GradientDrawable shapes through the
 * private create* helpers, which read corner radii and stroke width from dimension resources. Text
 * colour lists are kept in a weak-reference cache keyed by their colour values, and flush empties
 * it. One shared instance is created by the first from call.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.ColorUtils;
import android.util.StateSet;
import android.widget.ListView;

import com.allevan.android.goevent.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

public class GOColorManager implements GOManager {

	/**
	 * Factor applied to alpha by colorAsPressed: an opaque alpha of 255 becomes 127, because the
	 * int cast truncates 127.5.
	 */
	public static final double PRESSED_ALPHA_MODIFIER = .5;

	private static GOColorManager instance;
	/**
	 * The first call creates the instance, which keeps the application context; any context passed
	 * on a later call is ignored.
	 */
	public static GOColorManager from(Context context) {
		if (instance == null) {
			instance = new GOColorManager(context);
		}

		return instance;
	}

	/**
	 * Keys are the colour ints joined with dashes. Values are weak, so a list no caller holds can
	 * be collected; its key then stays in the map until the same colours are requested again,
	 * which rebuilds the list, or until flush runs.
	 */
	private final HashMap<String, WeakReference<ColorStateList>> colorStateListCache = new HashMap<String, WeakReference<ColorStateList>>();
	private final HashMap<String, Integer> colorsByName = new HashMap<String, Integer>();

	private Context context;

	/**
	 * Reads every declared R.color field by reflection: the field name becomes the key and its
	 * static int is used as the resource id to resolve. The names and colours arrays are filled in
	 * parallel, so index i in both belongs to the same field.
	 */
	GOColorManager(Context context) {
		// On obtient le context de l'application
		this.context = context.getApplicationContext();
		if (this.context == null) {
			this.context = context;
		}

		// Récupération des noms des couleurs
		final Field[] fields = R.color.class.getDeclaredFields();
		final String[] names = new String[fields.length];
		for (int i = 0, l = fields.length; i < l; i++) {
			names[i] = fields[i].getName();
		}

		final int[] colors = new int[fields.length];
		for (int i = 0, l = fields.length; i < l; i++) {
			// A failure to read the field or resolve the colour stores 0, the same value getColor
			// returns for an unknown name.
			try {
				colors[i] = context.getResources().getColor(fields[i].getInt(null));
			}
			catch (Exception e) {
				colors[i] = 0;
			}
		}

		// On les ajoute dans la HashMap
		for (int i = 0, l = names.length; i < l; i ++) {
			colorsByName.put(names[i], colors[i]);
		}
	}

	/**
	 * Get an Int representation of a color
	 *
	 * @param colorName Name of the color to get
	 * @return The color as an int, or 0 if nothing found.
	 */
	public final int getColor(final String colorName) {
		// A null name and a missing name both yield 0 (transparent black), so callers cannot tell
		// them apart from a colour defined as transparent. The containsKey check also avoids
		// unboxing a null Integer.
		return colorName == null || !colorsByName.containsKey(colorName) ? 0 : colorsByName.get(colorName);
	}

	/**
	 * Remove the standard divider, so that we see nothing
	 * between elements inside the ListView.
	 *
	 * @param listView The ListView where the changes are applied
	 */
	public final void removeDefaultListSeparatorColor(final ListView listView) {
		listView.setDivider(null);
		listView.setDividerHeight(0);
	}

	/**
	 * Define a new color as a divider for the specified ListView
	 *
	 * @param listView The ListView where the changes are applied
	 * @param tagColor The newly applied color
	 */
	@SuppressWarnings("deprecation")
	public final void setListSeparatorColor(final ListView listView, final String tagColor) {
		// Both values are pixel sizes read from dimension resources. The padding insets the
		// divider on the left and right only, so the line stops that far short of each cell edge.
		final int dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
		final int padding = context.getResources().getDimensionPixelSize(R.dimen.cell_padding);

		final InsetDrawable divider = new InsetDrawable(createSolidDrawable(getColor(tagColor)), padding, 0, padding, 0);
		listView.setDivider(divider);
		listView.setDividerHeight(dividerHeight);
    }

	public final ColorStateList getButtonTextColorStateList() {
		return getButtonTextColorStateList("button_text", "button_text_pressed", "button_text_disabled");
	}

	public final ColorStateList getButtonTextColorStateList(final String tagColor, final String tagPressed, final String tagDisabled) {
		return getButtonTextColorStateList(getColor(tagColor), getColor(tagPressed), getColor(tagDisabled));
	}

	public final ColorStateList getButtonTextColorStateList(final int normal, final int pressed, final int disabled) {
		// Example: normal 0xFF000000 with pressed and disabled both 0 gives the key -16777216-0-0.
		// The numbers follow parameter order, so swapping two colours uses a different entry.
		final String hash = String.format(Locale.US, "%d-%d-%d", normal, pressed, disabled);

		WeakReference<ColorStateList> reference = colorStateListCache.get(hash);
		if (reference != null) {
			final ColorStateList list = reference.get();

			if (list != null) {
				return list;
			}
		}

		// The first matching state set wins, so the disabled entry is checked before pressed, and
		// the wildcard must stay last or it would match every state. -state_enabled matches a view
		// that is not enabled.
		final int[][] states = new int[][] {
				new int[] { -android.R.attr.state_enabled },
				new int[] { android.R.attr.state_pressed },
				StateSet.WILD_CARD
		};

		final int[] colors = new int[] {
				disabled,
				pressed,
				normal
		};

		final ColorStateList list = new ColorStateList(states, colors);
		colorStateListCache.put(hash, new WeakReference<ColorStateList>(list));
		return list;
    }

	/**
	 * radius is a dimension resource id, not pixels: button_radius_size when round is true, or 0
	 * for square corners. getButtonBackgroundRoundedRectDrawable passes its radius the same way,
	 * and createShapeDrawable resolves it.
	 */
	public final Drawable getButtonBackgroundRectDrawable(final boolean round) {
		return getButtonBackgroundDrawable("button_background", "button_background_pressed", "button_background_selected",
				"button_background_disabled", GradientDrawable.RECTANGLE, round ? R.dimen.button_radius_size : 0);
    }

	public final Drawable getButtonBackgroundRoundedRectDrawable(final int radius) {
		return getButtonBackgroundDrawable("button_background", "button_background_pressed", "button_background_selected",
				"button_background_disabled", GradientDrawable.RECTANGLE, radius);
	}

	public final Drawable getButtonBackgroundDrawable(final int shape) {
		return getButtonBackgroundDrawable("button_background", "button_background_pressed", "button_background_selected",
				"button_background_disabled", shape, 0);
	}

	public final Drawable getButtonRoundedBackgroundDrawable(final String normal, final String pressed,
															 final String selected, final String disabled, final int shape) {
		return getButtonBackgroundDrawable(
				normal,
				pressed,
				selected,
				disabled,
				shape, R.dimen.button_radius_size);
	}

	/**
	 * A state argument equal to -1 leaves that state out. As an ARGB int, -1 is also opaque white.
	 * Entries are matched in the order they are added: disabled, then pressed, then focused or
	 * selected, then the unconditional normal entry, which has to be last.
	 */
	public final Drawable getButtonBackgroundDrawable(final int normal, final int pressed,
										final int selected, final int disabled,
										final int shape, final int radius) {
		final StateListDrawable drawable = new StateListDrawable();

		if (disabled != -1) {
			drawable.addState(new int[] { -android.R.attr.state_enabled }, createShapeDrawable(disabled, shape, radius));
		}

		if (pressed != -1) {
			drawable.addState(new int[] { android.R.attr.state_pressed }, createShapeDrawable(pressed, shape, radius));
		}

		if (selected != -1) {
			drawable.addState(new int[] { android.R.attr.state_focused }, createShapeDrawable(selected, shape, radius));
			drawable.addState(new int[] { android.R.attr.state_selected }, createShapeDrawable(selected, shape, radius));
		}

		drawable.addState(StateSet.WILD_CARD, createShapeDrawable(normal, shape, radius));

		return drawable;
	}

	public final Drawable getButtonBackgroundDrawable(final String normal, final String pressed,
										final String selected, final String disabled,
										final int shape, final int radius) {
		// A null normal name returns null. Any other null name becomes -1 and its state is left
		// out, whereas an unknown non-null name becomes 0 and still adds a transparent entry.
		if (normal == null) {
			return null;
		}

		return getButtonBackgroundDrawable(
				getColor(normal),
				pressed != null ? getColor(pressed) : -1,
				selected != null ? getColor(selected) : -1,
				disabled != null ? getColor(disabled) : -1,
				shape, radius);
   }

	/**
	 * The pressed colour is the normal colour at half alpha, and shape 0 is
	 * GradientDrawable.RECTANGLE. The selected and disabled names resolve to 0 rather than -1 when
	 * undefined, so their entries are added even then.
	 */
	public final Drawable getButtonRoundedBackgroundDrawableAutoPressed(final String normal, final int radius) {
		return getButtonBackgroundDrawable(
				getColor(normal),
				colorNameAsPressedColor(normal),
				getColor("button_background_selected"),
				getColor("button_background_disabled"),
				0,
				radius);
	}

	public final Drawable getStrokedButtonBackgroundDrawable(final String normal, final String pressed, final String disabled, final String tagStroke, final int radius) {
        // The pressed colour also serves the focused and selected states. Every state shares the
        // same stroke colour and width. The four-argument overload passes pressed as disabled too,
        // so a disabled button looks pressed.
        if (normal == null || tagStroke == null) {
            return null;
        }

        final StateListDrawable drawable = new StateListDrawable();

        if (disabled != null) {
            drawable.addState(new int[] { -android.R.attr.state_enabled }, createStrokedShapeDrawable(getColor(disabled), getColor(tagStroke), radius));
        }

        if (pressed != null) {
            drawable.addState(new int[] { android.R.attr.state_pressed }, createStrokedShapeDrawable(getColor(pressed), getColor(tagStroke), radius));
            drawable.addState(new int[] { android.R.attr.state_focused }, createStrokedShapeDrawable(getColor(pressed), getColor(tagStroke), radius));
            drawable.addState(new int[] { android.R.attr.state_selected }, createStrokedShapeDrawable(getColor(pressed), getColor(tagStroke), radius));
        }

        drawable.addState(StateSet.WILD_CARD, createStrokedShapeDrawable(getColor(normal), getColor(tagStroke), radius));

        return drawable;
    }

	public final Drawable getStrokedButtonBackgroundDrawable(final String normal, final String pressed, final String tagStroke, final int radius) {
		return getStrokedButtonBackgroundDrawable(normal, pressed, pressed, tagStroke, radius);
	}

	public final Drawable getStrokedButtonBackgroundDrawableAutoPressed(final boolean round) {
		return getStrokedButtonBackgroundDrawableAutoPressed("rightMenu_favoritesZone_text",
				round ? R.dimen.button_radius_size : 0);
	}

	public final Drawable getStrokedButtonBackgroundDrawableAutoPressed(final String tintColor, final int radius) {
		if (tintColor == null) {
			return null;
		}

		// Example: a main colour 0xFF336699 gives a pressed outline of 0x7F336699. Both drawables
		// have a transparent fill, because createStrokeDrawable fills with 0.
		final int main_color = getColor(tintColor);
		final int pressed_color = colorAsPressed(main_color);

		final StateListDrawable drawable = new StateListDrawable();

		drawable.addState(new int[] {android.R.attr.state_pressed}, createStrokeDrawable(pressed_color, radius));
		drawable.addState(StateSet.WILD_CARD, createStrokeDrawable(main_color, radius));

		return drawable;
	}

	public final ColorStateList getColorStateList(final String normal) {
		return getColorStateList(normal, null);
    }

	public final ColorStateList getColorStateList(final String normal, final String pressed) {
		return getColorStateList(normal, pressed, null);
    }

	public final ColorStateList getColorStateList(final int normal, final int pressed, final int selected) {
		// pressed appears twice, so these keys hold four numbers while getButtonTextColorStateList
		// keys hold three. The two methods share one cache, but their keys cannot match.
		final String key = String.format(Locale.US, "%d-%d-%d-%d", normal, pressed, selected, pressed);

		final WeakReference<ColorStateList> reference = colorStateListCache.get(key);
		if (reference != null) {
			final ColorStateList cachedList = reference.get();
			if (cachedList != null) {
				return cachedList;
			}
		}

		final int[][] states;
		final int[] colors;
		// The outcome depends only on whether pressed and selected are 0. Both 0 gives a single
		// wildcard entry with the normal colour. Only selected set gives selected, then the
		// wildcard. Only pressed set uses the pressed colour for both the pressed and focused
		// states. Both set gives pressed, selected, focused (with the pressed colour), then
		// normal. Because the first match wins, a view that is both pressed and selected shows the
		// pressed colour.
		if (pressed == 0) {
			if (selected == 0) {
				if (pressed == 0) {
					states = new int[][] {
							StateSet.WILD_CARD
					};

					colors = new int[] {
							normal
					};
				} else {
					states = new int[][] {
							new int[] { android.R.attr.state_pressed },
							StateSet.WILD_CARD
					};

					colors = new int[] {
							pressed,
							normal
					};
				}
			} else {
				if (pressed == 0) {
					states = new int[][] {
							new int[] { android.R.attr.state_selected },
							StateSet.WILD_CARD
					};

					colors = new int[] {
							selected,
							normal
					};
				} else {
					states = new int[][] {
							new int[]	{ android.R.attr.state_selected },
							new int[]	{ android.R.attr.state_focused },
							StateSet.WILD_CARD
					};

					colors = new int[] {
							selected,
							pressed,
							normal
					};
				}
			}
		} else {
			if (selected == 0) {
				if (pressed == 0) {
					states = new int[][] {
							new int[] { android.R.attr.state_focused },
							StateSet.WILD_CARD
					};

					colors = new int[] {
							pressed,
							normal
					};
				} else {
					states = new int[][] {
							new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_focused },
							StateSet.WILD_CARD
					};

					colors = new int[] {
							pressed,
							pressed,
							normal
					};
				}
			} else {
				if (pressed != 0) {
					states = new int[][] {
							new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_selected },
							new int[] { android.R.attr.state_focused },
							StateSet.WILD_CARD
					};

					colors = new int[] {
							pressed,
							selected,
							pressed,
							normal
					};
				} else {
					states = new int[][] {
							new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_selected },
							StateSet.WILD_CARD
					};

					colors = new int[] {
							pressed,
							selected,
							normal
					};
				}
			}
		}

		final ColorStateList list = new ColorStateList(states, colors);

		colorStateListCache.put(key, new WeakReference<ColorStateList>(list));
		return list;

    }

	public final ColorStateList getColorStateList(final String normal, final String pressed, final String selected) {
		// Only a null normal name returns null. A null pressed or selected name resolves to 0,
		// which the int overload treats as absent.
		return normal == null ? null : getColorStateList(getColor(normal), getColor(pressed), getColor(selected));
	}

	public final ColorStateList getColorStateListWithPressedColor(final String camelCaseName) {
		final int normalColor = getColor(camelCaseName);
		// The half-alpha colour is passed as both pressed and selected, so the pressed, selected
		// and focused states all use it. If it is 0, as for an unknown name, the list has only the
		// normal entry.
		final int pressedColor = colorAsPressed(normalColor);
		return getColorStateList(normalColor, pressedColor, pressedColor);
	}

	public final StateListDrawable getStateListColorDrawable(final String normal) {
        return getStateListColorDrawable(normal, null);
    }

	public final StateListDrawable getStateListColorDrawable(final String normal, final String pressed) {
		return getStateListColorDrawable(normal, pressed, null);
    }

	public final StateListDrawable getStateListColorDrawable(final String normal, final String pressed, final String disabled) {
        if (normal == null) {
            return null;
        }

        final StateListDrawable drawable = new StateListDrawable();

        // Entries are matched in order. A view that is both pressed and selected skips the two
        // exclusive entries below: it gets the pressed colour if it is focused, and the normal
        // colour otherwise. Selected-but-not-pressed reuses the disabled colour, so it is styled
        // only when a disabled name is given.
        if (disabled != null) {
            drawable.addState(new int[] { -android.R.attr.state_enabled }, createSolidDrawable(getColor(disabled)));
        }
        if (pressed != null) {
            drawable.addState(new int[] { android.R.attr.state_pressed, -android.R.attr.state_selected }, createSolidDrawable(getColor(pressed)));
        }
        if (disabled != null) {
            drawable.addState(new int[] { android.R.attr.state_selected, -android.R.attr.state_pressed }, createSolidDrawable(getColor(disabled)));
        }
        if (pressed != null) {
            drawable.addState(new int[] { android.R.attr.state_focused }, createSolidDrawable(getColor(pressed)));
        }

        drawable.addState(StateSet.WILD_CARD, createSolidDrawable(getColor(normal)));

        return drawable;
    }

	public final int colorNameAsPressedColor(final String colorName) {
		return colorAsPressed(getColor(colorName));
	}

	public final int colorAsPressed(final int colorValue) {
		// Only alpha changes, and the cast truncates: alpha 255 gives 127 and alpha 1 gives 0.
		// Red, green and blue are kept as they are.
		return Color.argb((int)(Color.alpha(colorValue) * PRESSED_ALPHA_MODIFIER), Color.red(colorValue), Color.green(colorValue), Color.blue(colorValue));
	}

	@Override
	public void flush(Context context) {
		// The colour table built in the constructor is not reloaded.
		colorStateListCache.clear();
	}

	private GradientDrawable createSolidDrawable(int color) {
		return createShapeDrawable(color, 0, 0);
	}

	/**
	 * radius is a dimension resource id resolved to pixels here, and 0 skips the lookup.
	 * createSolidDrawable passes shape 0, which is RECTANGLE. Stroked shapes also take their width
	 * from the stroke_button_size dimension.
	 */
	private GradientDrawable createShapeDrawable(int color, int shape, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setShape(shape);

		if (radius != 0) {
			drawable.setCornerRadius(context.getResources().getDimensionPixelSize(radius));
		}

		return drawable;
	}

	private Drawable createStrokeDrawable(final int strokeColor, int radius) {
		return createStrokedShapeDrawable(0, strokeColor, radius);
	}

	private Drawable createStrokedShapeDrawable(final int color, final int strokeColor, final int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setShape(GradientDrawable.RECTANGLE);

        drawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.stroke_button_size), strokeColor);

		if (radius != 0) {
			drawable.setCornerRadius(context.getResources().getDimensionPixelSize(radius));
		}

		return drawable;
    }

	/**
	 * Tells which color we should use if we need an alternative version for the specified color, with brightness modifier
	 *
	 * @param colorValue The original color value
	 * @param brightnessModifier The brightness modifier to apply
	 * @return The alternate color with brightness modifier
	 */
	public int getAlternateColorWithBrightnessOffset(
			final int colorValue,
			final float brightnessModifier,
			final float brightnessThreshold) {

    	// Luminance, in the range 0 to 1, chooses the direction, and the change is applied to HSL
    	// lightness (index 2). Example: with threshold 0.5 and modifier 0.2, a colour with
    	// luminance 0.1 and lightness 0.3 comes back with lightness 0.5. A colour with luminance
    	// of 0.5 or more is darkened by 0.2 instead.
    	final double colorLuminance = ColorUtils.calculateLuminance(colorValue);

		// Convert the color to HSL
		final float[] hslValues = new float[3];
		ColorUtils.colorToHSL(colorValue, hslValues);

    	// Decide if we need to alter the color lighter or darker
    	if (colorLuminance < brightnessThreshold) {
			// It's too dark so we make it lighter
			hslValues[2] += brightnessModifier;
		} else {
			// It's too light so we make it darker
			hslValues[2] -= brightnessModifier;
		}

		// Convert back to color
    	return ColorUtils.HSLToColor(hslValues);
	}

	/**
	 * Tells which color we should use if we need an alternative version for the specified color, with brightness modifier
	 *
	 * @param colorName The original color value name
	 * @param brightnessModifier The brightness modifier to apply
	 * @return The alternate color with brightness modifier
	 */
	public int getAlternateColorWithBrightnessOffset(
			final String colorName,
			final float brightnessModifier,
			final float brightnessThreshold) {
		// An unknown name resolves to 0, whose luminance is 0, so with any positive threshold its
		// lightness is raised.
		return getAlternateColorWithBrightnessOffset(getColor(colorName), brightnessModifier, brightnessThreshold);
	}
}
