package app.api;

/**
 * Maps a mesh action's model name and message name to the simple name of its model class, e.g.
 * "power" and "set_state" give "PowerSetState". Either name missing gives "".
 */
final class ModelNameResolver {

    private ModelNameResolver() {
    }

    static String resolve(String modelName, String messageName) {
        if (modelName == null || messageName == null || modelName.isEmpty() || messageName.isEmpty()) {
            return "";
        }
        return camelCase(modelName) + camelCase(messageName);
    }

    private static String camelCase(String name) {
        StringBuilder sb = new StringBuilder();
        for (String part : name.split("[_\\-\\s]+")) {
            if (!part.isEmpty()) {
                sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return sb.toString();
    }
}
