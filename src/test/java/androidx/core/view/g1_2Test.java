/*
 * Checks iteration by g1_2 over int, boolean, double, float and Object arrays, an AbstractList and
 * a LinearLayout's children, plus the iterator of a b_2 built over a sequence. Every source goes
 * through drain, which empties the iterator and then requires one more next() to fail. The second
 * test looks at what happens after the end and at remove(): the array source refuses removal,
 * while the view group source is expected to take the last returned child out of the group.
 */
package androidx.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.View;
import android.widget.LinearLayout;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.collections.CollectionsKt;
import kotlin.collections.AbstractList;
import kotlin.sequences.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class g1_2Test {

    /**
     * Collects what remains, then insists the iterator is spent: a further next() must throw
     * NoSuchElementException, so an iterator that returned null past its end would fail every
     * check that uses this helper.
     */
    private static List<Object> drain(Iterator<?> iterator) {
        List<Object> items = new ArrayList<>();
        iterator.forEachRemaining(items::add);
        assertThrows(NoSuchElementException.class, iterator::next);
        return items;
    }

    @Test
    public void iteratesEverySourceKind() {
        // -1 is expected back as 4294967295, so the int elements are compared through toString as
        // unsigned 32-bit values; List.of(7, -1) would not match.
        assertEquals("[7, 4294967295]", drain(new g1_2(new int[]{7, -1})).toString());
        assertEquals(List.of(true, false), drain(new g1_2(new boolean[]{true, false})));
        assertEquals(List.of(1.5), drain(new g1_2(new double[]{1.5})));
        assertEquals(List.of(2.5f), drain(new g1_2(new float[]{2.5f})));
        assertEquals(List.of("a", "b"), drain(new g1_2(new Object[]{"a", "b"})));
        AbstractList<String> list = new AbstractList<String>() {
            @Override
            public int getSize() {
                return 2;
            }

            @Override
            public String get(int index) {
                return "item" + index;
            }
        };
        assertEquals(List.of("item0", "item1"), drain(new g1_2(2, list)));
        // With the four-element sequence and 2, only 3 and 4 are expected, so the first two
        // elements are skipped.
        b_2<Integer> dropped = new b_2<>(CollectionsKt.asSequence(List.of(1, 2, 3, 4)), 2);
        assertEquals(List.of(3, 4), drain(dropped.iterator()));
    }

    @Test
    public void exhaustedArraysKeepTheirIndexAndOnlyViewsRemove() {
        g1_2 floats = new g1_2(new float[]{1f});
        floats.next();
        assertThrows(NoSuchElementException.class, floats::next);
        assertEquals(1, floats.c);
        assertThrows(UnsupportedOperationException.class, floats::remove);

        LinearLayout group = new LinearLayout(RuntimeEnvironment.getApplication());
        View first = new View(group.getContext());
        View second = new View(group.getContext());
        View third = new View(group.getContext());
        group.addView(first);
        group.addView(second);
        group.addView(third);
        // Starting at 0, the children come back in insertion order; remove() after second is
        // expected to take it out of the group, so the next call still yields third and the child
        // count falls from 3 to 2.
        g1_2 children = new g1_2(0, group);
        assertEquals(first, children.next());
        assertEquals(second, children.next());
        children.remove();
        assertEquals(third, children.next());
        assertEquals(2, group.getChildCount());
        // Past the last remaining child this source throws IndexOutOfBoundsException, not the
        // NoSuchElementException that the array sources give.
        assertThrows(IndexOutOfBoundsException.class, children::next);
    }
}
