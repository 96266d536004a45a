/*
 * Rejects chat text matching any configured word, tolerating look-alike letters, case changes and
 * punctuation or digits inserted between letters. setWords compiles the whole list into one regex
 * and switches filtering on. filter then tests messages until five have been checked, and after
 * that passes everything through until resetCount. Before setWords has run, filter returns its
 * input unchanged.
 */
package app.chat3;

import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Pattern;

public final class ProfanityFilter {
    /**
     * Only these 23 letters get look-alike classes. Others, such as 'f' or 'q', match only as
     * typed.
     */
    private static final char[] PLAIN_LETTERS = new char[]{'a', 'b',
            'c', 'd', 'e', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o',
            'p', 'r', 's', 't', 'u', 'w', 'x', 'y', 'z'};
    // Each entry matches the letter at the same index of PLAIN_LETTERS or one of its look-alikes
    private static final String[] LETTER_VARIANTS = new String[]{
            "[a\u0430\u00e5\u0101\u0103\u0105\u00e0\u00e1\u00e2\u00e3\u00e4]",
            "[b\u0431\u0432\u00df]",
            "[c\u0441\u0107\u0109\u010b\u010d\u00e7]",
            "[d\u010f\u0111]",
            "[e\u0435\u0451\u0113\u0115\u0117\u0119\u011b\u00e8\u00e9\u00ea\u00eb]",
            "[g\u0433\u011d\u011f\u0121\u0123]",
            "[h\u0125]",
            "[i\u0129\u012b\u012d\u012f\u00ec\u00ed\u00ee\u00ef\u0457\u0131]",
            "[j\u0135]",
            "[k\u043a\u0137]",
            "[l\u043b\u013c]",
            "[m\u043c]",
            "[n\u043d\u0144\u0146\u0148\u00f1]",
            "[o\u043e\u0151\u00f2\u00f4\u00f3\u00f6\u00f5\u00f8]",
            "[p\u0440]",
            "[r\u0155\u0157\u0159]",
            "[s\u015b\u015d\u015f\u0161]",
            "[t\u0442\u0163\u0165]",
            "[u\u0169\u016b\u016d\u016f\u0171\u0173\u00f9\u00fa\u00fb\u00fc]",
            "[w\u0175]",
            "[x\u0445]",
            "[y\u0443\u0177\u00fd\u00ff\u045e]",
            "[z\u017a\u017c\u017e]"
    };
    /**
     * Null until setWords, and filter passes every message through while it is null, even after
     * enable.
     */
    private HashSet words = null;
    private int checkedCount = 0;
    private boolean enabled = false;
    private Pattern pattern = null;

    // Only the first five messages after a reset are checked; a matching message yields null
    public final String filter(String str) {
        boolean matched;
        if (this.checkedCount >= 5 || this.words == null || !this.enabled || str == null) {
            return str;
        }
        // Matches and non-matches both count, so with five already checked, a sixth matching
        // message comes back unchanged.
        if (this.pattern.matcher(str).find()) {
            matched = true;
            this.checkedCount++;
        } else {
            matched = false;
            this.checkedCount++;
        }
        if (matched) {
            return null;
        }
        return str;
    }

    public final void resetCount() {
        this.checkedCount = 0;
    }

    // Builds one alternation of all words, allowing look-alike letters and separators between letters
    public final void setWords(HashSet words) {
        // checkedCount is not reset here, so replacing the words keeps the current count.
        this.words = words;
        // An empty set leaves the pattern as "()", which matches every message.
        StringBuffer stringBuffer = new StringBuffer("(");
        Iterator it = words.iterator();
        boolean firstWord = true;
        while (it.hasNext()) {
            String word = (String) it.next();
            if (!firstWord) {
                stringBuffer.append("|");
            } else {
                firstWord = false;
            }
            // For "ab" this yields (?i)[a…][\W0-9]*[b…](?-i), so "A.b" and "a1b" also match.
            StringBuffer wordPattern = new StringBuffer("(?i)");
            boolean firstLetter = true;
            for (int i = 0; i < word.length(); i++) {
                if (!firstLetter) {
                    wordPattern.append("[\\W0-9]*");
                } else {
                    firstLetter = false;
                }
                char ch = word.charAt(i);
                int index = 0;
                boolean replaced = false;
                while (true) {
                    // 23 is the length of PLAIN_LETTERS. The comparison is case-sensitive, so an
                    // upper-case letter falls through to be appended as typed, still matched
                    // case-insensitively under (?i).
                    if (index >= 23) {
                        break;
                    }
                    if (ch == PLAIN_LETTERS[index]) {
                        wordPattern.append(LETTER_VARIANTS[index]);
                        replaced = true;
                        break;
                    }
                    index++;
                }
                if (!replaced) {
                    // Appended without escaping, so a regex metacharacter in a word acts as regex
                    // syntax.
                    wordPattern.append(ch);
                }
            }
            wordPattern.append("(?-i)");
            stringBuffer.append(wordPattern.toString());
        }
        stringBuffer.append(")");
        this.pattern = Pattern.compile(stringBuffer.toString());
        this.enabled = true;
    }

    /**
     * Turns filtering on, but filter still passes everything through until setWords has run.
     */
    public final void enable() {
        this.enabled = true;
    }
}
