package net.cysalix.android.common.helper;

/**
 * For example, match("abcd", "bc") is true, and a keyword longer than the target is false without
 * scanning.
 */
public class StringMatcher {

    /**
     * Scans target for keyword; a mismatch after a partial match restarts the scan at the
     * character after the one where that partial match began.
     */
    public static boolean match(String target, String keyword) {
        if (target == null || keyword == null || keyword.length() > target.length())
            return false;
        if (keyword.length() == 0)
            return true;

        int searchCnt = 0;
        int i = 0;
        do {
            if (isKorean(target.charAt(i)) && isInitialSound(keyword.charAt(searchCnt)))
                continue;
            else if (keyword.charAt(searchCnt) == target.charAt(i)) {
                i++;
                searchCnt++;
            } else if (searchCnt > 0) {
                i -= searchCnt - 1;
                searchCnt = 0;
            } else
                i++;
        } while (i < target.length() && searchCnt < keyword.length());

        // Running out of target in the middle of a match leaves searchCnt short, so the result is
        // false.
        return searchCnt == keyword.length();
    }

    private static boolean isKorean (char c) {
        return false;
    }
    private static boolean isInitialSound (char c) {
        return false;
    }
}
