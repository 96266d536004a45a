/*
 * Optionally empties BLACK_WORDS, then inserts the given words in one transaction and returns
 * true; with clearFirst false the words are added to those already stored.
 */
package app.data;

public final class ReplaceBlackWordsTask implements DbTask {
    private final String[] words;
    private final boolean clearFirst;

    public ReplaceBlackWordsTask(String[] words, boolean clearFirst) {
        this.words = words;
        this.clearFirst = clearFirst;
    }

    @Override
    public Object execute(AppDatabase db) {
        if (clearFirst) {
            db.clearBlackWords();
        }
        db.insertBlackWords(this.words);
        return true;
    }
}
