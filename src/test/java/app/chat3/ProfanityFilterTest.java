package app.chat3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class ProfanityFilterTest {

    private static ProfanityFilter filter(String... words) {
        ProfanityFilter f = new ProfanityFilter();
        f.setWords(new HashSet<>(Arrays.asList(words)));
        return f;
    }

    @Test
    public void anEmptyListLetsEveryLineThrough() {
        assertEquals("hello", filter().filter("hello"));
    }

    @Test
    public void aWordWithARegexCharacterMatchesItselfOnly() {
        ProfanityFilter f = filter("c++", "d*g");
        assertNull(f.filter("I code c++"));
        assertEquals("cool code", f.filter("cool code"));
        assertEquals("dig dug", f.filter("dig dug"));
        assertNull(f.filter("a d*g!"));
    }
}
