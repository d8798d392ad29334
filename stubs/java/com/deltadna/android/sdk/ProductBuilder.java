// Stand-in for deltaDNA's ProductBuilder: keeps each product as a line of its kind, name, type and amount.
package com.deltadna.android.sdk;

import java.util.ArrayList;
import java.util.List;

public class ProductBuilder {
    public final List<String> products = new ArrayList<>();

    public ProductBuilder addRealCurrency(String currencyType, int amount) {
        products.add("realCurrency " + currencyType + " " + amount);
        return this;
    }

    public ProductBuilder addVirtualCurrency(String name, String type, int amount) {
        products.add("virtualCurrency " + name + " " + type + " " + amount);
        return this;
    }

    public ProductBuilder addItem(String name, String type, int amount) {
        products.add("item " + name + " " + type + " " + amount);
        return this;
    }
}
