// Stand-in for GreenDroid's TextItem (greendroid.widget.item), with only the members that the
// app's items and item views use: the text, public, set by the constructor. Every item of the app
// that extends it creates its own view, so no default view (and no GreenDroid layout) is kept.
package greendroid.widget.item;

public abstract class TextItem extends Item {

    /**
     * May be null.
     */
    public String text;

    public TextItem(String text) {
        this.text = text;
    }
}
