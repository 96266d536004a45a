package app.collect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.lists.ListFactory;

/**
 * Copies the sequence into a fresh list and hands back a read-only view, so callers cannot change
 * it.
 */
public final class ListConverter extends SequenceMarker {
    public static List toList(PageEvent sequence) {
        ArrayList list = new ArrayList();
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return ListFactory.toReadOnly(list);
    }
}
