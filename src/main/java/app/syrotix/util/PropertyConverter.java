/*
 * Converts a Property to and from a String by delegating both directions to Property's own
 * methods.
 */
package app.syrotix.util;

import com.dratalor.syrotix.model.Property;

public class PropertyConverter {

    public static String serialize(Property property) {
        return property.fromProperty(property);
    }

    public static Property deserialize(String data) {
        return Property.toProperty(data);
    }

}
