// Stand-in for GreenDroid's DescriptionItem (greendroid.widget.item): a TextItem holding a
// description, with only the constructor that the app's GODescriptionItem calls. As with
// TextItem, the app's subclasses create their own views.
package greendroid.widget.item;

public abstract class DescriptionItem extends TextItem {

    public DescriptionItem(String description) {
        super(description);
    }
}
