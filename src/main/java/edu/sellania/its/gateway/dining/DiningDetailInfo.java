/*
 * Holds one location's menu as two growing lists that a reader fills in place. Each add* call
 * appends a blank object whose texts are "", and the caller then reaches that object as the last
 * element of the list its get* returns and sets its fields; Category nests the same pattern for
 * its MenuItems. The getters hand out the live lists, so whatever a caller adds or removes there
 * changes this menu.
 */
package edu.sellania.its.gateway.dining;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one dining location: its daily deals and its categories of menu items, in feed
 * order. add* appends an empty entry that the parser then fills through get*. Texts start as "".
 */
public class DiningDetailInfo {
    private final List<Deal> daily_deals = new ArrayList<>();
    private final List<Category> categories = new ArrayList<>();

    /**
     * After this call the new Deal is getDaily_deals().get(size - 1); calling get on the empty
     * list before any add throws IndexOutOfBoundsException.
     */
    public void addDeal() {
        daily_deals.add(new Deal());
    }

    public List<Deal> getDaily_deals() {
        return daily_deals;
    }

    public void addCat() {
        categories.add(new Category());
    }

    public List<Category> getCategories() {
        return categories;
    }

    public static class Deal {
        private String title = "";
        private String description = "";

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    public static class Category {
        private String name = "";
        private final List<MenuItem> items = new ArrayList<>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * The same pattern one level down: the new MenuItem is the last element of getItems().
         */
        public void addItem() {
            items.add(new MenuItem());
        }

        public List<MenuItem> getItems() {
            return items;
        }
    }

    public static class MenuItem {
        private String name = "";
        private String description = "";
        private String price = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
