/*
 * Treats a separator-joined string such as "a,b,c" as a small set of items. searchForOccurence
 * checks for an exact item, safeAddToString appends only items not yet present, and
 * removeFromString deletes one item together with its separator. Each call splits the string
 * afresh.
 */
package imagina.imaginaconnect.ressources;

public class Util {

    public static final String DEFAULT_SEPARATOR = ",";

    /**
     * Compares whole items, so "a" is not found in "ab,b". String.split reads the separator as a
     * regular expression.
     */
    public static boolean searchForOccurence(String search, String container, String separator) {

        String[] itemArray = container.split(separator);
        boolean result = false;
        int i = 0;
        while (i < itemArray.length && result == false) {
            if (itemArray[i].equals(search))
                result = true;

            i++;
        }

        return result;
    }

    public static boolean searchForOccurence(String search, String container) {
        return searchForOccurence(search, container, DEFAULT_SEPARATOR);
    }

    public static String removeFromString(String search, String container, String separator) {
        System.out.println("Remove from string, search: " + search + ", container: " + container + ", separator: " + separator);
        // A null or empty container, or one that lacks the item, is returned unchanged.
        if (container == null || container.isEmpty() || container.length() < search.length()) {
            return container;
        } else if (!searchForOccurence(search, container, separator)) {
            return container;
        }

        // Start index of the searched item inside the container
        int bigStringIndex = 0;
        String[] itemArray = container.split(separator);
        boolean found = false;
        int i = 0;
        while (i < itemArray.length && found == false) {
            if (itemArray[i].equals(search))
                found = true;
            else
                bigStringIndex += itemArray[i].length() + separator.length();
            i++;
        }

        // For a middle item, the item and the separator after it are cut, giving "a,c". Last item
        // "c" at offset 4 reaches the end, so the separator before it is dropped instead, giving
        // "a,b".
        if (bigStringIndex != 0) {
            if (search.length() + bigStringIndex != container.length()) {
                container = container.substring(0, bigStringIndex) + container.substring(bigStringIndex + search.length() + separator.length());
            } else {
                // Last item: drop the separator before it
                container = container.substring(0, bigStringIndex - separator.length());
            }
        } else {

            // For the first item, "a,b,c" drops "a," to give "b,c"; a container holding only the
            // item becomes empty.
            if (container.length() > search.length()) {
                container = container.substring(search.length() + separator.length());
            } else {
                container = container.substring(search.length());
            }


        }
        System.out.println("Remove from string: " + container);
        return container;
    }

    public static String removeFromString(String search, String container) {
        return removeFromString(search, container, DEFAULT_SEPARATOR);
    }

    /**
     * A null or empty container is replaced by the item. Otherwise the item is appended after a
     * separator only when absent, so "a,b" plus "c" gives "a,b,c", and "a,b" plus "b" stays "a,b".
     */
    public static String safeAddToString(String toAdd, String container, String separator) {
        if (container != null && !container.isEmpty()) {
            if (!searchForOccurence(toAdd, container, separator)) {
                container += separator + toAdd;
            }

        } else {
            container = toAdd;
        }

        return container;
    }

    public static String safeAddToString(String toAdd, String container) {
        return safeAddToString(toAdd, container, DEFAULT_SEPARATOR);
    }
}
