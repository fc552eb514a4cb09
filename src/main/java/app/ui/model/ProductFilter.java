package app.ui.model;

/**
 * Which products a list shows: those in any of the comma-separated category ids.
 */
public class ProductFilter {

    String categories = "";

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getCategories() {
        return categories;
    }
}
