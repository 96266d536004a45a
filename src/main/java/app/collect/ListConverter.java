/*
 * Drains a Kotlin Sequence through its iterator into an ArrayList, then returns Kotlin's toList of
 * that buffer, so an empty sequence yields an empty list.
 */
package app.collect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

public final class ListConverter extends SequenceMarker {
    public static List toList(Sequence sequence) {
        ArrayList list = new ArrayList();
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return CollectionsKt.toList(list);
    }
}
