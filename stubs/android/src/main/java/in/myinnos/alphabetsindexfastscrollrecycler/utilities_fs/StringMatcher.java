/* Stand-in for the unserved library AlphabetIndex-Fast-Scroll-RecyclerView (package in.myinnos.alphabetsindexfastscrollrecycler.utilities_fs): only the members this app calls. */
package in.myinnos.alphabetsindexfastscrollrecycler.utilities_fs;

/** Text matching for the index bar's sections. */
public class StringMatcher {
    private StringMatcher() {
    }

    /** True when value starts with keyword, ignoring case; false when either is null or keyword is empty. */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null || keyword.isEmpty()) {
            return false;
        }
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
