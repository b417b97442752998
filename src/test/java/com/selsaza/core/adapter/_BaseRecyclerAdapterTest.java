/*
 * Robolectric tests of the adapters' data updates, empty-layout handling and filtering.
 * TextAdapter writes position and item into a stock one-line layout. bound creates and binds a
 * holder at one position and returns its text, so each assertion checks what a row would show.
 * filter runs an adapter's Filter and idles the main looper until its callback fires, because the
 * filter results are delivered through the looper.
 */
package com.selsaza.core.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class _BaseRecyclerAdapterTest {

    static class TextAdapter extends _BaseRecyclerAdapter<String> {
        /**
         * 0 means no empty layout. A layout id makes an empty list show one empty row, as the
         * tests below expect.
         */
        final int emptyLayout;

        TextAdapter(List<String> items, int emptyLayout) {
            super(android.R.layout.simple_list_item_1, items);
            this.emptyLayout = emptyLayout;
        }

        @Override
        protected void bindViewHolder(_ViewHolder holder, int position, String item) {
            holder.<TextView>getView(android.R.id.text1).setText(position + ":" + item);
        }

        @Override
        public int getEmptyLayoutResource() {
            return emptyLayout;
        }

        @Override
        public void onBindEmptyViewHolder(_ViewHolder holder) {
            holder.<TextView>getView(android.R.id.text1).setText("empty");
        }
    }

    static String bound(_BaseRecyclerAdapter<?> adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The view type is chosen by position, so the empty row gets a holder built from the empty
        // layout.
        _ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.<TextView>getView(android.R.id.text1).getText().toString();
    }

    @Test
    public void bindsEachItemAtItsPosition() {
        TextAdapter adapter = new TextAdapter(Arrays.asList("a", "b"), 0);
        // Inserting z at 0 shifts a and b to positions 1 and 2, so position 2 binds b and shows
        // 2:b.
        adapter._addItemToUpdate(0, "z");

        assertEquals(3, adapter.getItemCount());
        assertEquals("0:z", bound(adapter, 0));
        assertEquals("2:b", bound(adapter, 2));
    }

    @Test
    public void emptyListShowsTheEmptyLayoutOnlyWhenThereIsOne() {
        // A null list with an empty layout counts one row, the empty row. After x is set the count
        // stays 1, but that row is now the item.
        TextAdapter withEmpty = new TextAdapter(null, android.R.layout.simple_list_item_1);
        assertEquals(1, withEmpty.getItemCount());
        assertEquals("empty", bound(withEmpty, 0));

        withEmpty._setItemToUpdate(Arrays.asList("x"));
        assertEquals(1, withEmpty.getItemCount());
        assertEquals("0:x", bound(withEmpty, 0));

        // Without an empty layout, a null list has no rows at all.
        assertEquals(0, new TextAdapter(null, 0).getItemCount());
    }

    @Test
    public void setReplacesAndRemoveDrops() {
        TextAdapter adapter = new TextAdapter(new ArrayList<>(Arrays.asList("a", "b", "c")), 0);
        // Setting the adapter's own list back into it must keep the contents, not clear them.
        adapter._setItemToUpdate(adapter.getListData());
        assertEquals(Arrays.asList("a", "b", "c"), adapter.getListData());

        // The first call removes b by value and the second removes index 0, which is a, leaving
        // only c.
        assertTrue(adapter._removeItemToUpdate("b"));
        assertTrue(adapter._removeItemToUpdate(0));
        assertEquals(Arrays.asList("c"), adapter.getListData());
        adapter._clearItemToUpdate();
        assertTrue(adapter._isEmpty());
    }

    static void filter(Filterable adapter, String text) throws InterruptedException {
        final boolean[] done = {false};
        // done is an array so the lambda can set it. The loop polls up to 500 times at 10 ms,
        // about 5 seconds, and idles the main looper each time so the published results arrive.
        adapter.getFilter().filter(text, count -> done[0] = true);
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void filterAdaptersShowTheirListAndAddOnceAfterTheFilterIsCleared() throws Exception {
        _BaseFilterAdapter<String> names = new _BaseFilterAdapter<String>(android.R.layout.simple_list_item_1, Arrays.asList("a", "b")) {
            @Override
            protected void bindViewHolder(ViewHolder holder, int position, String item) {
            }
        };
        assertEquals(2, names.getCount());
        // An empty filter string shows the whole list, and the item added afterwards must be
        // counted once, for 3 items.
        filter(names, "");
        names._addItemToUpdate("c");
        assertEquals(3, names.getCount());
    }

    @Test
    public void filterRecyclerAdapterAddsOnceAfterTheFilterIsCleared() throws Exception {
        _BaseFilterRecyclerAdapter<String> texts = new _BaseFilterRecyclerAdapter<String>(android.R.layout.simple_list_item_1, Arrays.asList("a", "b")) {
            @Override
            protected void bindViewHolder(_ViewHolder holder, int position, String item) {
            }
        };
        // Same check for the recycler variant: after an empty filter, one add gives 3 items.
        filter(texts, "");
        texts._addItemToUpdate("c");
        assertEquals(3, texts.getItemCount());
    }
}
